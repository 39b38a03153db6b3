/*
 * Shows an open order passed as JSON in the "data" extra and lets the driver grab it. The grab
 * button first rejects orders marked as full and orders whose "cartype" differs from the stored
 * user's, then asks for confirmation and posts the order id to Config.matchOrder. On success this
 * screen closes along with any activity it started with request code 11. A failure whose reason
 * mentions 审核 sends the user to CLAuthActivity.
 */
package com.ht.shortbarge;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ht.shortbarge.adapter.ViewHolder;
import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.WorkResultListener;
import com.ht.shortbarge.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QdanDetailActivity extends BaseActivity
{

	private JSONObject data;
	private ViewHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qdan_detail);
		setBtnEvent();
		init();
	}

	private void init()
	{
		try
		{
			data = new JSONObject(getIntent().getStringExtra("data"));
			holder = new ViewHolder();
			RelativeLayout linContent = (RelativeLayout) findViewById(R.id.linContent);
			holder.setViewForViewGroup(linContent, data);
			findViewById(R.id.btnQd).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					try
					{
						// A "driverenough" value of 1 blocks the grab; any other integer continues
						// to the car-type check.
						if (data.getInt("driverenough") == 1)
							showToast("司机已满");
						else
						{
							String cartype = UserManager.instance(null).getUser().getCartype();
							// The comparison is exact and case-sensitive, and a user with no car
							// type is always refused. A missing stored user or missing JSON keys
							// throw and are caught at 608.
							if (cartype != null && cartype.equals(data.getString("cartype")))
								qdOrder(data.getLong("id"));
							else
								showToast("车型不一致不能抢单!");
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void qdOrder(final long id)
	{
		// builder is the inherited dialog builder. Message and buttons are set again on every
		// call, and create() makes a new dialog each time.
		builder.setMessage("确定抢单吗?");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Map<String, String> params = new HashMap<String, String>();
				// The id is sent as its decimal string form.
				params.put("id", id + "");
				new NetWorkService(QdanDetailActivity.this, Config.matchOrder, params, new WorkResultListener()
				{

					@Override
					public void success(JSONObject json)
					{
						try
						{
							if (json.getBoolean("result"))
							{
								showToast("抢单成功");
								// 结束接单页面
								finishActivity(11);
								finish();
							}
							else
							{
								// Failure reasons without 审核 produce no message at all.
								if (json.getString("reason").contains("审核"))
								{
									startActivity(CLAuthActivity.class);
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void error(String err)
					{
					}
				}).work("正在抢单...");
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
