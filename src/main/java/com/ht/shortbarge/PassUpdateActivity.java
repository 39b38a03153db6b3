/*
 * Changes the account password: two entries must pass validate before save posts the first one as
 * "newpassword" to Config.resetPassword. A boolean true "result" stores the new password in
 * uManager and closes the screen; any other response shows the server's "reason" text.
 */
package com.ht.shortbarge;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.WorkResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PassUpdateActivity extends BaseActivity
{

    private EditText edtPass;
    private EditText edtPass2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_update);
        setBtnEvent();
        edtPass = (EditText) findViewById(R.id.edtPass);
        edtPass2 = (EditText) findViewById(R.id.edtPass2);
    }

    private boolean validate()
    {
        // Checks run in order and only the first failure shows a toast. For example, "abc" and
        // "abd" pass both empty checks and then fail the match check. Text is not trimmed, so a
        // single space counts as non-empty.
        boolean flag = false;
        if (edtPass.getText().toString().equals(""))
            showToast("请输入新的密码");
        else if (edtPass2.getText().toString().equals(""))
            showToast("请再次输入密码");
        else if (!edtPass.getText().toString().equals(edtPass2.getText().toString()))
        {
            showToast("两次密码不一致，请重新填写密码！");
        }
        else
        {
            flag = true;
        }
        return flag;
    }

    public void onSave(View view)
    {
        if (validate())
        {
            save();
        }
    }

    private void save()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("newpassword", edtPass.getText().toString());
        new NetWorkService(PassUpdateActivity.this, Config.resetPassword, params, new WorkResultListener()
        {

            @Override
            public void success(JSONObject json)
            {
                try
                {
                    if (json.getBoolean("result"))
                    {
                        showToast("密码成功修改!");
                        // The password is stored locally only after the server accepts it, so the
                        // saved value follows the server's.
                        uManager.savePass(edtPass.getText().toString());
                        finish();
                    }
                    else
                    {
                        showToast(json.getString("reason"));
                    }
                }
                catch (Exception e)
                {
                }
            }

            @Override
            public void error(String err)
            {
            }
        }).work("正在保存...");
    }

}
