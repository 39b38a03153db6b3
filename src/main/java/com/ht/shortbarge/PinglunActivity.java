/*
 * Submits a text review for the order whose id arrives in the "orderid" extra, posting orderid and
 * content to Config.pingjiaHuozhu. When the server confirms, it returns RESULT_OK to the caller
 * and closes, which OrderDetailActivity uses to reload its reviews.
 */
package com.ht.shortbarge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.WorkResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PinglunActivity extends BaseActivity
{

    private EditText edtContent;
    private String orderid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinglun);
        setBtnEvent();
        init();
    }

    private void init()
    {
        edtContent = (EditText) findViewById(R.id.edtContent);
        orderid = getIntent().getStringExtra("orderid");
    }

    public void save(View view)
    {
        String content = edtContent.getText().toString();
        // Only an exactly empty field is rejected; whitespace-only text is submitted.
        if(content.equals(""))
        {
            showToast("内容不能为空!");
        }else{
            Map<String, String> params = new HashMap<String, String>();
            params.put("orderid", orderid);
            params.put("content", content);
            new NetWorkService(this, Config.pingjiaHuozhu, params, new WorkResultListener()
            {

                @Override
                public void success(JSONObject json)
                {
                    try
                    {
                        // getString coerces non-string values, so a result of 1 or "1" both count
                        // as success, while true or 0 do not.
                        if (json.getString("result").equals("1"))
                        {
                            showToast("评价成功");
                            Intent intent = new Intent();
                            // The result intent carries no data; the caller only checks for
                            // RESULT_OK.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        else
                        {
                            showToast("评价失败");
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
            }).work("正在提交...");
        }

    }

}
