/*
 * Resets the password using an SMS code. The code button asks the server to text the phone number
 * and, on a true result, starts the SMSCheckManager bound to the code label. Send checks the
 * phone, the password and its repetition, then posts all form fields. On success it stores the new
 * phone and password in the cached user and closes the screen; otherwise it shows the server's
 * reason.
 */
package com.ht.shortbarge;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ht.shortbarge.adapter.ViewHolder;
import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.ValidateUtil;
import com.ht.shortbarge.common.util.WorkResultListener;
import com.ht.shortbarge.manager.SMSCheckManager;
import com.ht.shortbarge.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPassActivity extends BaseActivity implements View.OnClickListener{
	private ViewHolder holder;
	private EditText edtOKpass;
	private SMSCheckManager codeManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass);
		setBtnEvent();
		findViewById(R.id.btnSMSCheckNum).setOnClickListener(this);
		edtOKpass = (EditText)findViewById(R.id.edtOKPass);
		codeManager = new SMSCheckManager((TextView)findViewById(R.id.txtSMSCheckNum));
		holder = new ViewHolder();
		holder.initView((LinearLayout)findViewById(R.id.linContent));
		
	}	
	
	public void Send(View view){
		final String phone =  holder.getEditViewText("phone");
		if(phone.equals("")){
			showToast("请输入手机号码!");
			return ;
		}
		if(!ValidateUtil.isMobileNO(phone)){
			showToast("手机号码格式不对!");
			return ;
		}
		final String password = holder.getEditViewText("password");
		// The repeat field is read directly, outside the ViewHolder.
		String okpass = edtOKpass.getText().toString();
		
		if(password.equals("")){
			showToast("请输入密码!");
			return ;
		}
		// The comparison is exact, so, for example, a trailing space makes the two differ.
		if(!password.equals(okpass)){
			showToast("两次密码不一致,请重新输入!");
			return ;
	    }	
		Map<String, String> params = holder.getFormParams();
		NetWorkService work = new NetWorkService(this,Config.resetPasswordByPhoneCode,params,new WorkResultListener(){

			@Override
			public void success(JSONObject json) {
				try{
					if (json.getBoolean("result")){
						// A null context is passed; the manager was already requested with a
						// context in BaseActivity.onCreate.
						UserManager uManager = UserManager.instance(null);
						uManager.getUser().setPhone(phone);
						uManager.getUser().setPass(password);
						
						
						showToast("修改成功!");
						FindPassActivity.this.finish();
					}else{
						showToast(json.getString("reason"));
					}
					
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void error(String message) {
				
			}
			
		});
		work.work("请稍后....");
		
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnSMSCheckNum:
			// While the manager reports not enabled, taps are ignored and no code is requested.
			if(codeManager.isEnbled()) {
				sendPhoneCode();
			}
			break;
		default:
			break;
		} 		
	}
	

	/**
	 * Checks the phone the same way Send does before asking for a code.
	 */
	private void sendPhoneCode(){
		String phone =  holder.getEditViewText("phone");
		if(phone.equals("")){
			showToast("请输入手机号码!");
			return ;
		}
		if(!ValidateUtil.isMobileNO(phone)){
			showToast("手机号码格式不对!");
			return ;
		}
		Map<String,String> params = new HashMap<>();
		params.put("phone", phone);
		NetWorkService work = new NetWorkService(this,Config.sendPhoneCodePass,params,new WorkResultListener(){

			@Override
			public void success(JSONObject json) {
				try{
					if (json.getBoolean("result")){
						// codeManager starts only after the server reports success; a false result
						// or an error leaves it as it was.
						codeManager.start();
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void error(String message) {
				
			}
			
		});
		work.work("正在发送...");
	}


}
