/*
 * Handles manual sign-in and the links to registration, password recovery and the user agreement.
 * login checks that both fields are filled and sends them with the app version to Config.login. On
 * success it stores the phone, password and returned JSON in uManager, the same fields
 * HomeActivity sends for automatic login, then opens MainActivity. JPush is stopped while this
 * screen is created, and MainActivity resumes it.
 */
package com.ht.shortbarge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.SysUtil;
import com.ht.shortbarge.common.util.WorkResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText edtLoginUser;
	private EditText edtPass;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// permitAll turns off StrictMode thread checks, so disk or network use on the main thread
		// is not reported or penalised.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		edtLoginUser = (EditText) findViewById(R.id.edtLoginUser);
		edtPass = (EditText) findViewById(R.id.edtPass);
		// 这里主动停止极光推送
		try {
			JPushInterface.stopPush(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 注册点击事件
	 * 
	 * @param view
	 */
	public void register(View view) {
		// The static field hands this instance to RegisterActivity before it opens.
		RegisterActivity.loginActivity = this;
		startActivity(RegisterActivity.class);
	}

	/**
	 * 修改密码点击事件
	 * 
	 * @param view
	 */
	public void updatePass(View view) {
		startActivity(FindPassActivity.class);
	}

	/**
	 * 登录点击事件
	 * 
	 * @param view
	 */
	public void login(View view) {
		final String loginname = edtLoginUser.getText().toString();
		final String password = edtPass.getText().toString();
		// The name is checked first, so with both fields empty only the name prompt shows.
		if (loginname.equals("")) {
			showToast("请填写登陆名");
		} else if (password.equals("")) {
			showToast("请填写密码");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginname", loginname);
			params.put("password", password);
			params.put("version", SysUtil.getVersion(this));
			params.put("device", "3");
			NetWorkService work = new NetWorkService(this, Config.login, params, new WorkResultListener() {

				@Override
				public void success(JSONObject json) {
					try {
						boolean result = json.getBoolean("result");
						if (result) {
							// Phone and password are kept only after the server accepts them.
							uManager.getUser().setPhone(loginname);
							uManager.getUser().setPass(password);
							uManager.setUserJson(json);
							startActivity(MainActivity.class);
							finish();
						} else {
							showToast("手机号或者密码不对!");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void error(String message) {
					// The service's error message is not shown; every failure gives the same
					// toast.
					showToast("登陆失败");
				}
			});
			work.work("正在登陆...");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	/**
	 * 用户协议
	 * 
	 * @param view
	 */
	public void toUserxy(View view) {
		// Passes the agreement title and Config.userprotoco as the "title" and "url" extras.
		Intent intent = new Intent(this, UseFileActivity.class);
		intent.putExtra("title", "用户协议");
		intent.putExtra("url", Config.userprotoco);
		startActivity(intent);
	}

}
