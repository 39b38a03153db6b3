/*
 * Lets the user pick a start and end date and hour and submits them as one free-time entry. init
 * fills the four text views with defaults and routes their clicks through onClick to selectDate or
 * selectTime. Those open the inherited picker dialogs and write the picked value back into the
 * same view. onSave sends the values gathered by holder to Config.createFreeTime and closes the
 * screen when the server reports success, so the list screen that started it can refresh.
 */
package com.ht.shortbarge;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ht.shortbarge.adapter.ViewHolder;
import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.DateUtil;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.WorkResultListener;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

public class FreTimeActivity extends BaseActivity implements View.OnClickListener{

	private TextView txtStartDate;
	private TextView txtStartHour;
	private TextView txtEndDate;
	private TextView txtEndHour;
	
	private ViewHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fre_time);
		setBtnEvent();
		init();
	}


	private void init(){
		holder = new ViewHolder();
		// holder collects the form fields under linContent, and onSave reads its request
		// parameters from it, so it must be set up before any save.
		holder.initView((LinearLayout)findViewById(R.id.linContent));
		
		
		txtStartDate = (TextView)findViewById(R.id.txtStartDate);
		txtStartHour = (TextView)findViewById(R.id.txtStartHour);
		txtEndDate = (TextView)findViewById(R.id.txtEndDate);
		txtEndHour = (TextView)findViewById(R.id.txtEndHour);
		txtStartDate.setText(DateUtil.getCurDate());
		// The end date is derived from the start text just written, so the start date must be set
		// first; DateUtil.getSpecifiedMonthAfter receives that text and 2.
		txtEndDate.setText(DateUtil.getSpecifiedMonthAfter(txtStartDate.getText().toString(), 2));
		Calendar mCalendar = Calendar.getInstance();
		// Both hours start at the current hour with minutes 00 and no padding, so hour 9 gives
		// "9:00". selectTime relies on this "H:MM" shape when it splits on the colon.
		txtStartHour.setText(mCalendar.get(Calendar.HOUR_OF_DAY)+":00");
		txtEndHour.setText(mCalendar.get(Calendar.HOUR_OF_DAY)+":00");
		txtStartDate.setOnClickListener(this);
		txtStartHour.setOnClickListener(this);
		txtEndDate.setOnClickListener(this);
		txtEndHour.setOnClickListener(this);
	}
	
	private boolean validateInfo(){
		return true;
	}
	
	public void onSave(View view){
		if(!validateInfo()){
			return;
		}
		Map<String,String> params = holder.getFormParams();
		NetWorkService work  = new NetWorkService(this,Config.createFreeTime,params,new WorkResultListener() {
			
			@Override
			public void success(JSONObject json) {
				try{
					if(json.getBoolean("result")){
						showToast("保存成功!");
						// finishActivity(1) ends any activity this one started with request code
						// 1, and finish() then closes this screen and returns to its caller.
						finishActivity(1);
						finish();
					}else{
						showToast("保存失败!");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void error(String message) {
				
			}
		});
		work.work("正在保存...");
	}


	@Override
	public void onClick(View v) {
		if(v==txtStartDate || v == txtEndDate){
			selectDate((TextView)v);
		}else if(v==txtStartHour || v==txtEndHour){
			selectTime((TextView)v);
		}
	}
	
	
	private void selectDate(final TextView v){
		String date = "";
		// Text without a '-' is not treated as a picked date, so the dialog opens on today
		// instead.
		if(v.getText().toString().contains("-")){
			date = v.getText().toString();
		}else {
			date = DateUtil.getCurDate();
		}
		String mindate = "";
		String maxdate = "";
		// Each date bounds the other: editing the start caps it at the end date, and editing the
		// end floors it at the start date. A bound is left empty when the other field holds no '-'
		// date.
		if(v.getId() ==R.id.txtStartDate){
			maxdate=((TextView)findViewById(R.id.txtEndDate)).getText().toString();
			if(!maxdate.contains("-"))
				maxdate="";
		}else if(v.getId()==R.id.txtEndDate){
			mindate=((TextView)findViewById(R.id.txtStartDate)).getText().toString();
			if(!mindate.contains("-"))
				mindate="";
		}
		showDate(new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// DatePicker months are 0-based, hence month+1; month 8 and day 7 are written as
				// "-09-07", zero-padded.
				v.setText(year+"-"+String.format("%02d", month+1)+"-"+String.format("%02d", dayOfMonth));
			}
		}, date, mindate, maxdate);
	}
	
	
	private void selectTime(final TextView v){
		
		String[] strs=v.getText().toString().split(":");
		// Both parts must parse as integers, otherwise Integer.parseInt throws and no dialog
		// opens.
		int houre = Integer.parseInt(strs[0]);
		int minite =  Integer.parseInt(strs[1]);
		// the minute picker shows only "00" and "30", so the picked value is an index
		showTime(new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Multiplying by 30 turns the index back into minutes: hour 9 with index 1 writes
				// "09:30", now zero-padded.
				v.setText(String.format("%02d", hourOfDay)+":"+String.format("%02d", minute*30));
			}
		}, houre, minite,new String[]{"00","30"});
	}

}
