package com.ht.shortbarge.adapter;

import android.view.View;

import org.json.JSONObject;

/**
 *格式化数据
 */

public interface FormatListener {

	/**
	 * @param view current row
	 * @param datas JSONObject for current row
	 * @throws Exception
	 *             
	 */
	void Format(View view, JSONObject datas) throws Exception;
}
