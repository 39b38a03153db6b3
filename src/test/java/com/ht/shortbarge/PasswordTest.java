/*
 * Walks through password recovery by SMS code, reached from the launcher, and the in-app password
 * change. Each form refusal is checked in the order the screens test their fields, and both flows
 * end by logging in with the new password. TestBackend.code returns the code issued for a phone,
 * so the test can enter a wrong code and then the right one.
 */
package com.ht.shortbarge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ht.shortbarge.common.system.Config;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AppTest {

	@Test
	public void findPasswordBySmsCode() throws Exception {
		// from the launcher, as a driver starts (it loads the saved login, here none)
		LoginActivity login = open(LoginActivity.class, waitStarted(open(HomeActivity.class)));
		press(login, "忘记密码");
		FindPassActivity screen = open(FindPassActivity.class, waitStarted(login));
		View form = screen.findViewById(R.id.linContent);
		EditText phone = (EditText) form.findViewWithTag("phone");
		// Asking for a code while the phone field is empty is refused first.
		press(screen.findViewById(R.id.btnSMSCheckNum));
		assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
		phone.setText("1380000");
		press(screen, "提交");
		assertEquals("手机号码格式不对!", ShadowToast.getTextOfLatestToast());
		phone.setText("13800000001");
		press(screen, "提交");
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewWithTag("password")).setText("654321");
		EditText okPass = (EditText) screen.findViewById(R.id.edtOKPass);
		okPass.setText("65432");
		press(screen, "提交");
		assertEquals("两次密码不一致,请重新输入!", ShadowToast.getTextOfLatestToast());
		okPass.setText("654321");
		press(screen.findViewById(R.id.btnSMSCheckNum));
		final TextView count = (TextView) screen.findViewById(R.id.txtSMSCheckNum);
		// The countdown text appears once the code request has gone through, so a code exists
		// before one is entered.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return count.getText().toString().endsWith("秒后继续发送");
			}
		});
		EditText code = (EditText) form.findViewWithTag("code");
		// Appending a digit makes the code wrong for certain.
		code.setText(TestBackend.code("13800000001") + "0");
		press(screen, "提交");
		waitToast("验证码错误");
		code.setText(TestBackend.code("13800000001"));
		press(screen, "提交");
		waitToast("修改成功!");
		assertTrue(screen.isFinishing());
		login("13800000001", "654321");
	}

	@Test
	public void changePassword() throws Exception {
		login("13800000001", "123456");
		PassUpdateActivity screen = open(PassUpdateActivity.class);
		press(screen, "保存");
		assertEquals("请输入新的密码", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.edtPass)).setText("654321");
		press(screen, "保存");
		assertEquals("请再次输入密码", ShadowToast.getTextOfLatestToast());
		EditText pass2 = (EditText) screen.findViewById(R.id.edtPass2);
		pass2.setText("65432");
		press(screen, "保存");
		assertEquals("两次密码不一致，请重新填写密码！", ShadowToast.getTextOfLatestToast());
		pass2.setText("654321");
		press(screen, "保存");
		waitToast("密码成功修改!");
		// The new password is also written to the shared preferences under pass.
		assertEquals("654321", screen.getSharedPreferences(Config.prefName, 0).getString("pass", null));
		login("13800000001", "654321");
		// login fails with an AssertionError when the backend refuses it. assertFalse sits outside
		// the try, so its own failure is not swallowed by the catch.
		boolean oldIn = true;
		try {
			login("13800000001", "123456");
		} catch (AssertionError e) {
			oldIn = false;
		}
		assertFalse(oldIn);
	}
}
