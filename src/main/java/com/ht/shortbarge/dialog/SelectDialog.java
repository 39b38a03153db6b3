/*
 * A dialog wrapping a white ListView of names, pinned to the bottom of the window at full width. A
 * row click is passed to the listener, and then the dialog closes. textSize is read each time a
 * row is bound, so setTextSize called before show applies to every row.
 */
package com.ht.shortbarge.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * 底部弹出的选择列表，点击一项后回调并关闭
 */
public class SelectDialog extends Dialog implements AdapterView.OnItemClickListener {

	public interface SelectDialogListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private SelectDialogListener mListener;
	private List<String> mNames;
	private float textSize = 18;

	public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
		super(activity, theme);
		mListener = listener;
		mNames = names;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(getContext());
		list.setBackgroundColor(Color.WHITE);
		// simple_list_item_1 inflates a bare TextView, which makes the cast in getView valid.
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, mNames) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView txt = (TextView) super.getView(position, convertView, parent);
				txt.setTextSize(textSize);
				txt.setTextColor(0xff333333);
				txt.setGravity(Gravity.CENTER);
				return txt;
			}
		});
		list.setOnItemClickListener(this);
		setContentView(list);
		// Gravity and size are set on the window after the content view is in place.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A tap outside cancels the dialog without calling the listener.
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener must be non-null. It runs before the dialog is dismissed.
		mListener.onItemClick(parent, view, position, id);
		dismiss();
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
}
