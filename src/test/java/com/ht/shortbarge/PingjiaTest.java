package com.ht.shortbarge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.shortbarge.service.SysDataManager;

import java.util.List;

import org.junit.Test;

/** The reviews the backend holds for the driver: from the Me tab, and from settings through SysDataManager. */
public class PingjiaTest extends AppTest {

	@Test
	public void reviewListsShowTheDriversReviews() throws Exception {
		login("13800000001", "123456");
		SysDataManager.getInstance().clear();
		rows(open(PingjiaListActivity.class));
		// settings: none held yet, so asked at the backend, and then held
		UserInfoActivity settings = open(UserInfoActivity.class);
		press(settings, "我的评价");
		rows(open(MypjActivity.class, waitStarted(settings)));
		assertEquals(2, SysDataManager.getInstance().getMypjs().size());
		((List<?>) TestBackend.server().store().get("pingjia")).clear();
		MypjActivity held = open(MypjActivity.class);
		settle();
		rows(held);
	}

	/** Waits for the two reviews of driver 13800000001, newest first. */
	private static void rows(Activity screen) throws Exception {
		final ListView listView = (ListView) screen.findViewById(R.id.listView);
		waitUntil(() -> listView.getAdapter().getCount() == 2);
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("SB0006", ((TextView) row.findViewWithTag("orderno")).getText().toString());
		assertEquals("准时送达,服务很好", ((TextView) row.findViewWithTag("content")).getText().toString());
	}
}
