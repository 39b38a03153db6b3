/*
 * Checks the delivery tab before and after the driver gets order 2: the empty state, the task
 * card, the photo tiles, calling the contact, and reporting a problem whose record lands in
 * TestBackend's exception list. delivery rebuilds MainActivity through TaskTest and switches to
 * this tab, so it is called again after the backend changes.
 */
package com.ht.shortbarge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.dialog.SelectDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PeisongTest extends AppTest {

	static View delivery() throws Exception {
		MainActivity main = TaskTest.main();
		press(main.findViewById(R.id.linFJQd));
		return TaskTest.tab(main);
	}

	/**
	 * Compares the whole text exactly, not a prefix or a part of it.
	 */
	static void waitText(final TextView view, final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	@Test
	public void deliveryTab() throws Exception {
		login("13800000001", "123456");
		View tab = delivery();
		waitText((TextView) tab.findViewById(R.id.txtTitle), "无配送任务");
		assertEquals(View.GONE, tab.findViewById(R.id.linPeisong).getVisibility());

		// Order 2 is matched and started at the backend, and the tab is then rebuilt to load it.
		TaskTest.call(Config.matchOrder, "2");
		TaskTest.call(Config.startWork, "2");
		tab = delivery();
		waitText((TextView) tab.findViewWithTag("orderno"), "SB0002");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.linPeisong).getVisibility());
		TaskPicTest.tiles(tab, 1);
		TaskPicTest.tile(tab, 0);
		// Pressing the single photo tile opens a SelectDialog.
		assertEquals(SelectDialog.class, ShadowDialog.getLatestDialog().getClass()); // 拍照 / 相册

		press(tab.findViewById(R.id.btnPhone));
		confirm();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13700000002", dial.getDataString());

		press(tab.findViewById(R.id.btnSByq));
		AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
		View ok = report.getButton(AlertDialog.BUTTON_POSITIVE);
		press(ok);
		// The type is checked before the content, and each empty field is refused with its own
		// toast.
		assertEquals("异常类型不能为空！", ShadowToast.getTextOfLatestToast());
		TextView kind = (TextView) report.findViewById(R.id.txtTitle);
		press(kind);
		// Item 2 of the chooser sets the type text asserted on the next line.
		choose(2);
		assertEquals("车辆故障", kind.getText().toString());
		press(ok);
		assertEquals("异常内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) report.findViewById(R.id.edtDescrip)).setText("爆胎");
		press(ok);
		waitToast("上报成功");
		List<Map<String, Object>> sent = (List<Map<String, Object>>) TestBackend.server().store().get("exception");
		// Joining the three stored fields into one string checks title, description and order id
		// in a single assertion; orderid 2 ties the report to the delivered order.
		assertEquals("车辆故障 爆胎 2", sent.get(0).get("title") + " " + sent.get(0).get("descrip") + " "
				+ sent.get(0).get("orderid"));
	}
}
