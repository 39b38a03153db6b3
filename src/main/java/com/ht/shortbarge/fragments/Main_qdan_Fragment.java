/*
 * Lists orders that can be grabbed, from Config.qdanlist, and reloads that list on three triggers:
 * first display, a push that calls sendedQdan through MyReceiver.qdanInterface, and returning from
 * QdanDetailActivity. Returning also asks MainActivity to refresh its tasks.
 */
package com.ht.shortbarge.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ht.shortbarge.MainActivity;
import com.ht.shortbarge.MyReceiver;
import com.ht.shortbarge.QdanDetailActivity;
import com.ht.shortbarge.R;
import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.manager.ListViewManager;
import com.ht.shortbarge.manager.OrderQdManager;
import com.ht.shortbarge.service.QdanInterface;

import org.json.JSONObject;

public class Main_qdan_Fragment extends BaseFragment implements QdanInterface {

	private TaskListView listView;
	private OrderQdManager qdmanager;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_qd, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registration goes through a static field, so the most recently created instance is the
		// one the receiver notifies.
		MyReceiver.qdanInterface=this;
		init();
	}

	private void init() {
		((TextView) findViewById(R.id.txtTitle)).setText("抢单列表");
		listView = new TaskListView(this);
		qdmanager=OrderQdManager.getInastanc();
		listView.onRefresh();
	}

	private MainActivity getMainActivity() {
		return ((MainActivity) getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 11 matches the request code used by the detail button; resultCode is not checked, so any
		// return refreshes.
		if (requestCode == 11) {
			listView.onRefresh();
			getMainActivity().refreshTask();
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void sendedQdan() {
		try{
			// A push can arrive before init has built the list, hence the null check.
			if(listView!=null) listView.onRefresh();
		}catch(Exception e){e.printStackTrace();}
	}

	class TaskListView extends ListViewManager {

		public TaskListView(Fragment fragment) {
			super(fragment);
		}

		@Override
		public void init() {
			super.init();
			// Load-more starts off; onSuccess turns it on while the backend has more pages.
			mPullToRefreshView.setLoadMore(false);
			setAdapter();
		}

		protected void setAdapter() {
			this.url = Config.qdanlist;
			// Rows are taken from the response key "rows" and bound to item_qd through Format.
			this.initAdapter(this.url, R.layout.item_qd, "rows");

		}

		@Override
		public void Format(View view, final JSONObject data) throws Exception {
			View txtSJYM=view.findViewById(R.id.txtSJYM);
			// driverenough equal to 1 shows txtSJYM; any other value hides it, and a missing key
			// throws out of Format.
			txtSJYM.setVisibility(data.getInt("driverenough")==1?View.VISIBLE:View.GONE);
			View btnDetail = view.findViewById(R.id.btnDetail);
			btnDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Main_qdan_Fragment.this.getActivity(),
							QdanDetailActivity.class);
					System.out.println(data.toString());
					// The whole row travels as a JSON string under "data"; the result comes back
					// to onActivityResult with code 11.
					intent.putExtra("data", data.toString());
					Main_qdan_Fragment.this.startActivityForResult(intent, 11);

				}
			});

		}

	}


}
