/*
 * Supplementary registration form. On creation it binds the form views to a ViewHolder and fills
 * two TextSpinner pickers from SysDataManager lists. After a 50 ms delay it fetches the driver's
 * current info from Config.driverInfo and writes it into those views. onSave collects the holder's
 * form parameters and posts them to Config.submitDriverInfo. The holder is the shared state: it is
 * set up in onCreate before either network callback or onSave uses it.
 */
package com.ht.shortbarge;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ht.shortbarge.UI.TextSpinner;
import com.ht.shortbarge.adapter.ViewHolder;
import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.WorkResultListener;
import com.ht.shortbarge.service.SysDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册--补充信息
 */
public class RegisterInfoAllActivity extends BaseActivity {

    /**
     * Maps the views under linContent to form keys. Filling the form from JSON and reading it back
     * as parameters both go through it.
     */
    private ViewHolder holder;
    private TextSpinner tscartype,tscarlength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_info_all);
        setBtnEvent();
        holder=new ViewHolder();
        // The holder must learn the views before the delayed fetch runs, because updateViewValue
        // writes into them.
        holder.initView((LinearLayout) findViewById(R.id.linContent));
        initSpinner();

        // The fetch is posted to run 50 ms later rather than inline, so it starts only after
        // onCreate has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setDriverInfo();
            }
        },50);
    }

    private void setDriverInfo(){
        new NetWorkService(this, Config.driverInfo, new HashMap<String, String>(), new WorkResultListener() {
            @Override
            public void success(JSONObject json) {
                try{
                    // Any failure while copying the JSON into the views is caught, and the fields
                    // keep their previous contents.
                    holder.updateViewValue(json);
                }catch (Exception e){}
            }
            @Override
            public void error(String message) {}
        }).work("请稍后...");
    }

    /**
     * Both spinners share one pixel width from R.dimen.spinner_w and a wrap-content height. Each
     * is set up only when its view exists in the layout. An exception stops the remaining setup
     * and is printed.
     */
    private void initSpinner(){
        try{
            tscartype=(TextSpinner)findViewById(R.id.tscartype);
            tscarlength=(TextSpinner)findViewById(R.id.tscarlength);

            // The car-type list is loaded first. The datas variable is then reused for the length
            // list below.
            JSONArray datas=dataManager.getAraay(SysDataManager.cartypes);
            int width=getResources().getDimensionPixelSize(R.dimen.spinner_w);
            int height=LinearLayout.LayoutParams.WRAP_CONTENT;
            //车辆类型
            if(tscartype!=null){
                tscartype.init(datas,null,null,width,height);
                tscartype.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click opens this spinner's dropdown through showDown.
                        showDown(tscartype);
                    }
                });
            }
            //车辆长度
            if(tscarlength!=null){
                datas=dataManager.getAraay(SysDataManager.carlengths);
                tscarlength.init(datas,null,null,width,height);
                tscarlength.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDown(tscarlength);
                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true for every input, so onSave always goes on to submit.
     */
    public boolean validateInfo(){
        holder.getEditViewText("sfzno");
        return true;
    }

    public void onSave(View view) {
        if(validateInfo()){
            // The parameters come from the form fields that the holder bound in onCreate.
            Map<String,String> params=holder.getFormParams();
            new NetWorkService(this, Config.submitDriverInfo, params, new WorkResultListener() {
                @Override
                public void success(JSONObject json) {
                    try{
                        // Success means a true result, as CLAuthActivity reads it, and only then does
                        // the screen close. A missing key throws and is printed, with no toast.
                        if(json.getBoolean("result")){
                            showToast("保存成功!");
                            finish();
                        }else{
                            showToast("保存失败!");
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void error(String message) {}
            }).work("正在保存...");
        }
    }
}
