/*
 * Walks the driver's finished orders end to end. A picture for order 6 is uploaded first. History
 * is then opened from the main screen's order tab and filtered by a date range. An order opens its
 * listing, where the state filter is tried, and then its detail with the picture and the shipper
 * reviews. TaskTest, TaskPicTest and FeedbackTest supply the row counts, date picks, picture tiles
 * and text sending.
 */
package com.ht.shortbarge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.DateUtil;
import com.ht.shortbarge.common.util.NetWorkService;
import com.lzy.imagepicker.ui.ImagePreviewActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HisOrderTest extends AppTest {

	@Test
	public void historyOrders() throws Exception {
		login("13800000001", "123456");
		// A one-byte file is enough, since only its upload as picture d1 of order 6 matters; no
		// listener is given.
		File pic = new File(Files.createTempDirectory("pics").toFile(), "d1.jpg");
		Files.write(pic.toPath(), new byte[] { 1 });
		Map<String, String> params = new HashMap<String, String>();
		params.put("d1", pic.getPath());
		params.put("picName", "d1");
		params.put("id", "6");
		new NetWorkService(RuntimeEnvironment.getApplication(), Config.submitOrderPic, params, null).uploadFiles(null);

		MainActivity main = TaskTest.main();
		press(main.findViewById(R.id.linOrder));
		press(TaskTest.tab(main).findViewById(R.id.linOrer));
		Activity his = open(HisOrderActivity.class, waitStarted(main));
		// History hides the header and the state filter button.
		assertEquals(View.GONE, his.findViewById(R.id.relHead).getVisibility());
		assertEquals(View.GONE, his.findViewById(R.id.btnOrderState).getVisibility());
		ListView list = (ListView) his.findViewById(R.id.listView);
		TaskTest.rows(list, 2); // orders 6 and 7

		press(his.findViewById(R.id.btnOrderDate));
		assertEquals(View.VISIBLE, his.findViewById(R.id.linOrderDate).getVisibility());
		// With the date panel open, OK is refused first for a missing start date, then for a
		// missing end date.
		press(his.findViewById(R.id.btnOK));
		assertEquals("请输入开始日期", ShadowToast.getTextOfLatestToast());
		// The range runs from two days ago to today.
		String today = DateUtil.getCurDate(), start = DateUtil.getSpecifiedDayAfter(today, -2);
		TaskTest.pick(his.findViewById(R.id.txtStartDate), start);
		press(his.findViewById(R.id.btnOK));
		assertEquals("请输入结束日期", ShadowToast.getTextOfLatestToast());
		DatePickerDialog picker = TaskTest.pick(his.findViewById(R.id.txtEndDate), today);
		// The end picker cannot go before the chosen start.
		assertEquals(DateUtil.getLongTimes(start), picker.getDatePicker().getMinDate());
		press(his.findViewById(R.id.btnOK));
		assertEquals(View.GONE, his.findViewById(R.id.linOrderDate).getVisibility());
		TaskTest.rows(list, 1); // order 6 ended yesterday, order 7 three days ago
		picker = TaskTest.pick(his.findViewById(R.id.txtStartDate), DateUtil.getSpecifiedDayAfter(today, -5));
		// A new start pick is capped at the applied end date.
		assertEquals(DateUtil.getLongTimes(today), picker.getDatePicker().getMaxDate());
		// After Reset the panel reads the range applied by OK, not the unapplied pick of five days
		// ago.
		press(his.findViewById(R.id.btnReset));
		View panel = his.findViewById(R.id.linOrderDate);
		assertEquals(start + today, TaskTest.text(panel, R.id.txtStartDate) + TaskTest.text(panel, R.id.txtEndDate));

		list.performItemClick(null, 0, 0);
		Activity ls = open(LsOrderActivity.class, waitStarted(his));
		assertEquals(View.GONE, ls.findViewById(R.id.relHead).getVisibility());
		list = (ListView) ls.findViewById(R.id.listView);
		TaskTest.rows(list, 1);
		press(ls.findViewById(R.id.btnOrderState));
		press(ls.findViewById(R.id.txtTxz)); // 提现中: nothing asked for yet
		TaskTest.rows(list, 0);
		press(ls.findViewById(R.id.btnOrderState));
		press(ls.findViewById(R.id.txtWtx));
		TaskTest.rows(list, 1);

		list.performItemClick(null, 0, 0);
		Activity detail = open(OrderDetailActivity.class, waitStarted(ls));
		// The first row is order 6, numbered SB0006.
		assertEquals("SB0006", ((TextView) detail.findViewById(R.id.linContent).findViewWithTag("orderno")).getText());
		TaskPicTest.tiles(detail.getWindow().getDecorView(), 1); // the picture, no add tile
		TaskPicTest.tile(detail.getWindow().getDecorView(), 0);
		Intent preview = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());

		// the shipper's review: the order's reviews are listed, 评价 sends one, the list loads again
		ListView reviews = (ListView) detail.findViewById(R.id.listView);
		// Lets the review request finish, so a count of zero is the loaded result and not an empty
		// list from before loading.
		settle();
		TaskTest.rows(reviews, 0);
		press(detail, "评价");
		Intent asked = waitStarted(detail);
		// The detail passes its order id as text.
		assertEquals("6", asked.getStringExtra("orderid"));
		PinglunActivity pl = open(PinglunActivity.class, asked);
		Map<String, Object> kept = FeedbackTest.send(pl, R.id.edtContent, "内容不能为空!", "评价成功", "huozhupingjia");
		assertEquals("SB0006", kept.get("orderno"));
		// Handing the review screen's result back makes the detail load its reviews again.
		shadowOf(detail).receiveResult(asked, shadowOf(pl).getResultCode(), null);
		TaskTest.rows(reviews, 1);
		assertEquals("希望多些夜间订单", ((TextView) TaskTest.row(reviews, 0).findViewWithTag("content")).getText());
	}
}
