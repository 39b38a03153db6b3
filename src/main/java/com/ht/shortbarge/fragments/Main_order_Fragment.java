/*
 * Shows a paged order list whose source URL, row layout and optional task id are set through
 * setUrl, setLayout and setId before onActivityCreated; init reads them once to build the
 * OrderListView. For Config.getCompletedOrderByTask, init fetches from the server, adding
 * firstorderid when an id is set. Otherwise it shows the orders cached in dataManager and fetches
 * only when that cache is empty. Two drop-down panels filter the list: one picks start and end
 * dates through bounded date pickers, the other switches the list between the configured URL and
 * Config.getTixianOrders. Tapping an item opens a detail activity chosen by the configured URL.
 */
package com.ht.shortbarge.fragments;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ht.shortbarge.LsOrderActivity;
import com.ht.shortbarge.OrderDetailActivity;
import com.ht.shortbarge.R;
import com.ht.shortbarge.adapter.JSONObjectList;
import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.DateUtil;
import com.ht.shortbarge.manager.ListViewManager;

import org.json.JSONObject;

public class Main_order_Fragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private View btnOrderDate, btnOrderState, linOrderDate, linOrderState;
	private Animation mShowAction;
	private OrderListView listView;
	private TextView txtStartDate, txtEndDate;
	/**
	 * Defaults to Config.getCompleteOrders. onItemClick and the txtWtx filter compare against this
	 * field, not against the list's current URL.
	 */
	private String _url = Config.getCompleteOrders;
	private int _layout = R.layout.item_order;
	/**
	 * Sent as firstorderid, and only when the URL is Config.getCompletedOrderByTask.
	 */
	private String id;//任务列表中使用

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_order, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		init();
	}

	private void initView() {
		mShowAction = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_fade_in);
		btnOrderDate = findViewById(R.id.btnOrderDate);
		btnOrderState = findViewById(R.id.btnOrderState);
		linOrderDate = findViewById(R.id.linOrderDate);
		linOrderState = findViewById(R.id.linOrderState);
		btnOrderDate.setOnClickListener(this);
		btnOrderState.setOnClickListener(this);
		linOrderState.setOnClickListener(this);
		linOrderDate.setOnClickListener(this);
		findViewById(R.id.btnReset).setOnClickListener(this);
		findViewById(R.id.btnOK).setOnClickListener(this);
		findViewById(R.id.txtWtx).setOnClickListener(this);
		findViewById(R.id.txtTxz).setOnClickListener(this);
		int[] ids = { R.id.txtStartDate, R.id.txtEndDate, R.id.txtWtx, R.id.txtTxz };
		for (int i : ids) {
			findViewById(i).setOnClickListener(this);
		}

		txtStartDate = (TextView) findViewById(R.id.txtStartDate);
		txtEndDate = (TextView) findViewById(R.id.txtEndDate);
		// For the default completed-orders URL, the header and the state filter button are hidden,
		// so only date filtering remains.
		if (_url.equals(Config.getCompleteOrders)){
			findViewById(R.id.relHead).setVisibility(View.GONE);
			btnOrderState.setVisibility(View.GONE);
		}
	}

	private void init() {
		// Any exception during setup is caught and dropped, so listView can remain null; refresh()
		// checks for that.
		try{
		initView();
		listView = new OrderListView(this);
		listView.getListView().setOnItemClickListener(this);
		if (_url.equals(Config.getCompletedOrderByTask)){
			findViewById(R.id.relHead).setVisibility(View.GONE);
			if(id!=null)
			listView.addParams("firstorderid",id);
			listView.onRefresh();
		}else {
			// The cached list is shown at once, and a network refresh happens only when it holds
			// no orders.
			JSONObjectList datas = dataManager.getMyorders();
			listView.getAdapter().setDatas(datas);
			if (dataManager.getMyorders().size() == 0)
				listView.onRefresh();
		}
		}catch (Exception e){
			
		}
	}
     public void refresh(){
		 if(listView!=null&&listView.getAdapter()!=null)
		 listView.getAdapter().refresh();
	 }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// position indexes the adapter's current data. URLs other than the two handled below
			// open nothing.
			JSONObject data = listView.getAdapter().getDatas().get(position);
			if (_url.equals(Config.getCompleteOrders)){
				Intent intent = new Intent(getActivity(), LsOrderActivity.class);
				intent.putExtra("id", data.getString("id"));
				startActivity(intent);
			}else if (_url.equals(Config.getCompletedOrderByTask)){
				Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
				// This branch passes the whole row JSON as text under "data", while the branch
				// above passes only its "id".
				intent.putExtra("data", data.toString());
				startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * List manager that reads the fragment's _url and _layout when its init runs. It pages with
	 * the key "pageno" and passes "rows" to initAdapter.
	 */
	class OrderListView extends ListViewManager {

		public OrderListView(Fragment fragment) {
			super(fragment);
		}

		@Override
		public void init() {
			super.init();
			this.pagekey = "pageno";
			setAdapter();
		}

		protected void setAdapter() {

			url = _url;
			initAdapter(url, _layout, "rows");
		}

		@Override
		public void Format(View convertView, JSONObject data) throws Exception {

		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnOrderDate) {
			showOrderDate();
			setViewState(v);
		} else if (v.getId() == R.id.btnOrderState) {
			showOrderState();
			setViewState(v);
		} else if (v == linOrderDate) {
			linOrderDate.setVisibility(View.GONE);
		} else if (v == linOrderState) {
			linOrderState.setVisibility(View.GONE);
		} else if (v.getId() == R.id.txtStartDate || v.getId() == R.id.txtEndDate) {
			selectDate((TextView) v);
		} else if (v.getId() == R.id.txtWtx) {
			linOrderState.setVisibility(View.GONE);
			listView.setUrl(_url);
			search();
		} else if (v.getId() == R.id.txtTxz) {
			linOrderState.setVisibility(View.GONE);
			// Only the list's URL changes and _url stays the same, so item clicks still follow the
			// configured URL.
			listView.setUrl(Config.getTixianOrders);
			search();
		} else if (v.getId() == R.id.btnOK) {
			String startdate = txtStartDate.getText().toString();
			String enddate = txtEndDate.getText().toString();
			// A date counts as set only once it contains "-", which the picker's output always
			// does; text without one is treated as unset.
			if (!startdate.contains("-"))
				showToast("请输入开始日期");
			else if (!enddate.contains("-"))
				showToast("请输入结束日期");
			else {
				linOrderDate.setVisibility(View.GONE);
				search();
			}
		} else if (v.getId() == R.id.btnReset) {
			// Puts back the startdate and enddate values the list manager currently holds,
			// discarding edits that were never searched.
			txtStartDate.setText(listView.getParamValue("startdate"));
			txtEndDate.setText(listView.getParamValue("enddate"));
		}

	}

	private void search() {
		String startdate = txtStartDate.getText() + "";
		String enddate = txtEndDate.getText() + "";
		// Only dates containing "-" are added as parameters before the list reloads.
		if (startdate.contains("-"))
			listView.addParams("startdate", startdate);
		if (enddate.contains("-"))
			listView.addParams("enddate", enddate);
		listView.onRefresh();
	}

	private void setViewState(View view) {
		// Both buttons are first reset to task_title2 and the gray arrow, and then the tapped one
		// is highlighted. Doing it the other way round would leave nothing highlighted.
		setViewPressdSate(btnOrderDate, R.color.task_title2, R.mipmap.light_top_gray);
		setViewPressdSate(btnOrderState, R.color.task_title2, R.mipmap.light_top_gray);
		setViewPressdSate(view, R.color.task_lanse2, R.mipmap.light_down_blue);

	}

	private void setViewPressdSate(View view, int color, int img) {
		// Each filter button must contain children tagged "title" and "img"; a missing tag gives
		// null and the next lines throw.
		TextView txt = (TextView) view.findViewWithTag("title");
		ImageView imgView = (ImageView) view.findViewWithTag("img");
		txt.setTextColor(ContextCompat.getColor(getActivity(), color));
		imgView.setImageDrawable(ContextCompat.getDrawable(getActivity(), img));
	}

	private void showOrderDate() {
		// The two panels never show together: opening one hides the other, and its first child
		// plays the fade-in animation.
		linOrderDate.setVisibility(View.VISIBLE);
		linOrderState.setVisibility(View.GONE);
		((LinearLayout) linOrderDate).getChildAt(0).startAnimation(mShowAction);
	}

	private void showOrderState() {
		linOrderDate.setVisibility(View.GONE);
		linOrderState.setVisibility(View.VISIBLE);
		((LinearLayout) linOrderState).getChildAt(0).startAnimation(mShowAction);
	}

	/**
	 * 选择日期
	 * 
	 * @param v
	 */
	private void selectDate(final TextView v) {
		String date = "";
		// The picker starts from the field's date if it has one, otherwise from
		// DateUtil.getCurDate(), so showDate never receives an empty date.
		if (v.getText().toString().contains("-"))
			date = v.getText().toString();
		else
			date = DateUtil.getCurDate();
		String mindate = "";
		String maxdate = "";
		// The start picker is capped by a chosen end date and the end picker floored by a chosen
		// start date, so the range cannot be inverted. A field without "-" sets no bound.
		if (v.getId() == R.id.txtStartDate) {
			maxdate = ((TextView) findViewById(R.id.txtEndDate)).getText().toString();
			if (!maxdate.contains("-")) {
				maxdate = "";
			}
		} else if (v.getId() == R.id.txtEndDate) {
			mindate = ((TextView) findViewById(R.id.txtStartDate)).getText().toString();
			if (!mindate.contains("-")) {
				mindate = "";
			}
		}
		showDate(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months are zero-based, hence the + 1: monthOfYear 0 with dayOfMonth 5
				// becomes "-01-05" after the year.
				v.setText(year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth));

			}
		}, date, mindate, maxdate);

	}

	/**
	 * To affect which list is loaded, this must be called before onActivityCreated. Later calls
	 * only change item-click routing and the URL that txtWtx switches back to.
	 */
	public void setUrl(String url) {
		this._url = url;
	}

	public void setLayout(int layout) {
		this._layout = layout;
	}

	public void setId(String id) {
		this.id = id;
	}
}
