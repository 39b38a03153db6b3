/*
 * Builds an AlertDialog with either year, month and day wheels or a single hour wheel, chosen by
 * txtDate.isDate. Each wheel is preset from fixed character positions in txtDate.getDate. A wheel
 * index is an offset from that wheel's minimum. Changing year or month rebuilds the day adapter so
 * its length fits the month. On confirm, only the chosen part is spliced back into the original
 * string. setTxtDate must be called before the dialog is created.
 */
package com.ht.shortbarge.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;

import com.ht.shortbarge.UI.dateview.DateView;
import com.ht.shortbarge.UI.dateview.OnWheelChangedListener;
import com.ht.shortbarge.UI.dateview.WheelAdapter;
import com.ht.shortbarge.UI.dateview.WheelView;

import java.util.Calendar;

/**
 * 用滚轮选择DateView的日期（yyyy-MM-dd）或小时（HH），选中后写回DateView的date与文字
 */
public class DateFragment extends DialogFragment {

	private static final int MIN_YEAR = 1970;

	private DateView txtDate;
	private WheelView year, month, day, hour;

	public void setTxtDate(DateView txtDate) {
		this.txtDate = txtDate;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The string needs yyyy-MM-dd at positions 0 to 9, and in hour mode two hour digits at
		// positions 11 and 12.
		final String date = txtDate.getDate();
		final boolean isDate = txtDate.isDate();
		LinearLayout lin = new LinearLayout(getActivity());
		if (isDate) {
			year = wheel(lin, MIN_YEAR, 2100, Integer.parseInt(date.substring(0, 4)));
			month = wheel(lin, 1, 12, Integer.parseInt(date.substring(5, 7)));
			// The day wheel must exist before updateDays reads it. Its index is set after the
			// month-length adapter is in place, so it is clamped to that month.
			day = wheel(lin, 1, 31, 1);
			updateDays();
			day.setCurrentItem(Integer.parseInt(date.substring(8, 10)) - 1);
			OnWheelChangedListener listener = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateDays();
				}
			};
			// Listeners are added only after every wheel exists, so the setCurrentItem calls
			// during setup cannot call updateDays while day is still null.
			year.addChangingListener(listener);
			month.addChangingListener(listener);
		} else {
			hour = wheel(lin, 0, 23, Integer.parseInt(date.substring(11, 13)));
		}
		return new AlertDialog.Builder(getActivity()).setTitle(isDate ? "选择日期" : "选择时间").setView(lin)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value;
						if (isDate) {
							// Maps indices back to values: year index 5 is 1975, and month and day
							// index 0 are 1.
							value = String.format("%04d-%02d-%02d", MIN_YEAR + year.getCurrentItem(), month.getCurrentItem() + 1, day.getCurrentItem() + 1);
							// substring(10) keeps whatever followed the day, such as a time part.
							txtDate.setDate(value + date.substring(10));
						} else {
							value = String.format("%02d", hour.getCurrentItem());
							// Replaces only characters 11 and 12, the hour, and keeps the rest.
							txtDate.setDate(date.substring(0, 11) + value + date.substring(13));
						}
						// The view's text shows only the chosen part, while the full string is
						// stored with setDate.
						txtDate.setText(value);
					}
				}).setNegativeButton("取消", null).create();
	}

	private WheelView wheel(LinearLayout parent, int min, int max, int value) {
		WheelView wheel = new WheelView(getActivity());
		wheel.setAdapter(new NumericAdapter(min, max));
		wheel.setCurrentItem(value - min);
		parent.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		// The month index is 0-based like Calendar.MONTH. Day 1 keeps today's day of month from
		// carrying the calendar into the next month.
		c.set(MIN_YEAR + year.getCurrentItem(), month.getCurrentItem(), 1);
		// Replacing the adapter re-clamps the day, so the 31st becomes the 30th when a 30-day
		// month is chosen.
		day.setAdapter(new NumericAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	private static class NumericAdapter implements WheelAdapter {
		private int min, max;

		NumericAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public int getItemsCount() {
			// The count is inclusive: 1 to 12 gives 12 items.
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			// Zero-padded to at least two digits; four-digit years print unchanged.
			return String.format("%02d", min + index);
		}

		@Override
		public int getMaximumLength() {
			// The digit count of max sets the wheel width.
			return String.valueOf(max).length();
		}
	}
}
