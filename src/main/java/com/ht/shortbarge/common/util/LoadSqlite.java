/*
 * Installs a prebuilt SQLite database by extracting the first entry of a zip stream into a fixed
 * databases path, but only when no file exists there yet.
 */
package com.ht.shortbarge.common.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class LoadSqlite {
	
	public static String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

	public static void loadSqlite(InputStream is) {
		File dbPath = new File("/data/data/com.btwl.bdoo/databases/");
		File dbFile = null;
		try {
			if (!dbPath.exists()) {
				dbPath.mkdirs();
			}
			dbFile = new File(
					"/data/data/com.btwl.bdoo/databases/bdoo.db");
			// An existing file is left alone, so once the database is in place later calls do
			// nothing.
			if (!dbFile.exists()) {
				dbFile.createNewFile();
				ZipInputStream zis = new ZipInputStream(is);
				// only the first entry of the archive is extracted
				if (zis.getNextEntry() != null) {
					FileOutputStream fos = new FileOutputStream(dbFile);
					byte[] buffer = new byte[1024];
					int num = 0;
					while ((num = zis.read(buffer)) != -1)
						fos.write(buffer, 0, num);
					fos.flush();
					zis.close();
					fos.close();
				} else {
					// An archive with no entries leaves no empty placeholder behind, so a later
					// call can try again.
					dbFile.delete();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Removes a partly written file after a read or write failure, so the next call
			// retries instead of finding the file and skipping the copy.
			dbFile.delete();
		} catch (Exception e) {
			Log.e("operation", e.getMessage());
		}
	}
}
