/*
 * Exercises LoginActivity's login button: its field checks in order, a rejected login and then an
 * accepted one, and what ends up in the sbarconfig preferences. It also follows the user-agreement
 * link and fetches that URL over the network to check the backend serves the page.
 */
package com.ht.shortbarge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ht.shortbarge.common.system.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	@Test
	public void loginChecksFieldsAndSavesTheDriver() throws Exception {
		LoginActivity screen = open(LoginActivity.class);
		press(screen, "登录");
		assertEquals("请填写登陆名", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.edtLoginUser)).setText("13800000001");
		press(screen, "登录");
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
		EditText pass = (EditText) screen.findViewById(R.id.edtPass);
		pass.setText("654321");
		press(screen, "登录");
		// The wait dialog closing marks the rejected reply as handled; only then can the absence
		// of a started screen be asserted.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("手机号或者密码不对!", ShadowToast.getTextOfLatestToast());
		pass.setText("123456");
		press(screen, "登录");
		assertEquals(MainActivity.class.getName(), waitStarted(screen).getComponent().getClassName());
		// The accepted login is kept as the keys phone and pass in sbarconfig.
		SharedPreferences prefs = screen.getSharedPreferences("sbarconfig", 0);
		assertEquals("13800000001", prefs.getString("phone", null));
		assertEquals("123456", prefs.getString("pass", null));
	}

	@Test
	public void userAgreementShowsTheBackendsPage() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		press(login, "用户协议");
		UseFileActivity page = open(UseFileActivity.class, waitStarted(login));
		assertEquals("用户协议", ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(Config.userprotoco, url);
		// This is a real HTTP request to the same URL, so the test needs the backend to be
		// reachable.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		// The \A delimiter matches only at the start of input, so next() returns the whole body as
		// one token.
		assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("<h3>用户协议</h3>"));
	}
}
