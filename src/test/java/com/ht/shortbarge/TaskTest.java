package com.ht.shortbarge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.DateUtil;
import com.ht.shortbarge.common.util.NetWorkService;
import com.ht.shortbarge.common.util.WorkResultListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class TaskTest extends AppTest {

	/** A call the driver's task depends on (matchOrder, startWork ...), straight to the backend. */
	static JSONObject call(String url, String id) {
		// The reply is read from the array right after post() returns, so callers get the
		// backend's reply only when post delivers success before returning, and null otherwise; an
		// error reply fails the test.
		final JSONObject[] reply = new JSONObject[1];
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		new NetWorkService(RuntimeEnvironment.getApplication(), url, params, new WorkResultListener() {
			public void success(JSONObject json) {
				reply[0] = json;
			}

			public void error(String message) {
				throw new AssertionError(message);
			}
		}).post();
		return reply[0];
	}

	/** Waits until list holds count rows. */
	static void rows(final ListView list, final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
	}

	static View row(ListView list, int i) {
		// Passing no view to reuse makes the adapter build row i from its data at the time of this
		// call.
		return list.getAdapter().getView(i, null, list);
	}

	/** MainActivity with location allowed, as after the driver's first grant. */
	static MainActivity main() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
		return open(MainActivity.class);
	}

	/** The view of the tab that main shows (each tab has its own listView). */
	static View tab(MainActivity main) {
		// Pending fragment transactions run first, so a tab switch just pressed is applied before
		// the loop picks the one fragment that is not hidden; it returns null if every fragment is
		// hidden.
		main.getSupportFragmentManager().executePendingTransactions();
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
			if (!f.isHidden())
				return f.getView();
		return null;
	}

	/** Picks date in the date picker that field opens; returns the picker. */
	static DatePickerDialog pick(View field, String date) {
		press(field);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		int[] d = DateUtil.getDates(date);
		// The values from getDates go into updateDate in reversed index order, because updateDate
		// takes year, month and day.
		picker.updateDate(d[2], d[1], d[0]);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the positive button's callback run before the caller starts
		// polling the list.
		shadowOf(Looper.getMainLooper()).idle();
		return picker;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void taskTab() throws Exception {
		login("13800000001", "123456");
		call(Config.matchOrder, "1"); // two drivers wanted: 2
		call(Config.matchOrder, "2"); // one driver: 3
		MainActivity main = main();
		press(main.findViewById(R.id.linMap));
		View tab = tab(main);
		ListView list = (ListView) tab.findViewById(R.id.listView);
		rows(list, 2);
		View row = row(list, 0);
		// Order 1, matched with status 2 per the note above, offers cancelling, and order 2 with
		// status 3 offers starting work.
		assertEquals("取消订单", text(row, R.id.btnStartWork));
		assertEquals("开始工作", text(row(list, 1), R.id.btnStartWork));

		press(row.findViewById(R.id.btnPhone));
		confirm();
		// After the confirmation, the call intent is started on the application rather than on
		// main, dialling the number from order 1's row.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13700000001", dial.getDataString());
		press(row.findViewById(R.id.btnDetail));
		Intent detail = waitStarted(main);
		assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("SB0001", new JSONObject(detail.getStringExtra("data")).getString("orderno"));

		// Today's date is read once so that the expected label and the picker use the same day
		// even across midnight.
		String today = DateUtil.getCurDate();
		press(tab.findViewById(R.id.linToday));
		choose(0); // 明天
		// Tomorrow leaves only SB0002 and sets the date label to today plus one.
		rows(list, 1);
		assertEquals("SB0002", ((TextView) row(list, 0).findViewWithTag("orderno")).getText().toString());
		assertEquals(DateUtil.getSpecifiedDayAfter(today, 1), text(tab, R.id.txtDate));
		press(tab.findViewById(R.id.linToday));
		choose(2); // 昨天
		rows(list, 0);
		press(tab.findViewById(R.id.linToday));
		choose(4); // 所有
		rows(list, 2);
		// Picking today narrows the list to order 1, the one still offering cancel.
		pick(tab.findViewById(R.id.btnDate), today);
		rows(list, 1);
		assertEquals("取消订单", text(row(list, 0), R.id.btnStartWork));
		press(row(list, 0).findViewById(R.id.btnStartWork));
		confirm();
		waitToast("取消成功"); // the list reloads: order 2 alone
		// After the cancel only order 2 remains; start and finish each reload the list, and button
		// waits for the label each stage shows.
		press(button(list, "开始工作"));
		confirm();
		waitToast("开始成功");
		press(button(list, "完成工作"));
		confirm();
		waitToast("结束成功");
		// A finished order leaves the task list; the backend's completed list then holds 3 rows.
		rows(list, 0);
		assertEquals(3, call(Config.getCompleteOrders, "").getJSONArray("rows").length());
	}

	/** The only row's action button, once the reload shows text on it. */
	static View button(final ListView list, final String label) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The row count and the label are checked together, since during a reload the list
				// may briefly show the old row or none.
				return list.getAdapter().getCount() == 1 && label.equals(text(row(list, 0), R.id.btnStartWork));
			}
		});
		return row(list, 0).findViewById(R.id.btnStartWork);
	}
}
