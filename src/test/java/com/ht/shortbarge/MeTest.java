/*
 * Runs the Me tab against the test backend. It checks the account figures after login, how a
 * withdrawal changes them, the screen each row starts, and the call intents for the two contact
 * numbers. It then opens the list of withdrawal records. openMain, meTab, tag and next are the
 * helpers that reach the tab and read its views and started screens.
 */
package com.ht.shortbarge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.fragments.Main_me_Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Me tab: account figures, a withdrawal, its rows and contact numbers; the withdrawal records. */
public class MeTest extends AppTest {

	@Test
	public void meTab() throws Exception {
		login("13800000001", "123456");
		MainActivity main = openMain();
		final View me = meTab(main);
		// The totals come from a later backend reply, so they are waited for rather than read at
		// once.
		waitUntil(() -> tag(me, "zongshouru").equals("460") && tag(me, "ketixian").equals("460"));
		assertEquals("张师傅", tag(me, "username"));
		assertEquals("0", tag(me, "yitixian"));

		press(me.findViewById(R.id.linSqtx));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An empty amount is refused with a toast, and the same dialog is then used for the valid
		// amount.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("提现金额不能为空！");
		((EditText) dialog.findViewById(R.id.edtTxje)).setText("100");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("申请成功");
		// Worked numbers: 460 available minus the 100 withdrawn leaves 360, and the withdrawn
		// total goes from 0 to 100.
		waitUntil(() -> tag(me, "yitixian").equals("100") && tag(me, "ketixian").equals("360"));

		Object[][] rows = { { R.id.btnCLXX, CLAuthActivity.class }, { R.id.btnKxsj, FreTimeListActivity.class },
				{ R.id.btnUpPass, PassUpdateActivity.class }, { R.id.linTxjl, TxOrderActivity.class },
				{ R.id.linYjfk, UserFkActivity.class }, { R.id.linKhpj, PingjiaListActivity.class },
				{ R.id.linSjxy, UseFileActivity.class }, { R.id.linOrer, HisOrderActivity.class },
				{ R.id.btnQJSJ, QingJiaActivity.class } };
		// next() takes one started intent per row, so each press is matched with its own screen.
		for (Object[] row : rows) {
			press(me.findViewById((Integer) row[0]));
			assertEquals(((Class<?>) row[1]).getName(), next().getComponent().getClassName());
		}
		// The agreement row is pressed a second time to read the url extra its intent carries.
		press(me.findViewById(R.id.linSjxy));
		assertEquals(Config.sjxy, next().getStringExtra("url"));

		String[][] phones = { { "telephone", "4000000000" }, { "yunlimgrtel", "13900000000" } };
		for (String[] phone : phones) {
			assertEquals(phone[1], tag(me, phone[0]));
			// The number's row, the parent of the tagged text, is the tap target, and the call
			// only starts once the confirm dialog is accepted.
			press((View) me.findViewWithTag(phone[0]).getParent());
			confirm();
			Intent dial = next();
			assertEquals(Intent.ACTION_CALL, dial.getAction());
			assertEquals("tel:" + phone[1], dial.getDataString());
		}
	}

	@Test
	public void withdrawalRecords() throws Exception {
		login("13800000001", "123456");
		MainActivity main = openMain();
		press(meTab(main).findViewById(R.id.linSqtx));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edtTxje)).setText("50");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("申请成功");
		TxOrderActivity records = open(TxOrderActivity.class);
		ListView list = (ListView) records.findViewById(R.id.listView);
		// One withdrawal of 50 gives exactly one record, still in processing.
		waitUntil(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("50", tag(row, "shenqingjine"));
		assertEquals("处理中", tag(row, "zhuangtai"));
		// Only the length of the request time is checked (16 characters), so the assertion does
		// not depend on the clock.
		assertEquals(16, tag(row, "shenqingtime").length());
	}

	/** Opens the main screen, location granted. */
	static MainActivity openMain() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
		return open(MainActivity.class);
	}

	/** Opens the Me tab of main and returns its view. */
	static View meTab(MainActivity main) {
		press(main.findViewById(R.id.linOrder));
		// Runs the tab switch's fragment transaction now, so the Me fragment and its view exist
		// before the search; the method returns null when no Main_me_Fragment is found.
		main.getSupportFragmentManager().executePendingTransactions();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof Main_me_Fragment) {
				return f.getView();
			}
		}
		return null;
	}

	static String tag(View parent, String tag) {
		// Returns the text of the descendant carrying tag; a missing tag, or a view that is not a
		// TextView, ends in an exception.
		return ((TextView) parent.findViewWithTag(tag)).getText().toString();
	}

	/** Waits until the app starts a screen, and returns its intent. */
	static Intent next() throws Exception {
		// A one-slot array lets the lambda keep the intent. Once it is set, || short-circuits, so
		// no further queued intent is popped and lost.
		final Intent[] next = new Intent[1];
		waitUntil(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}
}
