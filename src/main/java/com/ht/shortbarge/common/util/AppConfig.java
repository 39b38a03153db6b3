/*
 * Seeds a shared-preferences file from a bundled raw resource, and reads and writes single string
 * values in named preference files.
 */
package com.ht.shortbarge.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppConfig {

	/**
	 * Copies the raw resource byte for byte into the app's shared_prefs/<name>.xml only when that
	 * file is absent, so an existing file and its saved values are never overwritten. It returns
	 * false when it has just written the file and true when the file was already there.
	 */
	public static boolean writeInitFile(Context context, String name,  int rawRes) throws IOException {
		File parentFile = context.getFilesDir().getParentFile();
		// getFilesDir() is <app data dir>/files, so its parent is the app data directory that
		// holds shared_prefs.
		File initFile=new File(parentFile.getPath()+ File.separator + "shared_prefs"+ File.separator + name + ".xml");
		if (!initFile.exists()) {
			initFile.getParentFile().mkdirs();
			initFile.createNewFile();
			InputStream stream = context.getResources().openRawResource(rawRes);
			FileOutputStream f = new FileOutputStream(initFile);
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = stream.read(buffer)) != -1) {
				f.write(buffer, 0, length);
			}
			f.close();
			stream.close();
			return false;
		}else{
			return true;
		}
			
	}

	public static boolean modifyPreference(Context context, String fileName, String key, String value) {
		SharedPreferences config = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = config.edit();
		editor.putString(key, value);
		// commit() writes synchronously, but its result is not checked, so this method returns
		// true in every case.
		editor.commit();
		return true;
	}

	public static String getPreference(Context context, String fileName,	String key) {
		SharedPreferences config = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		// A missing key, or a preference file that does not exist yet, yields the empty string
		// rather than null.
		return config.getString(key, "");
	}

}
