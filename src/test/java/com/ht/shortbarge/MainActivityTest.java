/*
 * Checks MainActivity's tab switching, back key, location permission request and settings link,
 * plus its JPush notification handling and version check. assertTab reads the expected highlight
 * from the TABS table. push delivers a notification broadcast at a chosen local hour by shifting
 * the default time zone. The tests also change TestBackend's store between steps, adding orders or
 * raising the published version.
 */
package com.ht.shortbarge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ht.shortbarge.bean.User;
import com.ht.shortbarge.fragments.Main_me_Fragment;
import com.ht.shortbarge.fragments.Main_peisong_Fragment;
import com.ht.shortbarge.fragments.Main_qdan_Fragment;
import com.ht.shortbarge.fragments.Main_task_Fragment;
import com.ht.shortbarge.manager.UserManager;
import com.ht.shortbarge.service.ShortbargeBroadcast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, the push notifications that reach it, and the update check. */
public class MainActivityTest extends AppTest {
	/**
	 * Each row holds a tab container id, its plain icon and its highlighted icon; assertTab uses
	 * column 2 for the selected tab and column 1 for the others.
	 */
	static final int[][] TABS = { { R.id.linQd, R.mipmap.img_qd_1, R.mipmap.img_qd_2 },
			{ R.id.linMap, R.mipmap.img_task_1, R.mipmap.img_task_2 },
			{ R.id.linFJQd, R.mipmap.img_order_1, R.mipmap.img_order_2 },
			{ R.id.linOrder, R.mipmap.img_me_1, R.mipmap.img_me_2 } };

	/** The fragment shown in frameContent is of type shown, and only tab's title and icon are highlighted. */
	static void assertTab(MainActivity main, int tab, Class<?> shown) {
		// Running queued main-thread work first applies pending fragment transactions, so
		// visibility reflects the last press.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			assertEquals(f.getClass() == shown, f.isVisible());
		for (int[] t : TABS) {
			View lin = main.findViewById(t[0]);
			assertEquals(ContextCompat.getColor(main, t[0] == tab ? R.color.login_lanse : R.color.hint_text_color),
					((TextView) lin.findViewWithTag("title")).getCurrentTextColor());
			assertEquals(t[0] == tab ? t[2] : t[1],
					shadowOf(((ImageView) lin.findViewWithTag("img")).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void tabsBackPermissionAndSettings() throws Exception {
		login("13800000001", "123456");
		MainActivity main = open(MainActivity.class);
		assertTab(main, R.id.linQd, Main_qdan_Fragment.class);
		Class<?>[] shown = { Main_qdan_Fragment.class, Main_task_Fragment.class, Main_peisong_Fragment.class,
				Main_me_Fragment.class };
		// Pressing in the order 1, 2, 3, 0 ends on the first tab, so returning to the starting tab
		// is checked too.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			press(main.findViewById(TABS[i][0]));
			assertTab(main, TABS[i][0], shown[i]);
		}

		// A single back press only warns with a toast; the screen keeps running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertEquals(1, asked.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION }, asked.requestedPermissions);
		// The outcome of the permission grant is kept in a private field, which is read here by
		// reflection.
		Field flag = MainActivity.class.getDeclaredField("flag");
		flag.setAccessible(true);
		int ok = PackageManager.PERMISSION_GRANTED, no = PackageManager.PERMISSION_DENIED;
		main.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] { ok, ok });
		assertTrue(flag.getBoolean(main));
		// One denial out of the two permissions is enough to clear the flag.
		main.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] { ok, no });
		assertFalse(flag.getBoolean(main));

		press(main, "设置");
		assertEquals(UserInfoActivity.class.getName(), waitStarted(main).getComponent().getClassName());
		// Opening settings also leaves a static reference to this MainActivity in
		// UserInfoActivity.
		assertEquals(main, UserInfoActivity.activity);
	}

	/** The push service's broadcast of action reaches the app at hour o'clock (phone's time zone). */
	static void push(String action, int hour) {
		// currentTimeMillis / 3600000 % 24 is the current UTC hour, and offset ≡ hour − UTC hour
		// (mod 24), folded into −12..+11; adding 36 keeps the left operand positive. Example: hour
		// 23 at UTC 05 gives (23 − 5 + 36) % 24 − 12 = 54 % 24 − 12 = −6, and 05 UTC in GMT−6 is
		// 23.
		int offset = (int) ((hour - System.currentTimeMillis() / 3600000 % 24 + 36) % 24 - 12);
		TimeZone zone = TimeZone.getDefault();
		// The format yields zone ids such as GMT-6 or GMT+0.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
		try {
			Intent intent = new Intent(action).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
			RuntimeEnvironment.getApplication().sendBroadcast(intent);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Restored in finally, so later code and other tests in the same JVM see the old
			// default even if the broadcast throws.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void notificationStyleReloadAndOpen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		login("13800000001", "123456");
		MainActivity main = open(MainActivity.class);
		final ListView list = (ListView) main.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter().getCount() == 5);
		press(main.findViewById(R.id.linMap));
		// The store held seven orders, so the copy lands at index 7; giving it id 101 makes it an
		// order the list has not shown yet.
		List<Map<String, Object>> orders = (List<Map<String, Object>>) TestBackend.server().store().get("orders");
		orders.add(new LinkedHashMap<String, Object>(orders.get(0)));
		orders.get(7).put("id", 101);

		// At 23:00 the push builder is left on vibration only; at 07:00 it uses all defaults:
		// sound, vibration and lights.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 23);
		assertEquals(Notification.DEFAULT_VIBRATE, JPushInterface.getDefaultPushNotificationBuilder().notificationDefaults);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 7);
		assertEquals(Notification.DEFAULT_ALL, JPushInterface.getDefaultPushNotificationBuilder().notificationDefaults);
		// The two received notifications come with two location broadcasts in all.
		assertEquals(2, shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> ShortbargeBroadcast.ACTION_SENDLOCATION.equals(i.getAction())).count());
		// The new order appears after the pushes, taking the list from five rows to six. The grab
		// tab is back in front even though the task tab was pressed last.
		waitUntil(() -> list.getAdapter().getCount() == 6);
		assertTab(main, R.id.linQd, Main_qdan_Fragment.class);

		// Drains the screens started so far, so the next entry can only come from the opened
		// notification.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, 12);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getBooleanExtra("qdan", false));
		// With an empty User, opening a notification starts no screen.
		UserManager.instance(app).setUser(new User());
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, 12);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void silentAtStartCurrentOrNewerFromSettings() throws Exception {
		login("13800000001", "123456");
		MainActivity main = open(MainActivity.class);
		final ListView list = (ListView) main.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter().getCount() == 5);
		// The version check's reply arrives on its own; the pause lets it land before queued
		// main-thread work runs.
		Thread.sleep(300); // the version reply too
		shadowOf(Looper.getMainLooper()).idle();
		// When the version is current, the check at start shows neither a dialog nor a toast.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
		while (shadowOf(main).getNextStartedActivity() != null)
			; // the permission request

		UserInfoActivity info = open(UserInfoActivity.class);
		press(info.findViewById(R.id.txtVersion));
		assertEquals("正在检查更新...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		waitToast("已是最新版本");

		// With version 1.1 published, the next check offers an update that names it.
		TestBackend.server().store().put("version", "1.1");
		press(info.findViewById(R.id.txtVersion));
		// ProgressDialog extends AlertDialog, so this waits until the latest alert dialog is no
		// longer the check's progress dialog.
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("1.1"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = waitStarted(info);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file sits in the cache dir under the URI's last path segment, and it must
		// match the served apk byte for byte.
		File apk = new File(info.getCacheDir(), install.getData().getLastPathSegment());
		assertArrayEquals(Files.readAllBytes(new File("stubs/app_driver_android.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}
}
