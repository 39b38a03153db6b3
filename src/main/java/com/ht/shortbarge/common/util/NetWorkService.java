/*
 * Every call builds its request in request(), which first may trigger location reporting for the
 * url and passes params to UserManager. parse then turns any response into a JSONObject or an
 * error string, and deliver picks success or error by that type. The network check happens before
 * any request. The asynchronous paths can show a progress dialog, which finish closes on the main
 * thread before delivering.
 */
package com.ht.shortbarge.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.dialog.CustomProgressDialog;
import com.ht.shortbarge.manager.NeedSendLoactionMananger;
import com.ht.shortbarge.manager.UserManager;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST 表单(或上传文件)到 url, 带上登陆认证参数; 回复按 JSON 解析后交给 listener(可为 null)。
 * work/uploadFiles 在后台请求, 结果回到主线程; post 在调用线程上同步请求。
 */
public class NetWorkService {
	/**
	 * One client is shared by all instances, with a 15 s connect timeout and a 60 s read timeout.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
	private Context context;
	private String url;
	private Map<String, String> params;
	private WorkResultListener listener;
	/**
	 * Bound to the main looper, so finish runs callbacks on the UI thread even when the OkHttp
	 * callback runs on a worker thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public NetWorkService(Context context, String url, Map<String, String> params, WorkResultListener listener) {
		this.context = context;
		this.url = url;
		this.params = params;
		this.listener = listener;
	}

	public void work() {
		send(false, null);
	}

	/**
	 * 请求期间显示 message 等待框
	 */
	public void work(String message) {
		send(false, message);
	}

	/**
	 * 值为已有文件路径的参数作为文件上传, 其余作为表单字段
	 */
	public void uploadFiles(String message) {
		send(true, message);
	}

	/**
	 * 在调用线程上同步请求
	 */
	public void post() {
		Object result;
		if (!NetUtil.isNetworkAvailable(context)) {
			result = "网络不可用";
		} else {
			try {
				result = parse(client.newCall(request(false)).execute());
			} catch (Exception e) {
				e.printStackTrace();
				result = "连接服务器失败";
			}
		}
		// Unlike work, the listener runs here on the calling thread.
		deliver(result);
	}

	private void send(boolean files, String message) {
		if (!NetUtil.isNetworkAvailable(context)) {
			// Even the no-network result goes through the handler, so the listener runs later, not
			// inside this call.
			finish("网络不可用", null);
			return;
		}
		Request request = request(files);
		// A null message means no dialog; otherwise the dialog is shown before the call is queued.
		final CustomProgressDialog dialog = message == null ? null : new CustomProgressDialog(context, message);
		if (dialog != null) {
			dialog.show();
		}
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				finish("连接服务器失败", dialog);
			}

			@Override
			public void onResponse(Call call, Response response) {
				finish(parse(response), dialog);
			}
		});
	}

	private Request request(boolean files) {
		// 上报位置的请求本身不再触发上报
		if (!url.equals(Config.sendLocation)) {
			NeedSendLoactionMananger.sendLoaction(url);
		}
		// The map is handed over before the body is built, so anything UserManager puts into
		// params is sent with the request.
		UserManager.instance(null).setLoginCheckParams(params);
		RequestBody body;
		if (files) {
			MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Null values are left out of the request in both body types.
				if (e.getValue() == null) {
					continue;
				}
				File file = new File(e.getValue());
				// A value is uploaded as a file only if it is an absolute path to an existing
				// regular file. "/sdcard/a.jpg" on disk is uploaded; "a.jpg" is sent as text.
				if (file.isAbsolute() && file.isFile()) {
					builder.addFormDataPart(e.getKey(), file.getName(),
							RequestBody.create(MediaType.parse("application/octet-stream"), file));
				} else {
					builder.addFormDataPart(e.getKey(), e.getValue());
				}
			}
			body = builder.build();
		} else {
			FormBody.Builder builder = new FormBody.Builder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() != null) {
					builder.add(e.getKey(), e.getValue());
				}
			}
			body = builder.build();
		}
		return new Request.Builder().url(url).post(body).build();
	}

	/**
	 * @return 回复的 JSONObject, 或出错提示(String)
	 */
	private static Object parse(Response response) {
		try {
			// A non-2xx status gives the same message as a connection failure.
			if (!response.isSuccessful()) {
				return "连接服务器失败";
			}
			return new JSONObject(response.body().string());
		} catch (IOException e) {
			return "连接服务器失败";
		} catch (JSONException e) {
			return "服务器返回数据错误";
		} finally {
			// Runs on every path, including after body().string(), so the response is always
			// closed.
			response.close();
		}
	}

	/** 主线程上关闭等待框并回调 */
	private void finish(final Object result, final CustomProgressDialog dialog) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checks isShowing so a dialog that was already closed is not dismissed again.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				deliver(result);
			}
		});
	}

	private void deliver(Object result) {
		if (listener == null) {
			return;
		}
		if (result instanceof JSONObject) {
			listener.success((JSONObject) result);
		} else {
			// Every non-JSONObject result built in this class is a String message.
			listener.error((String) result);
		}
	}
}
