package com.ht.shortbarge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ht.shortbarge.bean.User;
import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.WorkResultListener;
import com.ht.shortbarge.manager.UserManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: the backend stand-in on this machine (fresh store per test), no saved login,
 * and helpers that run the main looper while replies come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static {
		TestBackend.start();
	}

	@Before
	public void freshApp() throws Exception {
		TestBackend.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.prefName, 0).edit().clear().commit();
		UserManager.instance(RuntimeEnvironment.getApplication()).setUser(new User());
	}

	/** Runs the main looper (clock and background replies) until done, for at most ten seconds. */
	protected static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		if (!done.call()) {
			throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Runs the main looper and background replies for about a second, so what is under way settles. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	/** Waits until the latest toast is text. */
	protected static void waitToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until activity starts another screen, and returns its intent. */
	protected static Intent waitStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				if (next[0] == null)
					next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Logs the driver in the way LoginActivity does: the login reply goes to UserManager. */
	protected static UserManager login(String phone, String pass) throws Exception {
		final UserManager uManager = UserManager.instance(RuntimeEnvironment.getApplication());
		uManager.getUser().setPhone(phone);
		uManager.getUser().setPass(pass);
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginname", phone);
		params.put("password", pass);
		new NetWorkService(RuntimeEnvironment.getApplication(), Config.login, params, new WorkResultListener() {
			public void success(JSONObject json) {
				try {
					uManager.setUserJson(json);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}

			public void error(String message) {
				throw new AssertionError(message);
			}
		}).post();
		return uManager;
	}

	/** Starts the screen that intent names, as Android would. */
	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Answers the latest confirm dialog with its positive button. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks item i of the SelectDialog just shown. */
	protected static void choose(int i) {
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ListView) content.getChildAt(0)).performItemClick(null, i, i);
	}

	/** Presses a view, running its android:onClick or listener. */
	protected static void press(View view) {
		view.performClick();
	}

	/** Presses the first view of activity that shows text, e.g. a button bound by android:onClick. */
	protected static void press(Activity activity, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		press(found.get(0));
	}
}
