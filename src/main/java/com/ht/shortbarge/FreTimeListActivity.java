/*
 * Shows a paged list of free-time entries and lets the user add or delete them. OrderListView, a
 * ListViewManager, loads rows from Config.freeTimeList. Each row's delete button asks for
 * confirmation, posts the row id to Config.deleteTimeList and reloads on success. Adding opens
 * FreTimeActivity with request code 1, and any result for that code reloads the list.
 */
package com.ht.shortbarge;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.WorkResultListener;
import com.ht.shortbarge.manager.ListViewManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FreTimeListActivity extends BaseActivity {
	private OrderListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fre_time_list);
		init();
		setBtnEvent();
	}

	private void init() {
		// A failure here is swallowed and may leave listView null or without an adapter; refresh
		// checks for both.
		try {
			listView = new OrderListView(this);
			listView.onRefresh();
		} catch (Exception e) {
		}
	}

	public void onOpenFreTime(View view) {
		Intent intent = new Intent(this, FreTimeActivity.class);
		startActivityForResult(intent, 1);
	}

	public void refresh() {
		if (listView == null || listView.getAdapter() == null) {
			return;
		}
		listView.onRefresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for any result code of request 1, including when the editor is closed without
		// saving.
		if (requestCode == 1) {
			// 刷新
			refresh();
		}
	}

	class OrderListView extends ListViewManager {

		public OrderListView(FragmentActivity context) {
			super(context);
		}

		@Override
		public void init() {
			super.init();
			// The page parameter name is set before setAdapter runs, so it is in place for the
			// first load.
			pagekey = "pageno";
			setAdapter();
		}

		protected void setAdapter() {
			url = Config.freeTimeList;
			initAdapter(url, R.layout.item_freetime, "rows");
		}

		@Override
		public void Format(View view, final JSONObject data) throws Exception {
			view.findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The row's JSON must hold a numeric "id"; without it the exception is
						// printed and no dialog appears.
						delete(data.getLong("id"));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}

		private void delete(final long id) {
			showMessageDialog("确定删除吗?", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Map<String, String> params = new HashMap<String, String>();
					// The id goes out as its decimal string.
					params.put("id", id + "");
					NetWorkService work = new NetWorkService(FreTimeListActivity.this, Config.deleteTimeList, params,
							new WorkResultListener() {

								@Override
								public void success(JSONObject json) {
									try {
										if (json.getBoolean("result")) {
											showToast("删除成功");
											// onRefresh here is the list manager's own, reloading
											// the rows after the server confirms the delete.
											onRefresh();
										} else {
											showToast("删除失败！");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								@Override
								public void error(String message) {

								}
							});
					work.work("正在删除...");
				}
			});
		}

	}

}
