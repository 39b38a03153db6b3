/*
 * Shows the driver's task orders and filters them locally by day. QdanListView loads
 * Config.getTaskOrders and, after each successful load, copies the rows into bfData; the date
 * picker and the relative-day picker then rebuild the adapter's list from that copy through
 * FilterData without a new request. Each row's action button depends on orderstatus: 2 cancels, 3
 * starts and 4 ends work, each after a confirm dialog that posts the order id. refreshData and
 * sendedQdan both reload from the server.
 */
package com.ht.shortbarge.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ht.shortbarge.MainActivity;
import com.ht.shortbarge.R;
import com.ht.shortbarge.TaskDetailActivity;
import com.ht.shortbarge.adapter.JSONObjectList;
import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.DateUtil;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.SysUtil;
import com.ht.shortbarge.common.util.WorkResultListener;
import com.ht.shortbarge.dialog.SelectDialog;
import com.ht.shortbarge.manager.ListViewManager;
import com.ht.shortbarge.manager.OrderQdManager;
import com.ht.shortbarge.service.QdanInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Main_task_Fragment extends BaseFragment implements QdanInterface,View.OnClickListener {

	private QdanListView listView;
	private OrderQdManager qdmanager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_task, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private TextView txtDate,txtDay;
	
	private void init() {
		listView = new QdanListView(this);
		// The empty view appears whenever the list, filtered or not, has no rows.
		listView.getListView().setEmptyView(findViewById(R.id.emptyView));
		listView.onRefresh();
		findViewById(R.id.btnDate).setOnClickListener(this);
		findViewById(R.id.linToday).setOnClickListener(this);
		txtDate=(TextView) findViewById(R.id.txtDate);
		// Today's date seeds txtDate, which is also the initial value handed to the date picker.
		txtDate.setText(DateUtil.getCurDate());
		txtDay=(TextView) findViewById(R.id.txtDay);
	}

	private MainActivity getMainActivity() {
		return ((MainActivity) getActivity());
	}

	public void refreshData(){
		// listView is null until init runs, so an early call does nothing.
		if(listView!=null)
			listView.onRefresh();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btnDate)
			mShowDate();
		else if(v.getId()==R.id.linToday)
			showDay();
	}
	private void mShowDate(){
		showDate(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int dayOfMonth) {
				// DatePicker months start at 0, so month 0 becomes "01", and day 5 becomes "05",
				// giving the zero-padded form FilterData receives.
				String date=year+"-"+String.format("%02d", month+1)+"-"+String.format("%02d", dayOfMonth);
				txtDate.setText(date);
				// Offset 0 filters to exactly the picked day.
				FilterData(date,0);
			}
		}, txtDate.getText().toString());
	}
	private void showDay(){
		// The order sets the day offset 1-position: 明天 gives +1, 今天 0, 昨天 -1, 前天 -2.
		final List<String> strs=new ArrayList<String>();
		strs.add("明天");
		strs.add("今天");
		strs.add("昨天");
		strs.add("前天");
		strs.add("所有");
		showMDialog(new SelectDialog.SelectDialogListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				txtDay.setText(strs.get(position));
				// position 4 ("所有") gives -3, which shows every order
				int num=1-position;
				// Offsets always count from today, not from the date shown in txtDate.
				FilterData(DateUtil.getCurDate(),num);
			}
		}, strs);
	}

	/**
	 * Unfiltered copy of the last loaded rows; null until the first successful load.
	 */
	private JSONObjectList bfData;
	private void FilterData(String date,int day){
		try{
			// The adapter list is cleared before refilling; on the dated path a still-null bfData
			// makes the loop throw, the catch prints it, and the list stays empty.
			listView.getAdapter().getDatas().clear();
			if(day==-3){
				listView.getAdapter().getDatas().addAll(bfData);
				listView.getAdapter().notifyDataSetChanged();
			}else{
				// The date DateUtil derives from date and day is both what txtDate shows and what
				// every row is matched against.
				String mdate=DateUtil.getSpecifiedDayAfter(date, day);
				txtDate.setText(mdate);
				for(JSONObject json:bfData){
					String orderdate=json.getString("orderdate");
					// Rows are kept when compare_date returns 0; a row without orderdate throws,
					// ending the rebuild with only earlier matches and no change notification.
					if(DateUtil.compare_date(mdate, orderdate)==0)
						listView.getAdapter().getDatas().add(json);
				}
				listView.getAdapter().notifyDataSetChanged();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void sendedQdan() {
		try{
			if(listView!=null) listView.onRefresh();
		}catch(Exception e){e.printStackTrace();}
	}


	class QdanListView extends ListViewManager {
		public QdanListView(Fragment fragment) {
			super(fragment);
		}

		@Override
		public void init() {
			super.init();
			mPullToRefreshView.setLoadMore(false);
			setAdapter();
		}


		protected void setAdapter() {
			this.url = Config.getTaskOrders;
			this.initAdapter(this.url, R.layout.item_task, "rows");
		}

		
		@Override
		public void onSuccess() {
			super.onSuccess();
			// A separate list is needed because FilterData clears the adapter's own list; the copy
			// holds the same row objects.
			bfData=new JSONObjectList();
			bfData.addAll(this.getAdapter().getDatas());
		}
		
		
		@Override
		public void Format(View view, final JSONObject data) throws Exception {
			final View btnDetail = view.findViewById(R.id.btnDetail);
			final Button btnStartWork=(Button) view.findViewById(R.id.btnStartWork);
			final int state=data.getInt("orderstatus");
			// Status 2 offers cancel, 3 start work, 4 finish work; any other status gets empty
			// text.
			btnStartWork.setText(state==2?"取消订单":
				state==3?"开始工作":
				state==4?"完成工作":"");
			// INVISIBLE rather than GONE keeps the row layout the same for every status.
			btnStartWork.setVisibility((state==3||state==4||state==2)?Button.VISIBLE:Button.INVISIBLE);
			btnDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Main_task_Fragment.this.getActivity(),
							TaskDetailActivity.class);
					intent.putExtra("data", data.toString());
					Main_task_Fragment.this.startActivity(intent);
				}
			});
			btnStartWork.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try{
						// The handler uses the state captured when the row was bound, so it acts
						// on the status shown on screen.
						if(state==3)
							startWork(data.getLong("id"));
						else if(state==4)
							endWork(data.getLong("id"));
						else if(state==2)
							cancelOrder(data.getLong("id"));
					}catch(Exception e){e.printStackTrace();}
				}
			});
			
			
			// The phone button dials the row's fahuophone after confirmation; a missing key is
			// caught and printed.
			view.findViewById(R.id.btnPhone).setOnClickListener(new View.OnClickListener() {
	    		@Override
				public void onClick(View v) {
	    			showMessageDialog("确认拨打吗？",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							 try{
								 SysUtil.callphone(Main_task_Fragment.this.getActivity(), data.getString("fahuophone"));
						         }catch(Exception ex){ex.printStackTrace();}
						}
	    			});
	    		}
			});
		}
		
		private void cancelOrder(final long id){
			// builder is shared by cancelOrder, startWork and endWork, so each sets the message
			// and both buttons again before create().
			builder.setMessage("确定取消单子吗?");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Map<String, String> params = new HashMap<String, String>();
							// The id is sent as its decimal string.
							params.put("id", "" + id);
							new NetWorkService(Main_task_Fragment.this.getActivity(), Config.cancelOrder,
									params, new WorkResultListener() {

										@Override
										public void success(JSONObject json) {
											try {
												Boolean result = json
														.getBoolean("result");
												if (result){
													showToast("取消成功");
													// Only a true result reloads the list; false shows a
													// failure toast.
													getAdapter().refresh();
												}else
													showToast("取消失败！");
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										@Override
										public void error(String message) {

										}
									}).work("正在抢单...");

						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// A new dialog is created from the builder on every click.
			builder.create().show();

		}

		private void startWork(final long id) {
			builder.setMessage("确定开始工作吗?");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("id", "" + id);
							new NetWorkService(Main_task_Fragment.this.getActivity(), Config.startWork,
									params, new WorkResultListener() {

										@Override
										public void success(JSONObject json) {
											try {
												Boolean result = json
														.getBoolean("result");
												if (result){
													showToast("开始成功");
													// On success the list reloads, so the row is rebound
													// from fresh server data.
													onRefresh();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										@Override
										public void error(String message) {

										}
									}).work("开始中...");

						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();

		}

		private void endWork(final long id) {
			builder.setMessage("确定结束工作吗?");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("id", "" + id);
							new NetWorkService(Main_task_Fragment.this.getActivity(), Config.endWork,
									params, new WorkResultListener() {

										@Override
										public void success(JSONObject json) {
											try {
												Boolean result = json
														.getBoolean("result");
												if (result){
													showToast("结束成功");
													// Same flow as startWork, with a failure toast when
													// result is false.
													onRefresh();
												}
												else
													showToast("结束失败！");
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										@Override
										public void error(String message) {

										}
									}).work("正在抢单...");

						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();

		}
	}
	
}
