/*
 * Reads this package's versionName, giving an empty string if the lookup fails, and dials numbers
 * directly.
 */
package com.ht.shortbarge.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class SysUtil {

	/**
	 * 清单里的 versionName
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 拨打电话
	 */
	public static void callphone(Context context, String phone) {
		// ACTION_CALL places the call without the dialer's confirmation and needs the CALL_PHONE
		// permission.
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
	}
}
