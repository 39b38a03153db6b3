/*
 * Shows a time choice as an AlertDialog holding two NumberPickers in a centred row. showTimePicker
 * makes the hour labels 00 to 23 and finds where the starting minute sits among the given labels.
 * picker builds each column and adds it to the row. 确定 passes both column positions to the
 * listener with a null view.
 */
package com.ht.shortbarge.dialog;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * 时间选择：小时列与只含给定分钟值的分钟列；回调的minute是所选分钟值的下标
 */
public class TimePickerHelp {

	public void showTimePicker(Context context, final TimePickerDialog.OnTimeSetListener listener, int hour, int minute, String[] minutes) {
		LinearLayout lin = new LinearLayout(context);
		lin.setGravity(Gravity.CENTER);
		String[] hours = new String[24];
		for (int i = 0; i < hours.length; i++) {
			hours[i] = String.format("%02d", i);
		}
		int index = 0;
		// With no matching label the start stays 0, and with repeated labels the last match wins;
		// for example, labels 00,30 and minute 30 give 1. A non-numeric label throws.
		for (int i = 0; i < minutes.length; i++) {
			if (Integer.parseInt(minutes[i]) == minute)
				index = i;
		}
		final NumberPicker hourPicker = picker(lin, hours, hour);
		final NumberPicker minutePicker = picker(lin, minutes, index);
		new AlertDialog.Builder(context).setTitle("选择时间").setView(lin)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onTimeSet(null, hourPicker.getValue(), minutePicker.getValue());
					}
				}).setNegativeButton("取消", null).show();
	}

	private NumberPicker picker(LinearLayout parent, String[] values, int value) {
		NumberPicker picker = new NumberPicker(parent.getContext());
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		picker.setValue(value);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		parent.addView(picker);
		return picker;
	}
}
