/*
 * A ProgressDialog whose message is fixed when it is built; NetWorkService shows and dismisses it.
 */
package com.ht.shortbarge.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带提示文字的等待对话框
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
	}
}
