/*
 * Drives the vehicle-and-ID form, CLAuthActivity, against TestBackend over three visits. The first
 * reads the driver's saved fields, empties them and checks each required-field refusal in turn
 * before saving. The second picks an ID picture offline and then online. The third checks that a
 * stored picture previews while an empty slot stays empty. FileImageView lets file pictures be
 * decoded. text, driver, pick and fetch reach the tagged fields, the stored driver row, the picker
 * result and the served picture.
 */
package com.ht.shortbarge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.dialog.ImageYlDialog;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowToast;

/** Vehicle and ID documents: the form from driverInfo, its pickers and checks, the saved form, the pictures. */
@org.robolectric.annotation.Config(shadows = CLAuthTest.FileImageView.class)
public class CLAuthTest extends AppTest {

	/**
	 * Robolectric's legacy graphics can't decode a picture by file descriptor, as setImageURI does on
	 * SDK 35: here a file picture is decoded from its path.
	 */
	@Implements(ImageView.class)
	public static class FileImageView extends ShadowView {
		/**
		 * Decodes from the URI's path, so only file URIs work here; the bitmap is set on the real
		 * view.
		 */
		@Implementation
		protected void setImageURI(Uri uri) {
			((ImageView) realView).setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
		}
	}

	@Test
	public void vehicleAndDocuments() throws Exception {
		login("13800000001", "123456");
		final CLAuthActivity auth = open(CLAuthActivity.class);
		// The form fills in after the driver reply arrives, so one field is awaited before the
		// others are read.
		waitUntil(() -> text(auth, "cartype").equals("厢车"));
		assertEquals("张师傅", text(auth, "username"));
		assertEquals("浦东", text(auth, "region"));
		assertEquals("沪A12345", text(auth, "carno"));

		// Each pass presses 保存 and expects the refusal for the next empty field, in this order. It
		// then fills that field, so the next press gets one step further.
		String[] tags = { "username", "region", "cartype", "carno", "sfzno" };
		for (String tag : tags) {
			((TextView) auth.findViewById(R.id.linContent).findViewWithTag(tag)).setText("");
		}
		String[] refused = { "姓名", "区域", "车辆", "车牌号", "身份证号" };
		for (int i = 0; i < tags.length; i++) {
			press(auth, "保存");
			assertEquals(refused[i] + "不能为空", ShadowToast.getTextOfLatestToast());
			// Region and car type are set only through their pickers, taking item 2. The other
			// fields get typed text, such as 新4 for the ID number at i 4.
			if (i == 1) {
				press(auth.findViewById(R.id.linregion));
				choose(2);
			} else if (i == 2) {
				press(auth.findViewById(R.id.linCX));
				choose(2);
			} else {
				((TextView) auth.findViewById(R.id.linContent).findViewWithTag(tags[i])).setText("新" + i);
			}
		}
		press(auth, "保存");
		// Once every field passes, saving first asks for confirmation.
		confirm();
		waitToast("保存成功!");
		assertTrue(auth.isFinishing());
		Map<String, Object> driver = driver();
		// The picked car type is stored as the code 2, which the driver info screen must name 高栏车;
		// the picked region is stored as 徐汇.
		assertEquals("2", driver.get("cartype"));
		final RegisterInfoAllActivity info = open(RegisterInfoAllActivity.class); // driver info names the same type
		waitUntil(() -> ((TextView) info.findViewById(R.id.tscartype)).getText().toString().equals("高栏车"));
		assertEquals("徐汇", driver.get("region"));
		assertEquals("新4", driver.get("sfzno"));

		// an empty picture opens the picker; offline the upload fails and nothing is shown
		final CLAuthActivity second = open(CLAuthActivity.class);
		final View sfz2 = second.findViewById(R.id.linSfz2);
		ConnectivityManager cm = (ConnectivityManager) second.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Clearing the active network makes the app see itself as offline; the saved info is put
		// back below to go online.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Kept to prove that a failed upload leaves the slot's picture as it was.
		Drawable empty = ((ImageView) sfz2.findViewWithTag("sfz2")).getDrawable();
		press(sfz2);
		pick(second, "sfz2");
		waitToast("上传失败!");
		assertNull(sfz2.getTag());
		assertSame(empty, ((ImageView) sfz2.findViewWithTag("sfz2")).getDrawable());
		// online its picture is uploaded and shown
		shadowOf(cm).setActiveNetworkInfo(network);
		press(sfz2);
		final File file = pick(second, "sfz2");
		// After the upload the slot's tag holds the local path, and the backend then serves the
		// same bytes under driver 1.
		waitUntil(() -> file.getPath().equals(sfz2.getTag()));
		assertTrue(((ImageView) sfz2.findViewWithTag("sfz2")).getDrawable() instanceof BitmapDrawable);
		waitUntil(() -> fetch("sfz2") != null);
		assertArrayEquals(Files.readAllBytes(file.toPath()), fetch("sfz2"));

		// the next visit shows what the backend holds: a filled picture previews, an empty one picks
		final CLAuthActivity third = open(CLAuthActivity.class);
		// On a fresh visit the tag comes from the backend: a URL under pic_zhengjian for driver 1
		// for the uploaded slot, and null for sfz1, which never got a picture.
		waitUntil(() -> third.findViewById(R.id.linSfz2).getTag() != null);
		assertEquals(Config.pic_zhengjian + "1/sfz2.jpg", third.findViewById(R.id.linSfz2).getTag());
		assertNull(third.findViewById(R.id.linSfz1).getTag());
		press(third.findViewById(R.id.linSfz2));
		// Runs the pending fragment commit so the preview dialog can be found by its tag at once.
		third.getSupportFragmentManager().executePendingTransactions();
		assertTrue(third.getSupportFragmentManager().findFragmentByTag("ImageYlDialog") instanceof ImageYlDialog);
		assertNull(shadowOf(third).getNextStartedActivityForResult());
	}

	static String text(Activity activity, String tag) {
		return ((TextView) activity.findViewById(R.id.linContent).findViewWithTag(tag)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> driver() {
		return ((List<Map<String, Object>>) TestBackend.server().store().get("drivers")).get(0);
	}

	/** Answers the picker that activity just started as ImagePicker does: one real file, result 1004. */
	static File pick(Activity activity, String name) throws Exception {
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).getNextStartedActivity(); // the same start, in the list of all starts
		assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
		File file = new File(Files.createTempDirectory("pictures").toFile(), name + ".jpg");
		// Writes a real 4 by 4 JPEG so that the upload and the decoding see actual bytes.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, 1), "jpg", file);
		ImageItem item = new ImageItem();
		item.path = file.getPath();
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		items.add(item);
		// Delivered with ImagePicker's result code and item list, the way the real picker returns
		// a choice.
		shadowOf(activity).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS,
				new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
		return file;
	}

	/** The picture the backend serves for driver 1 under tag, or null. */
	static byte[] fetch(String tag) {
		// Any failure, such as a picture not yet stored, gives null, so callers poll until the
		// picture is served.
		try (InputStream in = new URL(Config.pic_zhengjian + "1/" + tag + ".jpg").openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
