package com.ht.shortbarge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Texts the driver sends: feedback (a review of a shipper is sent in HisOrderTest). */
public class FeedbackTest extends AppTest {

	@Test
	public void feedbackIsSentAndKept() throws Exception {
		login("13800000001", "123456");
		UserFkActivity fk = open(UserFkActivity.class);
		Map<String, Object> kept = send(fk, R.id.edtFankui, "请输入反馈内容", "提交成功!", "fankui");
		assertEquals("希望多些夜间订单", kept.get("fankui"));
	}

	/** Submits an empty text (refused on the screen), then a text: the screen closes, the backend keeps it. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> send(Activity screen, int edit, String empty, String done, String key) throws Exception {
		press(screen, "提交");
		waitToast(empty);
		assertFalse(screen.isFinishing());
		((EditText) screen.findViewById(edit)).setText("希望多些夜间订单");
		press(screen, "提交");
		waitToast(done);
		assertTrue(screen.isFinishing());
		List<Object> rows = (List<Object>) TestBackend.server().store().get(key);
		assertEquals(1, rows.size());
		return (Map<String, Object>) rows.get(0);
	}
}
