package com.ht.shortbarge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ht.shortbarge.common.system.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

	@Test
	public void registerWithSmsCode() throws Exception {
		// from the launcher, as a driver starts (it loads the saved login, here none)
		LoginActivity login = open(LoginActivity.class, waitStarted(open(HomeActivity.class)));
		press(login, "注册");
		RegisterActivity screen = open(RegisterActivity.class, waitStarted(login));
		View form = screen.findViewById(R.id.linContent);
		EditText phone = (EditText) form.findViewWithTag("phone");
		final View get = screen.findViewById(R.id.btnSMSCheckNum);
		final TextView count = (TextView) screen.findViewById(R.id.txtSMSCheckNum);
		press(get);
		assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
		// A seven-digit number fails the format check, so the toast changes from the empty-field
		// message to the format message.
		phone.setText("1390000");
		press(get);
		assertEquals("手机号码格式不对!", ShadowToast.getTextOfLatestToast());
		phone.setText("13900000009");
		press(get);
		// After a valid number the label turns into the countdown text, digits followed by the
		// suffix; the test polls for it rather than sleeping a fixed time.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return count.getText().toString().matches("\\d+秒后继续发送");
			}
		});
		// the countdown runs on a real timer: presses send nothing until it is back to 获取
		final int sent = ShadowDialog.getShownDialogs().size();
		// Each pass presses, advances the main looper 100 ms and sleeps 100 ms of wall time for
		// the real timer, so 600 passes cap the wait at roughly a minute before the assertion runs
		// anyway.
		for (int i = 0; i < 600 && !count.getText().toString().equals("获取"); i++) {
			press(get);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		assertEquals(sent, ShadowDialog.getShownDialogs().size());
		// The condition presses on every poll, so it keeps trying until a press sends again and
		// the dialog count rises.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				press(get);
				return ShadowDialog.getShownDialogs().size() > sent;
			}
		});
		// The second send restarts the countdown.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return count.getText().toString().endsWith("秒后继续发送");
			}
		});
		((EditText) form.findViewWithTag("password")).setText("123456");
		((EditText) form.findViewWithTag("code")).setText(TestBackend.code("13900000009") + "0");
		// The code typed above is the backend's last code for this phone with a 0 appended, so it
		// cannot match.
		press(screen.findViewById(R.id.btnOK));
		waitToast("验证码错误");
		((EditText) form.findViewWithTag("code")).setText(TestBackend.code("13900000009"));
		press(screen.findViewById(R.id.btnOK));
		waitToast("注册成功!");
		assertEquals(MainActivity.class.getName(), waitStarted(screen).getComponent().getClassName());
		// The same screen is reused with 13800000001, the driver that other tests log in as, so
		// the backend refuses it as already registered.
		phone.setText("13800000001");
		press(screen.findViewById(R.id.btnOK));
		waitToast("该手机号已注册");
		press(screen.findViewById(R.id.linUserxy));
		Intent page = waitStarted(screen);
		assertEquals(UseFileActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Config.userprotoco, page.getStringExtra("url"));
	}
}
