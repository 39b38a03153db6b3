/*
 * Parsing the "data" extra drives everything: its fields fill linContent through ViewHolder, and
 * its "id" configures both the embedded picture fragment and the review loader. The review button
 * opens PinglunActivity with request code 1, and a successful return reloads the reviews.
 */
package com.ht.shortbarge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.ht.shortbarge.adapter.ViewHolder;
import com.ht.shortbarge.manager.PingjiaManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one order passed as JSON in the "data" extra, with the picture-upload fragment below it
 * and the driver's reviews of the shipper for this order, which 评价 adds to.
 */
public class OrderDetailActivity extends BaseActivity
{

	private JSONObject data;
	private ViewHolder holder;
	private TaskPicUpActivity taskPicUpActivity;
	private PingjiaManager pingjiaManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		setBtnEvent();
		init();
	}

	private void init()
	{
		try
		{
			// Malformed JSON or a missing "id" throws JSONException, which is caught at 269, so
			// every later step in this block is skipped.
			data = new JSONObject(getIntent().getStringExtra("data"));
			holder = new ViewHolder();
			RelativeLayout linContent = (RelativeLayout) findViewById(R.id.linContent);
			holder.setViewForViewGroup(linContent, data);
			taskPicUpActivity = new TaskPicUpActivity();
			taskPicUpActivity.setTaskId(data.getString("id"));
			// Marks the fragment as shown inside an order detail rather than on its own.
			taskPicUpActivity.setOrderDetail(true);
			showFragment(taskPicUpActivity);
			pingjiaManager = new PingjiaManager(this);
			// Restricts the loaded reviews to this order before the first load.
			pingjiaManager.addParams("orderid", data.getString("id"));
			pingjiaManager.load();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void onPinglun(View view)
	{
		Intent intent = new Intent(this, PinglunActivity.class);
		// optString yields an empty string rather than throwing when "id" is absent.
		intent.putExtra("orderid", data.optString("id"));
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 1 matches onPinglun. PinglunActivity sets RESULT_OK only after a successful
		// submit, so backing out does not reload.
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			pingjiaManager.load();
		}
	}

	private void showFragment(Fragment fragment)
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace removes whatever fragment frameContent already holds before adding this one.
		transaction.replace(R.id.frameContent, fragment);
		transaction.commit();
	}

}
