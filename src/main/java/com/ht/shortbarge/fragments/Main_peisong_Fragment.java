/*
 * Shows the driver's current delivery order and lets them dial its shipper phone or report a
 * problem on it. init starts two requests: the working-order request fills the detail layout
 * through ViewHolder, stores the order in Data and orderid, and embeds a TaskPicUpActivity
 * fragment for it; the error-code request fills errcodes. callPhone and updateError read that
 * shared state later, so until the order loads Data and orderid are still null and errcodes may
 * still be empty.
 */
package com.ht.shortbarge.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.shortbarge.R;
import com.ht.shortbarge.TaskPicUpActivity;
import com.ht.shortbarge.adapter.ViewHolder;
import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.SysUtil;
import com.ht.shortbarge.common.util.WorkResultListener;
import com.ht.shortbarge.dialog.SelectDialog;
import com.ht.shortbarge.manager.RefreshManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Main_peisong_Fragment extends BaseFragment implements
		View.OnClickListener {
	private TextView txtTitle;
	private View linPeisong;
	private ViewHolder holder;
	private TaskPicUpActivity taskPicUpActivity;
	private String orderid;
	/**
	 * Whole working-order JSON kept for callPhone; null until SetVaue succeeds.
	 */
	JSONObject Data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_peisong_detail, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		holder = new ViewHolder();
	}

	private void init() {

		linPeisong = findViewById(R.id.linPeisong);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		findViewById(R.id.btnSByq).setOnClickListener(this);
		findViewById(R.id.btnPhone).setOnClickListener(this);
		RefreshManager.context(this).url(Config.getWorkingOrder)
				.addLisenter(new WorkResultListener() {
					@Override
					public void success(JSONObject json) {
						try {
							// The panel is shown first and hidden again in the catch when the
							// response has no "rows" object, so a missing order ends with the
							// panel gone and the title saying there is no delivery task.
							linPeisong.setVisibility(View.VISIBLE);
							SetVaue(json.getJSONObject("rows"));
						} catch (Exception ex) {
							ex.printStackTrace();
							linPeisong.setVisibility(View.GONE);
							txtTitle.setText("无配送任务");
						}
					}

					@Override
					public void error(String message) {

					}
				}).work();
		// Error types are fetched on each init, apart from the order request; every call appends
		// to errcodes.
		getErrorCode();
	}

	private void SetVaue(JSONObject data) {
		try {
			RelativeLayout linContent = (RelativeLayout) findViewById(R.id.linContent);
			holder.setViewForViewGroup(linContent, data);
			taskPicUpActivity = new TaskPicUpActivity();
			Data = data;
			orderid = data.getString("id");
			taskPicUpActivity.setTaskId(data.getString("id"));
			// Picture upload is allowed only past status 3: orderstatus 4 gives true, 3 gives
			// false.
			taskPicUpActivity.setCanUpload(data.getInt("orderstatus") > 3);
			// replace swaps out any picture fragment left in frameContent2 by an earlier load.
			showFragment(taskPicUpActivity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showFragment(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.frameContent2, fragment);
		transaction.commit();// 提交修改
	}

	/**
	 * Error-type labels offered by the report dialog, in the order the response's keys are
	 * iterated; only the values are kept, not the keys.
	 */
	private List<String> errcodes = new ArrayList<String>();

	private void getErrorCode() {
		NetWorkService work = new NetWorkService(getActivity(),
				Config.getErrorCode, new HashMap<String, String>(),
				new WorkResultListener() {
					@Override
					public void success(JSONObject json) {
						try {
							@SuppressWarnings("rawtypes")
							Iterator it = json.keys();
							while (it.hasNext()) {
								String key = it.next().toString();
								String value = json.getString(key);
								errcodes.add(value);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}

					@Override
					public void error(String message) {

					}
				});
		work.work();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSByq)
			updateError();
		else if (v.getId() == R.id.btnPhone)
			callPhone();
	}

	private void callPhone() {

		this.showMessageDialog("确认拨打吗？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// If no order has loaded, Data is null and the resulting exception is caught
					// and printed, so nothing is dialled.
					SysUtil.callphone(getActivity(), Data.getString("fahuophone"));

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});

	}

	private void updateError() {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.uploaderror_layout, null);
		final EditText edtDescrip = (EditText) view
				.findViewById(R.id.edtDescrip);
		// This local txtTitle, from the dialog layout, shadows the field and holds the chosen
		// error type.
		final TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);

		txtTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMDialog(new SelectDialog.SelectDialogListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The picker lists errcodes itself, so position indexes the same list.
						txtTitle.setText(errcodes.get(position));
					}
				}, errcodes);
			}
		});
		final AlertDialog dialog = new AlertDialog.Builder(
				getActivity()).setTitle("异常上报")
				.setIcon(android.R.drawable.ic_dialog_info).setView(view)
				.setPositiveButton("确认", null)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).create();

		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						String descrip = edtDescrip.getText().toString();
						String title = txtTitle.getText().toString();
						// Type is checked before description, so with both empty only the type
						// message appears.
						if (title.equals(""))
							Toast.makeText(getContext(), "异常类型不能为空！",
									Toast.LENGTH_LONG).show();
						else if (descrip.equals(""))
							Toast.makeText(getContext(), "异常内容不能为空！",
									Toast.LENGTH_LONG).show();
						else {
							Map<String, String> params = new HashMap<String, String>();
							params.put("title", title);
							params.put("descrip", descrip);
							// orderid is the id stored by SetVaue, or null if no order has loaded.
							params.put("orderid", orderid);
							new NetWorkService(getActivity(), Config.exception,
									params, new WorkResultListener() {
										@Override
										public void success(JSONObject json) {
											try {
												// Only a true result gives feedback; false is
												// silent.
												if (json.getBoolean("result"))
													showToast("上报成功");
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void error(String message) {

										}
									}).work("请稍后...");
							// The dialog closes as soon as the request is sent, not when it
							// finishes.
							dialog.dismiss();
						}
					}
				});
	}
}
