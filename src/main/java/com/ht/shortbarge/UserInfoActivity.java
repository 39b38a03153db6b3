/*
 * Settings screen for the logged-in user. Its View-taking methods open other screens, dial
 * support, check for updates or log out. The static activity field refers to a MainActivity that
 * logout finishes together with this screen and that onDestroy clears; nothing in this class
 * assigns it. builder, uManager and the class-taking startActivity are inherited, not declared
 * here.
 */
package com.ht.shortbarge;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.SysUtil;
import com.ht.shortbarge.manager.UpdateManager;
import com.ht.shortbarge.service.QdanService;

public class UserInfoActivity extends BaseActivity {

	public static MainActivity activity;
	private TextView txtVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		setBtnEvent();

		txtVersion = (TextView) findViewById(R.id.txtVersion);

		// Label shows the current version from SysUtil in brackets.
		txtVersion.setText("版本更新(" + SysUtil.getVersion(this) + ")");
	}

	private void setTextViewValue(int id, String value) {
		((TextView) findViewById(id)).setText(value);
	}

	public void upfiles(View v) {
		Intent intent = new Intent(UserInfoActivity.this,
				RegisterActivity.class);
		// Passes a boolean extra named "file" set to true.
		intent.putExtra("file", true);
		startActivity(intent);
	}

	// 邀请好友
	public void fenxiang(View v) {
		Intent intent = new Intent(UserInfoActivity.this,
				UseFileActivity.class);
		intent.putExtra("title", "邀请朋友");
		// Opens UseFileActivity with a fixed title and the Config.share URL; sharedApp reuses
		// this.
		intent.putExtra("url", Config.share);
		startActivity(intent);
	}

	// 我的评价
	public void onMyPjs(View v) {
		startActivity(MypjActivity.class);
	}

	public void upreginfo(View v) {
		startActivity(RegisterInfoAllActivity.class);
	}

	/**
	 * 打客服电话
	 * @param v
	 */
	public void callphone(View v) {
		try {
			// Dials a fixed number through SysUtil; failures are only logged.
			SysUtil.callphone(this, "4000000000");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 【注销】
	 * @param v
	 */
	public void logout(View v) {

		builder.setMessage("确定退出吗?");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the user and opens login with CLEAR_TOP, then stops QdanService. Finally
				// it finishes both this screen and the stored MainActivity.
				uManager.clearUser();
				Intent intent = new Intent(UserInfoActivity.this,
						LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
				startActivity(intent);
				Intent service  = new Intent(UserInfoActivity.this, QdanService.class);
				stopService(service);
				finish();
				activity.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static MainActivity reference when this screen is destroyed.
		activity = null;
	}

	/**
	 * 检测版本更新
	 * 
	 * @param v
	 */
	public void checkVision(View v) {
		// A new UpdateManager per click, pointed at Config.downApk, given the progress text to use
		// while checking.
		UpdateManager mUpdateManager = new UpdateManager(this);
		mUpdateManager.setApkUrl(Config.downApk);
		mUpdateManager.checkUpdateInfo("正在检查更新...");
	}

	public void sharedApp(View v) {
		fenxiang(v);
	}

	// 【修改提取设置】
	public void tixianSet(View v) {
		startActivity(TiquSetActivity.class);
	}

	// 反馈
	public void userFk(View v) {
		startActivity(UserFkActivity.class);
	}

	// 【修改密码】
	public void onPassUpdate(View v) {
		startActivity(PassUpdateActivity.class);
	}
	
	//设置空闲时间
	public void onOpenFreTime(View v)
	{
		startActivity(FreTimeListActivity.class);
	}

}
