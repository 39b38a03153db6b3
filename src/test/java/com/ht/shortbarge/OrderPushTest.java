/*
 * Runs the app against a local order push server and checks what reaches OrderQdManager and which
 * messages the server receives. startPush gives each test a new server, an emptied OrderQdManager
 * and a finished login. stopPush destroys the Client before stopping the server, so the next test
 * connects anew. waitSeen and waitOrders poll the server's received messages and the manager's
 * order count.
 */
package com.ht.shortbarge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ht.shortbarge.manager.OrderQdManager;
import com.ht.shortbarge.manager.UserManager;
import com.ht.shortbarge.service.ShortbargeBroadcast;
import com.ht.shortbarge.stub.OrderPushServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.sydero.order.client.Client;

/** The order push stand-in on 127.0.0.1:48390, fresh for each test; driver 1 logged in. */
public class OrderPushTest extends AppTest {
	private OrderPushServer push;
	private List<Map<String, Object>> orders;

	@SuppressWarnings("unchecked")
	@Before
	public void startPush() throws Exception {
		push = OrderPushServer.start("127.0.0.1");
		// Every data source gets a default MediaInfo, so the shadow player can load the notice
		// sound.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public MediaInfo get(DataSource source) {
				return new MediaInfo(); // the notice sound plays
			}
		});
		// The manager is shared between tests, so any orders it holds from an earlier test are
		// dropped first.
		OrderQdManager.getInastanc().clear();
		orders = (List<Map<String, Object>>) TestBackend.server().store().get("orders");
		final UserManager uManager = login("13800000001", "123456");
		// Waits until the logged-in user carries id 1 before any screen opens and connects.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return uManager.getUser().getId() == 1;
			}
		});
	}

	@After
	public void stopPush() throws Exception {
		Client.getInstance().destory();
		OrderPushServer.stopServer();
	}

	private void waitSeen(final String message) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return push.seen.contains(message);
			}
		});
		// Cleared after a match, so a later wait for the same message, such as the second 1:5,
		// needs a fresh one.
		push.seen.clear();
	}

	private static void waitOrders(final int n) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The wait is for an exact size, so a duplicated order would keep it from ending
				// at n.
				return OrderQdManager.getInastanc().getOrders().size() == n;
			}
		});
	}

	@Test
	public void pushedOrderLandsOnce() throws Exception {
		Map<String, Object> second = orders.get(1);
		orders.subList(1, orders.size()).clear(); // order 1 alone is open
		open(MainActivity.class);
		waitOrders(1);
		JSONObject order = OrderQdManager.getInastanc().getOrders().get(0);
		assertEquals(1, order.getLong("id"));
		assertEquals("SB0001", order.getString("orderno"));
		assertEquals("25.5", order.getString("distance"));
		// the screen opened again connects again: order 1 is pushed once more, then order 2
		Client.getInstance().destory();
		orders.add(second);
		open(MainActivity.class);
		waitOrders(2);
		// Order 2 is listed first. Order 1 is pushed again on reconnect but held only once, so the
		// count stays 2.
		assertEquals(2, OrderQdManager.getInastanc().getOrders().get(0).getLong("id"));
		assertEquals(1, OrderQdManager.getInastanc().getOrders().get(1).getLong("id"));
	}

	@Test
	public void workRestSwitchTellsPushServer() throws Exception {
		orders.clear();
		MainActivity main = open(MainActivity.class);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(ShortbargeBroadcast.ACTION_SENDLOCATION)).get(0) instanceof ShortbargeBroadcast);
		waitSeen("1:1");
		TextView state = (TextView) main.findViewById(R.id.txtState);
		press(main.findViewById(R.id.swWork));
		assertEquals("工作中", state.getText().toString());
		assertFalse(JPushInterface.isPushStopped(main));
		// Working keeps JPush running and sends 1:5; resting stops JPush and sends 1:6; the third
		// press returns to working.
		waitSeen("1:5");
		press(main.findViewById(R.id.swWork));
		assertEquals("休息中", state.getText().toString());
		assertTrue(JPushInterface.isPushStopped(main));
		waitSeen("1:6");
		press(main.findViewById(R.id.swWork));
		assertFalse(JPushInterface.isPushStopped(main));
		waitSeen("1:5");
	}
}
