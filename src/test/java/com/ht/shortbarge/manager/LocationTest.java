package com.ht.shortbarge.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ht.shortbarge.AppTest;
import com.ht.shortbarge.MainActivity;
import com.ht.shortbarge.TestBackend;
import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.NetWorkService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocationTest extends AppTest {

	static Location fix(double lon, double lat, long time) {
		// The time is what AMapLocationClient compares to pick the newest fix across providers, so
		// the fix with time 2 replaces the one with time 1.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setTime(time);
		return l;
	}

	@Test
	public void firstFixTimerAndCachedSends() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(121.5, 31.25, 1));
		Field instance = MLocationManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null); // no fix yet in this app run
		login("13800000001", "123456");
		MLocationManager.getInstance().task.cancel(); // the test fires the five-minute timer itself
		// The driver record is read from the backend's store, and its geox and geoy are polled as
		// requests update them.
		final Map<String, Object> driver = ((List<Map<String, Object>>) TestBackend.server().store().get("drivers")).get(0);

		open(MainActivity.class);
		waitUntil(() -> "121.5".equals(driver.get("geox")));
		assertEquals("31.25", driver.get("geoy"));

		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(121.75, 31.5, 2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three seconds after a newer fix nothing has been sent, because only the cancelled timer
		// task sends again; running it sends 121.75.
		assertEquals("121.5", driver.get("geox"));
		MLocationManager.getInstance().task.run();
		waitUntil(() -> "121.75".equals(driver.get("geox")));

		driver.remove("geox");
		new NetWorkService(app, Config.accountInfo, new HashMap<String, String>(), null).post();
		// With geox removed, an accountInfo post leaves it unset, while the next login writes the
		// cached 121.75 and 31.5 without a new reading.
		assertNull(driver.get("geox"));
		login("13800000001", "123456");
		assertEquals("121.75", driver.get("geox"));
		assertEquals("31.5", driver.get("geoy"));
		// Clearing the singleton again keeps its cached fix and task out of later tests.
		instance.set(null, null);
	}
}
