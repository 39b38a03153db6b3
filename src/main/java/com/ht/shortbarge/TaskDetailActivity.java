/*
 * Order detail screen. It parses the JSON order passed in the "data" intent extra and binds its
 * fields into the views under linContent. It then embeds a TaskPicUpActivity fragment for that
 * order's photos. The fragment is given the order id and upload permission before it is attached,
 * because it reads both while setting up.
 */
package com.ht.shortbarge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import com.ht.shortbarge.adapter.ViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class TaskDetailActivity extends BaseActivity {

    private JSONObject data;
    private ViewHolder holder;

    private TaskPicUpActivity taskPicUpActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        setBtnEvent();
        init();
    }

    private void init(){
        try{
            // Malformed JSON, or a missing id or orderstatus key, throws JSONException. The
            // exception is printed and the photo fragment is not shown.
            data=new JSONObject(getIntent().getStringExtra("data"));
            holder=new ViewHolder();
            RelativeLayout linContent=(RelativeLayout)findViewById(R.id.linContent);
            holder.setViewForViewGroup(linContent,data);

            taskPicUpActivity=new TaskPicUpActivity();
            taskPicUpActivity.setTaskId(data.getString("id"));
            // Uploads are allowed only above status 3. For example, an orderstatus of 4 enables
            // them and 3 does not.
            taskPicUpActivity.setCanUpload(data.getInt("orderstatus")>3);
            showFragment(taskPicUpActivity);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace swaps out whatever fragment frameContent already holds, so repeated calls leave
        // just one fragment.
        transaction.replace(R.id.frameContent, fragment);
        transaction.commit();
    }

}
