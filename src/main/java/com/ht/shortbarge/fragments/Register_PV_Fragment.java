/*
 * Runs the phone-and-password step of registration. The phone number is checked before an SMS code
 * is requested. The whole form is posted to the register endpoint, and on success the same
 * credentials are used to log in and open MainActivity. The holder and codeManager are built in
 * onActivityCreated; every click handler reads them afterwards. register stores phone and password
 * on the shared UserManager user before calling login, which reads them back from there.
 */
package com.ht.shortbarge.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ht.shortbarge.MainActivity;
import com.ht.shortbarge.R;
import com.ht.shortbarge.RegisterActivity;
import com.ht.shortbarge.UseFileActivity;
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

public class Register_PV_Fragment extends BaseFragment implements View.OnClickListener{

    /**
     * Built over linContent; getEditViewText and getFormParams read the form's fields by name from
     * it.
     */
    private ViewHolder holder;
    /**
     * Built over the txtSMSCheckNum text view; isEnbled decides whether a code may be requested,
     * and start is called after a confirmed send.
     */
    private SMSCheckManager codeManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_pv, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById(R.id.btnOK).setOnClickListener(this);
        findViewById(R.id.btnSMSCheckNum).setOnClickListener(this);
        findViewById(R.id.linUserxy).setOnClickListener(this);
        // Listeners are attached before codeManager and holder exist. This works because clicks
        // are dispatched on the main thread only after onActivityCreated has returned.
        codeManager=new SMSCheckManager(((TextView)findViewById(R.id.txtSMSCheckNum)));
        holder=new ViewHolder();
        holder.initView((LinearLayout) findViewById(R.id.linContent));

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnSMSCheckNum:
                // A tap while codeManager reports disabled does nothing, so no second request is
                // sent.
                if(codeManager.isEnbled()){sendPhoneCode();}
                break;
            case R.id.btnOK:
                register();
                break;
            case R.id.linUserxy:
                Intent intent=new Intent(getActivity(), UseFileActivity.class);
                intent.putExtra("title","用户协议");
                // The agreement screen receives a title and the Config.userprotoco address under
                // the "url" key.
                intent.putExtra("url", Config.userprotoco);
                startActivity(intent);
                break;
                default:break;
        }
    }

    /**
     * Casts the host activity, so hosting this fragment anywhere but RegisterActivity throws
     * ClassCastException when a code is requested.
     */
    private RegisterActivity getRActivity(){return (RegisterActivity)getActivity();}

    /**
     * An empty number is rejected first, then a malformed one by ValidateUtil.isMobileNO; only a
     * valid number is posted as "phone" to Config.sendPhoneCode.
     */
    private void sendPhoneCode(){
        final String phone=holder.getEditViewText("phone");
        if(phone.equals("")){showToast("请输入手机号码!");}
        else if(!ValidateUtil.isMobileNO(phone)){
               showToast("手机号码格式不对!");
        }
        else{
            Map<String,String> params=new HashMap<String, String>();
            params.put("phone",phone);
            NetWorkService work=new NetWorkService(getRActivity(), Config.sendPhoneCode, params, new WorkResultListener() {
                @Override
                public void success(JSONObject json) {
                    try{
                        // The countdown starts only on a true "result". A missing key throws
                        // JSONException, which is caught and printed, so codeManager stays
                        // unstarted.
                        if(json.getBoolean("result")){ codeManager.start();}
                    }
                    catch (Exception e){e.printStackTrace();}
                }

                @Override
                public void error(String message) {

                }
            });
            work.work("正在发送...");
        }

    }
    /**
     * Applies the same phone checks as sendPhoneCode, then requires a non-empty password. The
     * request body is every form field from getFormParams, not just phone and password.
     */
    private void register(){
        final String phone=holder.getEditViewText("phone");
        if(phone.equals("")){showToast("请输入手机号码!");}
        else if(!ValidateUtil.isMobileNO(phone)){
            showToast("手机号码格式不对!");
        }
        else{
            // Final so the success callback can copy it into UserManager.
            final String password=holder.getEditViewText("password");
            if(password.equals("")){showToast("请输入密码!");}
            else{
                Map<String,String> params=holder.getFormParams();
                NetWorkService work=new NetWorkService(getActivity(), Config.registerHuozhu, params, new WorkResultListener() {
                    @Override
                    public void success(JSONObject json) {
                        try{
                            if (json.getBoolean("result")) {
                                // The credentials go onto the shared user object because login
                                // reads them from there rather than from the form.
                                UserManager uManager = UserManager.instance(null);
                                uManager.getUser().setPhone(phone);
                                uManager.getUser().setPass(password);
                                showToast("注册成功!");
                                login();
                            }
                            else{
                                // On a false result the server's "reason" text is shown; if that
                                // key is absent, getString throws and the exception is caught.
                                showToast(json.getString("reason")); }
                        }
                        catch (Exception e){e.printStackTrace();}
                    }

                    @Override
                    public void error(String message) {

                    }
                });
                work.work("正在注册....");
            }
        }
    }

    /**
     * Posts the stored phone as "loginname" and the stored password. On a true result the whole
     * response is kept via setUserJson and MainActivity starts; a false result changes nothing.
     */
    private  void login(){
        final UserManager uManager=UserManager.instance(null);
        Map<String,String> params=new HashMap<String, String>();
        params.put("loginname",uManager.getUser().getPhone());
        params.put("password",uManager.getUser().getPass());
        NetWorkService work=new NetWorkService(getActivity(), Config.login, params, new WorkResultListener() {
            @Override
            public void success(JSONObject json) {
                try{
                    boolean result=json.getBoolean("result");
                    if(result){
                        uManager.setUserJson(json);
                        startActivity(MainActivity.class);
                    }
                }
                catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void error(String message) {

            }
        });
        // Called without a message text, unlike the send and register requests.
        work.work();
    }
}
