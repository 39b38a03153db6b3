package com.ht.shortbarge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ht.shortbarge.common.system.Config;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TaskPicTest extends AppTest {

	/** The task detail screen of the driver's only task, as the task tab opens it. */
	static Activity detail() {
		// Each call fetches the driver's task orders afresh and passes the first row as the data
		// extra, so a new screen reflects the order's status on the backend at that moment.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class);
		intent.putExtra("data", TaskTest.call(Config.getTaskOrders, "").optJSONArray("rows").optJSONObject(0).toString());
		return open(TaskDetailActivity.class, intent);
	}

	/** Presses tile i of the picture grid in screen, binding it as the grid does. */
	static void tile(View screen, int i) {
		RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recyclerView);
		// The tile is pressed on a holder created and bound for position i directly, so its click
		// listener is set for that position whether or not the grid has laid out a child there.
		RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
		grid.getAdapter().bindViewHolder(holder, i);
		press(holder.itemView);
	}

	static void tiles(final View screen, final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recyclerView);
				// The add tile counts as an item: 1 means no pictures, 3 means two pictures plus
				// the add tile.
				return grid != null && grid.getAdapter().getItemCount() == count;
			}
		});
	}

	@Test
	public void taskPictures() throws Exception {
		login("13800000001", "123456");
		TaskTest.call(Config.matchOrder, "2");
		Activity screen = detail(); // status 3: no pictures yet, the add tile only says why
		View root = screen.getWindow().getDecorView();
		assertEquals("SB0002", ((TextView) screen.findViewById(R.id.linContent).findViewWithTag("orderno")).getText());
		tiles(root, 1);
		tile(root, 0);
		assertEquals("“开始工作后才能提交照片", ShadowToast.getTextOfLatestToast());

		// Starting work makes the add tile usable; the detail screen is opened anew so it reads
		// the changed status.
		TaskTest.call(Config.startWork, "2");
		root = (screen = detail()).getWindow().getDecorView();
		tiles(root, 1);
		tile(root, 0);
		choose(1); // 相册
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
		// Two files whose content is their own name are written to a temp folder and returned as
		// the picker's result items, so the screen uploads real bytes.
		File dir = Files.createTempDirectory("pics").toFile();
		ArrayList<ImageItem> picked = new ArrayList<ImageItem>();
		for (String name : new String[] { "p1.jpg", "p2.jpg" }) {
			ImageItem item = new ImageItem();
			item.path = new File(dir, name).getPath();
			Files.write(new File(item.path).toPath(), name.getBytes());
			picked.add(item);
		}
		shadowOf(screen).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS,
				new Intent().putExtra("extra_result_items", picked));
		waitToast("上传成功");
		tiles(root, 3);

		root = (screen = detail()).getWindow().getDecorView(); // the backend's two pictures
		tiles(root, 3);
		// Tile 1 is the second picture; the preview receives the grid's image list, whose paths
		// now point at the backend's picture URLs.
		tile(root, 1);
		Intent preview = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImagePreviewDelActivity.class.getName(), preview.getComponent().getClassName());
		ArrayList<ImageItem> left = (ArrayList<ImageItem>) preview.getSerializableExtra("extra_image_items");
		// Removing p2.jpg and returning the rest with RESULT_CODE_BACK is how the preview reports
		// a deletion, and the screen then deletes that picture on the backend.
		assertEquals(Config.server3 + "/orderpic/2/1/p2.jpg", left.remove(1).path);
		shadowOf(screen).receiveResult(preview, ImagePicker.RESULT_CODE_BACK,
				new Intent().putExtra("extra_image_items", left));
		waitToast("删除成功");
		tiles(root, 2);
		// One picture is left on the backend, which matches the two tiles: one picture plus the
		// add tile.
		assertEquals(1, TaskTest.call(Config.getOrderPics, "2").getJSONArray("data").length());
	}
}
