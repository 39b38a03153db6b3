/*
 * Receives the parsed JSON reply on success, or a message text on failure.
 */
package com.ht.shortbarge.common.util;

import org.json.JSONObject;

/**
 * NetWorkService 的结果回调
 */
public interface WorkResultListener {
	public void success(JSONObject json);

	public void error(String message);
}
