/*
 * Screen for the user's tixian bank and card number. On open it reads both from the cached user.
 * If either is null it calls UserManager.AutoLogin and leaves the form editable. If both hold real
 * text it shows them and locks the form. save checks both fields, asks for confirmation, then
 * posts them to Config.updateTixian and updates the cached user only when the server answers "1".
 */
package com.ht.shortbarge;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.WorkResultListener;
import com.ht.shortbarge.manager.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提取设置--编辑提现银行
 */
public class TiquSetActivity extends BaseActivity {

    private EditText edtYhname,edtYhCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiqu_set);
        setBtnEvent();
        edtYhname=(EditText)findViewById(R.id.edtYhname);
        edtYhCode=(EditText)findViewById(R.id.edtYhCode);

        String tixianbank=uManager.getUser().getTixianbank();
        String tixiancardno=uManager.getUser().getTixiancardno();
        if(tixianbank==null||tixiancardno==null){
            UserManager.instance(this).AutoLogin();
        }else{
            // The literal string "null" counts as missing. Saved values are shown only when
            // neither is empty or "null"; otherwise the fields stay blank and editable.
            if(!tixianbank.equals("null")&&!tixianbank.equals("")&&!tixiancardno.equals("null")&&!tixiancardno.equals("")) {
                edtYhname.setText(tixianbank);
                edtYhCode.setText(tixiancardno);
                enabled();
            }
        }
    }

    /**
     * With values on record both fields are disabled and the save button is removed, so they can't
     * be edited here.
     */
    private void enabled(){
        edtYhname.setEnabled(false);
        edtYhCode.setEnabled(false);
        findViewById(R.id.btnSave).setVisibility(View.GONE);
    }

    public void save(View view){
        final String name=edtYhname.getText().toString();
        final String code=edtYhCode.getText().toString();
        if(name.equals("")){
            showToast("请输入银行");
            return;
        }
        if(code.equals("")){
            showToast("请输入卡号");
            return;
        }

        // The values are captured when save is tapped. Edits made while the dialog is open are not
        // sent.
        final Map<String,String> params=new HashMap<>();
        params.put("tixianbank",name);
        params.put("tixiancardno",code);

        // builder is inherited, and its message and both buttons are set again on each save.
        builder.setMessage("确定保存吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new NetWorkService(TiquSetActivity.this, Config.updateTixian, params, new WorkResultListener() {
                    @Override
                    public void success(JSONObject json) {
                        try{
                            // Here success is the string "1" in result, not a boolean true as on
                            // the other screens.
                            if(json.getString("result").equals("1")){
                                showToast("保存成功!");
                                // The cached user gets the new values, so the next open shows them
                                // locked. This screen itself stays editable.
                                uManager.getUser().setTixianbank(name);
                                uManager.getUser().setTixiancardno(code);
                            }else{
                                showToast("保存失败!");
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void error(String message) {}
                }).work("正在提交...");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
