package com.ht.shortbarge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.shortbarge.UI.TextSpinner;
import com.ht.shortbarge.bean.User;
import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.manager.UserManager;
import com.ht.shortbarge.service.SysDataManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings and what they open: driver info, bank card, the pictures' upload, logout. */
@org.robolectric.annotation.Config(shadows = CLAuthTest.FileImageView.class)
public class UserInfoTest extends AppTest {

	@Test
	public void settings() throws Exception {
		login("13800000001", "123456");
		MainActivity main = MeTest.openMain();
		press(main, "设置");
		UserInfoActivity set = open(UserInfoActivity.class, MeTest.next());
		assertEquals("版本更新(1.0)", ((TextView) set.findViewById(R.id.txtVersion)).getText().toString());
		// Each label is paired with the activity it must start, and both sharing rows must carry
		// Config.share as url. The upload row stays last, so its RegisterActivity intent is still
		// in next for the picture part below.
		Object[][] rows = { { "完善资料", RegisterInfoAllActivity.class }, { "我的评价", MypjActivity.class },
				{ "空闲时间", FreTimeListActivity.class }, { "提现设置", TiquSetActivity.class },
				{ "修改密码", PassUpdateActivity.class }, { "意见反馈", UserFkActivity.class },
				{ "邀请好友", UseFileActivity.class }, { "分享应用", UseFileActivity.class },
				{ "上传头像和车辆照片", RegisterActivity.class } };
		Intent next = null;
		for (Object[] row : rows) {
			press(set, (String) row[0]);
			next = MeTest.next();
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			if (row[1] == UseFileActivity.class) {
				assertEquals(Config.share, next.getStringExtra("url"));
			}
		}
		press(set, "客服电话");
		assertEquals("tel:4000000000", MeTest.next().getDataString());
		press(set, "版本更新");
		waitToast("已是最新版本");

		// the head and car pictures are picked and sent together, the ID picture on its own
		RegisterActivity reg = open(RegisterActivity.class, next);
		// Submitting before any picture is chosen fails with a toast.
		press(reg.findViewById(R.id.btnSubmit));
		waitToast("上传失败!");
		press(reg.findViewById(R.id.linHead));
		File head = CLAuthTest.pick(reg, "head");
		press(reg.findViewById(R.id.linjz));
		File car = CLAuthTest.pick(reg, "car");
		press(reg.findViewById(R.id.btnSubmit));
		waitToast("上传成功!");
		// CLAuthTest.pick returns the file it chose, so the bytes the backend stored under txpic
		// and carpic can be compared with it.
		assertArrayEquals(Files.readAllBytes(head.toPath()), CLAuthTest.fetch("txpic"));
		assertArrayEquals(Files.readAllBytes(car.toPath()), CLAuthTest.fetch("carpic"));
		press(reg.findViewById(R.id.linCheTou).findViewWithTag("linPicUp"));
		File id = CLAuthTest.pick(reg, "id");
		// The ID tile uploads on its own right after the pick, so the test polls until the backend
		// holds sfz1.
		waitUntil(() -> CLAuthTest.fetch("sfz1") != null);
		assertArrayEquals(Files.readAllBytes(id.toPath()), CLAuthTest.fetch("sfz1"));

		// Logout asks once; after confirming, LoginActivity starts, both settings and main finish,
		// and a fresh HomeActivity also goes to login.
		press(set, "退出登录");
		confirm();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // not asked again
		assertEquals(LoginActivity.class.getName(), MeTest.next().getComponent().getClassName());
		assertTrue(set.isFinishing());
		assertTrue(main.isFinishing());
		HomeActivity home = open(HomeActivity.class);
		assertEquals(LoginActivity.class.getName(), waitStarted(home).getComponent().getClassName());
	}

	@Test
	public void driverInfo() throws Exception {
		login("13800000001", "123456");
		final RegisterInfoAllActivity info = open(RegisterInfoAllActivity.class);
		// The fields fill only after the driver's data arrives from the backend, hence the poll.
		waitUntil(() -> CLAuthTest.text(info, "username").equals("张师傅"));
		assertEquals("沪A12345", CLAuthTest.text(info, "carno"));
		// Spinner indices are saved as they are: picking 3 and 2 stores cartype "3" and carlength
		// "2", and index 2 shows as 4.2米.
		choose((TextSpinner) info.findViewById(R.id.tscartype), 3);
		choose((TextSpinner) info.findViewById(R.id.tscarlength), 2);
		assertEquals("4.2米", ((TextView) info.findViewById(R.id.tscarlength)).getText().toString());
		((EditText) info.findViewById(R.id.linContent).findViewWithTag("carno")).setText("沪D00001");
		press(info, "保存");
		waitToast("保存成功!");
		assertTrue(info.isFinishing());
		assertEquals("3", CLAuthTest.driver().get("cartype"));
		assertEquals("2", CLAuthTest.driver().get("carlength"));
		assertEquals("沪D00001", CLAuthTest.driver().get("carno"));
		final CLAuthActivity auth = open(CLAuthActivity.class); // the vehicle screen names the same type
		// The vehicle screen shows SysDataManager.cartypes[3], the name for the stored index 3.
		waitUntil(() -> CLAuthTest.text(auth, "cartype").equals(SysDataManager.cartypes[3]));
	}

	/** Opens the spinner's list and picks item i. */
	static void choose(TextSpinner spinner, int i) {
		press(spinner);
		assertTrue(spinner.getPopup().getMpopup().isShowing());
		ListView list = spinner.getListView();
		// The item click is sent with position and id both i, on a view the adapter builds for
		// that position.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	@Test
	public void bankCard() throws Exception {
		UserManager user = login("13800000001", "123456");
		TiquSetActivity card = open(TiquSetActivity.class);
		// Bank name and then card number are each required before the save asks for confirmation.
		press(card.findViewById(R.id.btnSave));
		waitToast("请输入银行");
		((EditText) card.findViewById(R.id.edtYhname)).setText("建设银行");
		press(card.findViewById(R.id.btnSave));
		waitToast("请输入卡号");
		((EditText) card.findViewById(R.id.edtYhCode)).setText("6227000000000001");
		press(card.findViewById(R.id.btnSave));
		confirm();
		waitToast("保存成功!");
		assertEquals("建设银行", CLAuthTest.driver().get("tixianbank"));
		assertEquals("1", user.getUser().getCartype()); // the next grab still matches the car type

		// A second login reloads the user from the backend; the card screen must then show the
		// stored card.
		login("13800000001", "123456");
		readOnly(open(TiquSetActivity.class));
		user.setUser(new User()); // the next start loads the saved login
		user.loadLocalUser();
		readOnly(open(TiquSetActivity.class));
	}

	static void readOnly(TiquSetActivity card) {
		EditText bank = (EditText) card.findViewById(R.id.edtYhname);
		assertEquals("建设银行", bank.getText().toString());
		assertEquals("6227000000000001", ((EditText) card.findViewById(R.id.edtYhCode)).getText().toString());
		assertFalse(bank.isEnabled());
		// A stored card shows in disabled fields with the save button gone, so it cannot be edited
		// here.
		assertEquals(View.GONE, card.findViewById(R.id.btnSave).getVisibility());
	}
}
