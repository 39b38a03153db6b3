/*
 * Feedback form: save sends the text from edtFankui to Config.fankui and closes the screen when
 * the server returns a true result.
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

/**
 * 意见反馈
 */
public class UserFkActivity extends BaseActivity {

    private EditText edtFankui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fk);
        setBtnEvent();
        edtFankui=(EditText)findViewById(R.id.edtFankui);
    }

    public void save(View view){
        String fankui=edtFankui.getText().toString();
        // Only a completely empty string is rejected; text made only of spaces is still sent.
        if(fankui.equals("")){
            showToast("请输入反馈内容");
            return;
        }
        Map<String,String> params=new HashMap<>();
        params.put("fankui",fankui);

        new NetWorkService(this, Config.fankui, params, new WorkResultListener() {
            @Override
            public void success(JSONObject json) {
                try{
                    // A missing result key throws and is printed, and the screen stays open with
                    // no toast.
                    if(json.getBoolean("result")){
                        showToast("提交成功!");
                        // finish runs only on success, so a failed submit keeps the typed text for
                        // another try.
                        finish();
                    }else{
                        showToast("提交失败!");
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void error(String message) {}
        }).work("正在提交...");
    }
}
