/*
 * Shows a refreshable list of reviews through PjListView, a ListViewManager subclass that fetches
 * Config.getHuozhuPingjia with item layout item_pj and reads entries from the response's rows
 * field. The outer methods forward to that list: load starts a refresh, addParams adds request
 * parameters, and SetDatas replaces the adapter data directly.
 */
package com.ht.shortbarge.manager;

import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;

import com.ht.shortbarge.R;
import com.ht.shortbarge.common.system.Config;

import org.json.JSONArray;
import org.json.JSONException;

public class PingjiaManager {
	private PjListView listView;
	private FragmentActivity context;

	public PingjiaManager(FragmentActivity context) {
		this.context = context;
		listView = new PjListView(context);
	}

	public void load() {
		listView.onRefresh();
	}

	public void setOnItemClick(AdapterView.OnItemClickListener listener) {
		listView.getListView().setOnItemClickListener(listener);
	}

	public void addParams(String name, String value) {
		listView.addParams(name, value);
	}

	/**
	 * Clears before adding so the adapter holds only the given array, then notifies the list to
	 * redraw.
	 */
	public void SetDatas(JSONArray array) throws JSONException {
		listView.getAdapter().getDatas().clear();
		listView.getAdapter().getDatas().addArray(array);
		listView.getAdapter().notifyDataSetChanged();
	}

	class PjListView extends ListViewManager {

		public PjListView(FragmentActivity context) {
			super(context);
		}

		@Override
		public void init() {
			super.init();
			// Load-more is turned off, so this list only reloads through a full refresh.
			mPullToRefreshView.setLoadMore(false);
			setAdapter();
		}

		protected void setAdapter() {
			url = Config.getHuozhuPingjia;
			initAdapter(url, R.layout.item_pj, "rows");
		}

	}

	public PjListView getListView() {
		return listView;
	}

}
