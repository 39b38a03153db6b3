/*
 * Acts as a start screen that decides where to go from the locally saved user. With no saved phone
 * it opens LoginActivity after one second. Otherwise, after two seconds, it logs in with the saved
 * phone and password. Success opens MainActivity, rejected credentials open LoginActivity, and a
 * failed request shows the error message and still opens MainActivity.
 */
package com.ht.shortbarge;

import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.SysUtil;
import com.ht.shortbarge.common.util.WorkResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		init();
	}
	
	private void init(){
		uManager.loadLocalUser();
		// A null or empty phone counts as no saved user.
		if(uManager.getUser().getPhone()==null||uManager.getUser().getPhone().equals("")){
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					startActivity(LoginActivity.class);
					finish();
				}
			}, 1000);
		}else{
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					login();
				}
			}, 2000);
		}
	}
	
	private void login(){
		Map<String,String> params = new HashMap<String,String>();
		params.put("loginname", uManager.getUser().getPhone());
		params.put("password", uManager.getUser().getPass());
		params.put("version", SysUtil.getVersion(this));
		params.put("device", "3");
		NetWorkService work = new NetWorkService(this, Config.login,params,new WorkResultListener() {
			
			@Override
			public void success(JSONObject json) {
				try{
					// A missing "result" key throws and is only printed, leaving the user on this
					// screen.
					boolean result = json.getBoolean("result");
					if(result){
						uManager.setUserJson(json);
						startActivity(MainActivity.class);
						finish();
					}else{
						showToast("手机号或者密码不对!");
						startActivity(LoginActivity.class);
						finish();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void error(String message) {
				showToast(message);
				startActivity(MainActivity.class);
				finish();
			}

		});
		work.work();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// JPush is paused and resumed along with this activity.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
}
