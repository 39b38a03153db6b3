/*
 * Drives the launcher screen through its saved-login cases and checks which screen it starts next.
 * startSaved writes a phone and password into UserManager's user, saves them, reopens HomeActivity
 * and returns the started screen's class name. Each case in savedLoginLogsInAgain is therefore one
 * call plus the toast it expects.
 */
package com.ht.shortbarge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ht.shortbarge.bean.User;
import com.ht.shortbarge.manager.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AppTest {

	@Test
	public void withoutSavedLoginOpensLogin() throws Exception {
		HomeActivity home = open(HomeActivity.class);
		// With no saved login, the launcher goes straight to LoginActivity.
		assertEquals(LoginActivity.class.getName(), waitStarted(home).getComponent().getClassName());
	}

	@Test
	public void savedLoginLogsInAgain() throws Exception {
		assertEquals(MainActivity.class.getName(), startSaved("13800000001", "123456"));
		assertEquals(1, UserManager.instance(null).getUser().getId());
		// The same phone with a wrong password is rejected by the backend, so the launcher falls
		// back to the login screen and shows the rejection toast.
		assertEquals(LoginActivity.class.getName(), startSaved("13800000001", "654321"));
		assertEquals("手机号或者密码不对!", ShadowToast.getTextOfLatestToast());
		// no network: the backend can't be reached, the app goes on with the saved login
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(MainActivity.class.getName(), startSaved("13800000001", "123456"));
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		// the app starts again offline: the saved driver's id and review status come back
		UserManager uManager = UserManager.instance(null);
		// An empty User drops the driver held in memory, so id 1 and the review flag below can
		// only come from what was saved earlier.
		uManager.setUser(new User());
		assertEquals(MainActivity.class.getName(), waitStarted(open(HomeActivity.class)).getComponent().getClassName());
		assertEquals(1, uManager.getUser().getId());
		assertTrue(uManager.isShenhe());
	}

	private static String startSaved(String phone, String pass) throws Exception {
		UserManager uManager = UserManager.instance(RuntimeEnvironment.getApplication());
		uManager.getUser().setPhone(phone);
		uManager.getUser().setPass(pass);
		uManager.saveUser();
		return waitStarted(open(HomeActivity.class)).getComponent().getClassName();
	}
}
