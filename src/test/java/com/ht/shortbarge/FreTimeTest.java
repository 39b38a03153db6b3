/*
 * Tests two list-and-form pairs, free time and leave, through one shared flow. listAddDelete seeds
 * two rows, checks that the list shows only the driver's own, and deletes it. It then opens the
 * add form from the intent the list started and checks the form's date defaults and picker limits.
 * Each test then sets its own field. save checks that the backend keeps the new row with today's
 * start date, that the form closes, and that passing the form's result back makes the list show
 * the row.
 */
package com.ht.shortbarge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ht.shortbarge.common.util.DateUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Free time and leave: the driver's list, the add form with its pickers, delete. */
public class FreTimeTest extends AppTest {

	@Test
	public void freeTimeListAddDelete() throws Exception {
		FreTimeActivity form = (FreTimeActivity) listAddDelete(FreTimeListActivity.class, FreTimeActivity.class, "freetime");
		// The form starts at the current hour, not zero-padded, for both start and end; at 9:40,
		// for example, it shows 9:00.
		String hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":00";
		assertEquals(hour, text(form, R.id.txtStartHour));
		assertEquals(hour, text(form, R.id.txtEndHour));
		press(form.findViewById(R.id.txtStartHour));
		// The dialog's row holds the hour column, then the minute column, and the minute column
		// offers only 00 and 30.
		ViewGroup pickers = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		NumberPicker minutes = (NumberPicker) pickers.getChildAt(1);
		assertEquals(Arrays.asList("00", "30"), Arrays.asList(minutes.getDisplayedValues()));
		((NumberPicker) pickers.getChildAt(0)).setValue(9);
		// Minute position 1 is 30, so hour 9 comes back as 09:30.
		minutes.setValue(1);
		confirm();
		waitUntil(() -> text(form, R.id.txtStartHour).equals("09:30"));
		save(form, "freetime", "starthour", "09:30");
	}

	@Test
	public void leaveListAddDelete() throws Exception {
		Activity form = listAddDelete(QingJiaActivity.class, QingjiaAddActivity.class, "leave");
		((TextView) form.findViewById(R.id.edtDescrip)).setText("家里有事");
		save(form, "leave", "descrip", "家里有事");
	}

	/**
	 * Set by listAddDelete and read by save, so save needs listAddDelete to run first.
	 */
	private Activity list;
	private Intent started;

	/** Opens the list (one entry of this driver's, one of another's), deletes it, opens the form. */
	@SuppressWarnings("unchecked")
	private Activity listAddDelete(Class<? extends Activity> screen, Class<? extends Activity> formScreen, String key)
			throws Exception {
		login("13800000001", "123456");
		List<Object> rows = (List<Object>) TestBackend.server().store().get(key);
		// Seeds id 1 for driver 1 and id 2 for driver 3. Only the first belongs to the logged-in
		// driver, so the list should show one row.
		for (long id = 1; id <= 2; id++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("id", id);
			row.put("driverid", id == 1 ? 1 : 3);
			row.put("startdate", "2020-0" + id + "-01");
			rows.add(row);
		}
		list = open(screen);
		final ListView listView = (ListView) list.findViewById(R.id.listView);
		waitUntil(() -> listView.getAdapter().getCount() == 1);
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("2020-01-01", ((TextView) row.findViewWithTag("startdate")).getText().toString());
		press(row.findViewById(R.id.btn_del));
		confirm();
		waitToast("删除成功");
		// Only the other driver's row is left, so the new row lands at index 1.
		assertEquals(1, rows.size());
		waitUntil(() -> listView.getAdapter().getCount() == 0);

		press(list, "添加");
		started = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(formScreen.getName(), started.getComponent().getClassName());
		// Built from the intent the list started, so the form gets whatever extras the list
		// passed.
		Activity form = Robolectric.buildActivity(formScreen, started).setup().get();
		String today = DateUtil.getCurDate(), end = DateUtil.getSpecifiedMonthAfter(today, 2);
		assertEquals(today, text(form, R.id.txtStartDate));
		assertEquals(end, text(form, R.id.txtEndDate));
		press(form.findViewById(R.id.txtEndDate));
		// The end picker cannot go before the start date, and the start picker cannot go past the
		// end date.
		assertEquals(DateUtil.getLongTimes(today), ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMinDate());
		press(form.findViewById(R.id.txtStartDate));
		assertEquals(DateUtil.getLongTimes(end), ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMaxDate());
		return form;
	}

	/** Saves the form: the backend keeps it, the form closes and the list shows it. */
	@SuppressWarnings("unchecked")
	private void save(Activity form, String key, String tag, String value) throws Exception {
		press(form, "保存");
		waitToast("保存成功!");
		assertTrue(form.isFinishing());
		Map<String, Object> kept = (Map<String, Object>) ((List<Object>) TestBackend.server().store().get(key)).get(1);
		assertEquals(value, kept.get(tag));
		assertEquals(DateUtil.getCurDate(), kept.get("startdate"));
		// Hands the form's result back to the list by hand, which makes the list reload.
		shadowOf(list).receiveResult(started, shadowOf(form).getResultCode(), null);
		final ListView listView = (ListView) list.findViewById(R.id.listView);
		waitUntil(() -> listView.getAdapter().getCount() == 1);
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals(value, ((TextView) row.findViewWithTag(tag)).getText().toString());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
