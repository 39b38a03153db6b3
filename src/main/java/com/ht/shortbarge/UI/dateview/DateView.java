/*
 * Shows part of a time string and opens a DateFragment dialog when tapped; init sets up both and
 * keeps the full string in date.
 */
package com.ht.shortbarge.UI.dateview;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ht.shortbarge.dialog.DateFragment;

public class DateView extends TextView {

	private String		 date;
	private DateFragment popup;
	private boolean		 isDate;
	
	public DateView(Context context) {
		super(context);
	}
    
    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * The click handler casts the context to FragmentActivity, so the view must live in one. The
     * text is characters 0–9 of time when isDate, else characters 11–12; a shorter time makes
     * substring throw.
     */
    public void init(String time,boolean isDate){
    	this.date=time;
    	this.isDate=isDate;
    	popup=new DateFragment();
    	popup.setTxtDate(this);
    	this.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				popup.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "dddd");
			}
    		
    	});
    	this.setText(isDate?time.substring(0,10):time.substring(11,13));
    }
	public String getDate(){
		return date;
	}
	public boolean isDate(){
		return isDate;
	}
	public void setDate(String date){
		this.date=date;
	}
}
