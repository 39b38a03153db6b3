/*
 * Form for a new leave request. The start date defaults to today, and the end date is derived from
 * it through DateUtil with an offset argument of 2. Tapping either date opens a picker bounded by
 * the other date. onSave collects every field registered with the ViewHolder from linContent and
 * posts them to Config.createLeave; on success the screen closes and QingJiaActivity reloads its
 * list.
 */
package com.ht.shortbarge;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ht.shortbarge.adapter.ViewHolder;
import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.DateUtil;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.WorkResultListener;

import java.util.Map;

import org.json.JSONObject;

public class QingjiaAddActivity extends BaseActivity implements View.OnClickListener
{

    private EditText edtDescrip;
    private TextView txtStartDate;
    private TextView txtEndDate;
    private ViewHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qingjia_add);
        setBtnEvent();
        init();
    }

    private void init()
    {
        holder = new ViewHolder();
        // The ViewHolder scans linContent here so that getFormParams at 895 can later read the
        // field values from it.
        holder.initView((LinearLayout) findViewById(R.id.linContent));
        txtStartDate = (TextView) findViewById(R.id.txtStartDate);
        txtEndDate = (TextView) findViewById(R.id.txtEndDate);
        edtDescrip = (EditText) findViewById(R.id.edtDescrip);
        txtStartDate.setText(DateUtil.getCurDate());
        // The end date is computed from the start label's text right after it is set, so both
        // labels begin as dash-formatted dates.
        txtEndDate.setText(DateUtil.getSpecifiedMonthAfter(txtStartDate.getText().toString(), 2));
        
        txtStartDate.setOnClickListener(this);
        txtEndDate.setOnClickListener(this);
    }

    private boolean validateInfo()
    {
        return true;
    }

    public void onSave(View view)
    {
        if (validateInfo())
        {
            Map<String, String> params = holder.getFormParams();
            new NetWorkService(QingjiaAddActivity.this, Config.createLeave, params, new WorkResultListener()
            {

                @Override
                public void success(JSONObject json)
                {
                    try
                    {
                        if (json.getBoolean("result"))
                        {
                            showToast("保存成功!");
                            // finishActivity(1) closes any activity this one started with request
                            // code 1. No result is set, so the caller receives RESULT_CANCELED.
                            finishActivity(1);
                            finish();
                        }
                        else
                        {
                            showToast("保存失败!");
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
            }).work("正在保存...");
        }
    }

    @Override
    public void onClick(View v)
    {
        // Both date labels share this listener; other clicks are ignored.
        if (v == txtStartDate || v == txtEndDate)
        {
            selectDate((TextView)v);
        }
    }

    private void selectDate(final TextView v)
    {
        String date;
        // A label holding a dash is taken as a date and opens the picker on it; otherwise the
        // picker opens on today.
        if (v.getText().toString().contains("-"))
            date = v.getText().toString();
        else
            date = DateUtil.getCurDate();
        String mindate = "";
        String maxdate = "";
        // The start picker is capped by the end label, and the end picker is floored by the start
        // label. The bound is passed as an empty string when the other label holds no dash.
        if (v.getId() == R.id.txtStartDate)
        {
            maxdate = ((TextView) findViewById(R.id.txtEndDate)).getText().toString();
            if (!maxdate.contains("-"))
                maxdate = "";
        }
        else if (v.getId() == R.id.txtEndDate)
        {
            mindate = ((TextView) findViewById(R.id.txtStartDate)).getText().toString();
            if (!mindate.contains("-"))
                mindate = "";
        }
        showDate(new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // DatePicker months are zero-based, hence the +1. Month 0 and day 5 become "01"
                // and "05", giving text of the form yyyy-01-05 that the dash checks above
                // recognise.
                v.setText(year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth));
            }
        }, date, mindate, maxdate);
    }
}
