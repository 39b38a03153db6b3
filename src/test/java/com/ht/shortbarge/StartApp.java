package com.ht.shortbarge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ht.shortbarge.manager.UserManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of the start (README: mvn -B test -Dtest=StartApp): starts the app's launcher in
 * Robolectric the way Android would, follows each screen it opens, and prints the screen it reaches.
 * Without -Dshortbarge.server it starts the backend stand-in in-process; -Dstart.login=phone:password
 * starts with that login saved.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		if (System.getProperty("shortbarge.server") == null)
			TestBackend.start();
		Context app = RuntimeEnvironment.getApplication();
		// the host plays media: the notice sound of a pushed order
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public MediaInfo get(DataSource source) {
				return new MediaInfo();
			}
		});
		String login = System.getProperty("start.login");
		if (login != null) {
			UserManager uManager = UserManager.instance(app);
			uManager.getUser().setPhone(login.split(":")[0]);
			uManager.getUser().setPass(login.split(":")[1]);
			uManager.saveUser();
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		for (int quiet = 0; quiet < 150; quiet++) {
			if (intent != null && intent.getComponent() == null) {
				System.out.println("asks Android: " + intent.getAction());
			} else if (intent != null) {
				screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup().get();
				System.out.println("screen: " + screen.getClass().getSimpleName());
				quiet = 0;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			intent = shadowOf(screen).getNextStartedActivity();
		}
		System.out.println("screen reached: " + screen.getClass().getSimpleName());
	}
}
