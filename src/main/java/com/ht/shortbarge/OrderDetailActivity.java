package com.ht.shortbarge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import com.ht.shortbarge.adapter.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one order passed as JSON in the "data" extra, with the picture-upload fragment below it.
 */
public class OrderDetailActivity extends BaseActivity
{

	private JSONObject data;
	private ViewHolder holder;
	private TaskPicUpActivity taskPicUpActivity;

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
			// Malformed "data" JSON throws JSONException. The screen then stays unfilled and no
			// fragment is added.
			data = new JSONObject(getIntent().getStringExtra("data"));
			holder = new ViewHolder();
			RelativeLayout linContent = (RelativeLayout) findViewById(R.id.linContent);
			holder.setViewForViewGroup(linContent, data);
			taskPicUpActivity = new TaskPicUpActivity();
			taskPicUpActivity.setTaskId(data.getString("id"));
			// Detail mode and the task id are set on the fragment before it is shown.
			taskPicUpActivity.setOrderDetail(true);
			showFragment(taskPicUpActivity);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void showFragment(Fragment fragment)
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.frameContent, fragment);
		transaction.commit();
	}

}
