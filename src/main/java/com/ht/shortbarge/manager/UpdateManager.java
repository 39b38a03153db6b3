/*
 * Checks a server for a newer app version, offers it, downloads the package into the cache
 * directory and opens it with the system installer. The check reply goes through isNewer and
 * showNoticeDialog. 下载 starts downloadApk, which streams on a new thread and posts the outcome
 * back to installApk or to a failure toast. The cancelled field is set by the progress dialog's
 * button and read by the download loop between reads.
 */
package com.ht.shortbarge.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.SysUtil;
import com.ht.shortbarge.common.util.WorkResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 版本更新：向Config.checkVersion询问最新版本（字段version），比本机versionName新时提示下载，
 * 下载apk后打开安装
 */
public class UpdateManager {

	private Context mContext;
	private String apkUrl = Config.downApk;
	private boolean cancelled;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	/**
	 * message不为null时检查期间显示它，并提示已是最新版本；为null时只在有新版本时提示
	 */
	public void checkUpdateInfo(final String message) {
		NetWorkService work = new NetWorkService(mContext, Config.checkVersion, new HashMap<String, String>(), new WorkResultListener() {
			@Override
			public void success(JSONObject json) {
				String version = json.optString("version");
				if (isNewer(version, String.valueOf(SysUtil.getVersion(mContext)))) {
					showNoticeDialog(version);
				} else if (message != null) {
					Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void error(String error) {
				if (message != null)
					Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_SHORT).show();
			}
		});
		if (message == null)
			work.work();
		else
			work.work(message);
	}

	/**
	 * 按点分的数字逐段比较，如 1.10 比 1.9 新
	 */
	private static boolean isNewer(String server, String local) {
		// split takes a regex, hence the escaped dot. When one list is shorter its missing parts
		// read as 0, so 2.0 against 2 is not newer.
		String[] s = server.split("\\."), l = local.split("\\.");
		for (int i = 0; i < Math.max(s.length, l.length); i++) {
			int a = part(s, i), b = part(l, i);
			if (a != b)
				return a > b;
		}
		return false;
	}

	/**
	 * An index past the end and a non-numeric part such as 2b both give 0.
	 */
	private static int part(String[] parts, int i) {
		try {
			return Integer.parseInt(parts[i].trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private void showNoticeDialog(String version) {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新").setMessage("发现新版本" + version + "，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void downloadApk() {
		final ProgressDialog progress = new ProgressDialog(mContext);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMessage("正在下载新版本...");
		// The back key cannot close the dialog, so 取消 is the only way to stop, and it takes effect
		// at the next read.
		progress.setCancelable(false);
		progress.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelled = true;
			}
		});
		progress.show();
		// Made on the calling thread's looper, so posts from the download thread run there, where
		// the dialog and toasts can be touched.
		final Handler handler = new Handler();
		// The file is named after the URL's last path segment, or after the whole URL when it has
		// no slash.
		final File file = new File(mContext.getCacheDir(), apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// A server that sends no length gives -1, so the bar stays still; otherwise
					// 4096 of 8192 bytes, for example, sets 50.
					long length = conn.getContentLength(), count = 0;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int n;
					while (!cancelled && (n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						count += n;
						if (length > 0)
							progress.setProgress((int) (count * 100 / length));
					}
					out.close();
					in.close();
					// A cancelled download counts as not done, and the check below then skips the
					// failure toast.
					ok = !cancelled;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean done = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						if (done)
							installApk(file);
						else if (!cancelled)
							Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// getUriForFile needs a FileProvider declared under this authority whose paths cover the
		// cache directory, or it throws.
		intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file),
				"application/vnd.android.package-archive");
		// New-task lets a non-Activity context start the installer, and the read grant lets the
		// installer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mContext.startActivity(intent);
	}
}
