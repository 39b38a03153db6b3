/*
 * Tests the grab-order list and its detail screen. It covers rows drawn from TestBackend's orders,
 * the full mark, pull-down reload and pull-up paging, and the grab rules: a full order, a wrong
 * vehicle type, a successful grab and a second driver. row, text and detail find an order's row by
 * the id in its JSONObject item, then read or press its tagged views. pull feeds raw touch events
 * to the refresh layout.
 */
package com.ht.shortbarge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class QdanTest extends AppTest {

	/** The grab list's row of order id, as the list draws it. */
	static View row(ListView list, long id) throws Exception {
		// Searches the adapter's items rather than the visible children, so an order scrolled off
		// screen is still found; getView with no recycled view builds a fresh row.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((JSONObject) list.getAdapter().getItem(i)).getLong("id") == id)
				return list.getAdapter().getView(i, null, list);
		throw new AssertionError("no order " + id);
	}

	static String text(View row, String tag) {
		return ((TextView) row.findViewWithTag(tag)).getText().toString();
	}

	/** Presses the detail button of order id's row: the grab screen's intent. */
	static Intent detail(MainActivity main, ListView list, long id) throws Exception {
		press(row(list, id).findViewById(R.id.btnDetail));
		// The plain started-activity entry is popped first. The for-result record then supplies
		// the intent, which receiveResult later needs to match the request.
		shadowOf(main).getNextStartedActivity();
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** A finger pulls the list's refresh layout down (dy > 0) or up. */
	static void pull(ListView list, float dy) {
		MaterialRefreshLayout layout = (MaterialRefreshLayout) list.getParent();
		long t = SystemClock.uptimeMillis();
		// Touches down at y 300, moves to 300 + dy and lifts there, all with one timestamp; a
		// positive dy is a downward drag.
		layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 300, 0));
		layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 300 + dy, 0));
		layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 300 + dy, 0));
	}

	@Test
	public void listMarksFullReloadsPagesAndOpensDetail() throws Exception {
		login("13800000001", "123456");
		MainActivity main = open(MainActivity.class);
		final ListView list = (ListView) main.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter().getCount() == 5);
		View row = row(list, 1);
		assertEquals("SB0001", text(row, "orderno"));
		assertEquals("浦东新区张江路100号", text(row, "fahuoaddress"));
		assertEquals("25.5", text(row, "distance"));
		// Order 1 carries no full mark, while order 5 does.
		assertEquals(View.GONE, row.findViewById(R.id.txtSJYM).getVisibility());
		assertEquals(View.VISIBLE, row(list, 5).findViewById(R.id.txtSJYM).getVisibility());

		List<Map<String, Object>> orders = (List<Map<String, Object>>) TestBackend.server().store().get("orders");
		// Eight copies of order 1, with ids 101 to 108 and a later fahuotime, join the five orders
		// listed: 13 rows in all.
		for (int id = 101; id <= 108; id++) {
			Map<String, Object> o = new LinkedHashMap<String, Object>(orders.get(0));
			o.put("id", id);
			o.put("fahuotime", "2099-01-01 08:00");
			orders.add(o);
		}
		pull(list, 300);
		// The pull-down reload shows 10 of the 13. Scrolling to the bottom, in at most 100 steps
		// of 200 px, then lets the pull-up load the last 3.
		waitUntil(() -> list.getAdapter().getCount() == 10);
		for (int i = 0; i < 100 && list.canScrollVertically(1); i++) {
			list.scrollListBy(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		pull(list, -300);
		waitUntil(() -> list.getAdapter().getCount() == 13);

		Intent detail = detail(main, list, 1);
		assertEquals(QdanDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, new JSONObject(detail.getStringExtra("data")).getLong("id"));
	}

	@Test
	public void grabRules() throws Exception {
		login("13800000001", "123456");
		MainActivity main = open(MainActivity.class);
		final ListView list = (ListView) main.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter().getCount() == 5);
		// Visiting the task tab creates its fragment, whose list is read further down.
		press(main.findViewById(R.id.linMap));
		press(main.findViewById(R.id.linQd));
		List<Map<String, Object>> tasks = (List<Map<String, Object>>) TestBackend.server().store().get("tasks");
		// Order 1's intent is kept for the second driver's attempt at the end.
		Intent order1 = detail(main, list, 1);

		press(open(QdanDetailActivity.class, detail(main, list, 5)).findViewById(R.id.btnQd));
		assertEquals("司机已满", ShadowToast.getTextOfLatestToast());
		press(open(QdanDetailActivity.class, detail(main, list, 3)).findViewById(R.id.btnQd));
		assertEquals("车型不一致不能抢单!", ShadowToast.getTextOfLatestToast());
		// Refused grabs show only a toast, with no confirm dialog, and add no task, so the count
		// stays at three.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(3, tasks.size());

		Intent order2 = detail(main, list, 2);
		QdanDetailActivity grab = open(QdanDetailActivity.class, order2);
		assertEquals("SB0002", ((TextView) grab.findViewById(R.id.linContent).findViewWithTag("orderno")).getText());
		press(grab.findViewById(R.id.btnQd));
		confirm();
		waitToast("抢单成功");
		assertTrue(grab.isFinishing());
		assertEquals("2", String.valueOf(tasks.get(3).get("orderid")));
		// Once the result is delivered, the task list holds the new order and order 2's row
		// carries the full mark.
		shadowOf(main).receiveResult(order2, Activity.RESULT_CANCELED, null);
		final ListView taskList = (ListView) main.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(R.id.listView);
		waitUntil(() -> taskList.getAdapter().getCount() == 1
				&& row(list, 2).findViewById(R.id.txtSJYM).getVisibility() == View.VISIBLE);

		while (shadowOf(main).getNextStartedActivity() != null)
			; // the screens started so far
		// A second driver then tries order 1. Instead of grabbing it, the app sends them to
		// CLAuthActivity, and the task count stays at 4.
		login("13800000002", "123456");
		QdanDetailActivity review = open(QdanDetailActivity.class, order1);
		press(review.findViewById(R.id.btnQd));
		confirm();
		assertEquals(CLAuthActivity.class.getName(), waitStarted(review).getComponent().getClassName());
		assertEquals(4, tasks.size());
	}
}
