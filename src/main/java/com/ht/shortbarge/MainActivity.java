/*
 * Hosts the main tabbed screen and the background connections of a signed-in user. onCreate builds
 * four tab fragments, starts location and JPush, registers one receiver for three broadcast
 * actions, and connects the order push client on a worker thread. showFragment switches tabs by
 * hiding and showing fragments rather than recreating them, and changeTab recolors the tab bar.
 * Orders arriving through Message are queued in OrderQdManager on handler's thread with a notice
 * sound. The work switch both tells the push client and pauses or resumes JPush. Location
 * permission is rechecked on every resume, and the back key needs two presses within two seconds
 * to exit.
 */
package com.ht.shortbarge;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ht.shortbarge.common.system.Config;
import com.ht.shortbarge.common.util.MusicPlayer;
import com.ht.shortbarge.fragments.Main_me_Fragment;
import com.ht.shortbarge.fragments.Main_peisong_Fragment;
import com.ht.shortbarge.fragments.Main_qdan_Fragment;
import com.ht.shortbarge.fragments.Main_task_Fragment;
import com.ht.shortbarge.manager.MLocationManager;
import com.ht.shortbarge.manager.OrderQdManager;
import com.ht.shortbarge.manager.UpdateManager;
import com.ht.shortbarge.service.QdanInterface;
import com.ht.shortbarge.service.QdanService;
import com.ht.shortbarge.service.ShortbargeBroadcast;
import com.ht.shortbarge.service.SysDataManager;

import java.util.Map;

import org.sydero.order.client.Client;
import org.sydero.order.client.MessageListener;
import org.sydero.order.common.TranObject;

public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, MessageListener, QdanInterface {

	private View linMap;
	private View linQd;
	private View linFJQd;
	private View linOrder;

	private TextView txtState;

	private Main_task_Fragment taskFragment;
	private Main_qdan_Fragment qdanFragment;
	private Main_me_Fragment me_fragment;
	private Main_peisong_Fragment orderFragment;
	private MusicPlayer player;

	/**
	 * The fragment currently shown. It stays null until the first showFragment, which then adds
	 * the fragment instead of hiding one.
	 */
	private Fragment curFragment;

	private ShortbargeBroadcast sBroadcast;

	/** 订单推送客户端，连接并登陆后才有 */
	private Client client;

	/**
	 * True once both location permissions are granted; set by initPermission and
	 * onRequestPermissionsResult.
	 */
	private boolean flag;

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
		initLoaction();

		// 初始化极光推送
		JPushInterface.init(getApplicationContext());
		// JPush keeps only the latest notification.
		JPushInterface.setLatestNotificationNumber(getApplicationContext(), 1);
		// resumePush undoes any earlier stopPush, such as the one from LoginActivity or the work
		// switch.
		JPushInterface.resumePush(getApplicationContext());

		// 注册广播：抢单、接收坐标、发送坐标
		sBroadcast = new ShortbargeBroadcast();
		IntentFilter filter = new IntentFilter(ShortbargeBroadcast.ACTION_QDAN);
		filter.addAction(ShortbargeBroadcast.ACTION_RECEVELACTION);
		filter.addAction(ShortbargeBroadcast.ACTION_SENDLOCATION);
		// This receiver is unregistered in onDestroy.
		registerReceiver(sBroadcast, filter);
		startClient();
	}

	/**
	 * 在后台连接订单推送服务，以司机id登陆，收到的订单交给Message；连接不上时不推送
	 */
	private void startClient() {
		// The user id is read here on the main thread, before the worker starts.
		final long userId = uManager.getUser().getId();
		new Thread() {
			public void run() {
				Client c = Client.getInstance();
				// When start returns false, client stays null, so onCheckedChanged has nothing to
				// send through.
				if (c.start()) {
					// The listener is set before login, so any order sent after the login reaches
					// Message.
					c.getClientInputThread().setMessageListener(MainActivity.this);
					c.getClientOutputThread().setUserId(userId);
					c.getClientOutputThread().login();
					client = c;
				}
			}
		}.start();
	}

	private void init() {
		SysDataManager.getInstance().clear();
		// MyReceiver reaches this activity through a static field, which onDestroy clears only if
		// it still points here.
		MyReceiver.mainInaterface = this;
		taskFragment = new Main_task_Fragment();
		qdanFragment = new Main_qdan_Fragment();
		orderFragment = new Main_peisong_Fragment();
		me_fragment = new Main_me_Fragment();
		linMap = findViewById(R.id.linMap);
		linQd = findViewById(R.id.linQd);
		linFJQd = findViewById(R.id.linFJQd);
		linOrder = findViewById(R.id.linOrder);
		txtState = (TextView) findViewById(R.id.txtState);
		((CompoundButton) findViewById(R.id.swWork)).setOnCheckedChangeListener(this);

		if (getIntent().hasExtra("qdan")) {
			showFragment(qdanFragment, "qdan");
			changeTab(linQd);
		} else {
			showFragment(qdanFragment, "qdan");
			changeTab(linQd);
		}

		// 检测更新
		UpdateManager mUpdateManager = new UpdateManager(this);
		mUpdateManager.setApkUrl(Config.downApk);
		mUpdateManager.checkUpdateInfo(null);

		// player plays R.raw.notice each time Message queues an order.
		player = new MusicPlayer(this, R.raw.notice);
	}

	/**
	 * 初始化定位
	 */
	private void initLoaction() {
		MLocationManager.getInstance().init(this);
	}

	private void initPermission() {
		if (Build.VERSION.SDK_INT >= 23) {
			// 检查定位权限,是否授予
			int hasPermission = ActivityCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION);
			int letPermission = ActivityCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION);
			// Both coarse and fine location must be granted. Otherwise both are requested with
			// request code 1, which onRequestPermissionsResult answers.
			if (hasPermission == PackageManager.PERMISSION_GRANTED
					&& letPermission == PackageManager.PERMISSION_GRANTED) {
				flag = true;
			} else {
				ActivityCompat.requestPermissions(this, new String[]{
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION}, 1);
			}
		} else {
			// Before API 23 permissions are granted at install, so no runtime check is made.
			flag = true;
		}
	}

	private void showFragment(Fragment fragment, String tag) {
		// Selecting the visible fragment again does nothing. Otherwise the current one is hidden,
		// not removed, and the target is added the first time and shown afterwards, so each tab
		// keeps its state. For example, qdan then task adds task, and going back to qdan only
		// shows it.
		if (fragment != curFragment) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			if (curFragment == null) {
				transaction.add(R.id.frameContent, fragment).commit();
				curFragment = fragment;
			} else {
				if (!fragment.isAdded())
					transaction.hide(curFragment).add(R.id.frameContent, fragment).commit();
				else
					transaction.hide(curFragment).show(fragment).commit();
				curFragment = fragment;
			}
		}
	}

	/**
	 * 地图
	 *
	 * @param view
	 */
	public void onMap(View view) {
		showFragment(taskFragment, "task");
		changeTab(view);
	}

	/**
	 * 抢单
	 *
	 * @param view
	 */
	public void onQiangdan(View view) {
		showFragment(qdanFragment, "qdan");
		changeTab(view);
	}

	/**
	 * 我
	 *
	 * @param view
	 */
	public void onMe(View view) {
		showFragment(me_fragment, "me");
		changeTab(view);
	}

	/**
	 * 我的订单
	 *
	 * @param view
	 */
	public void onOrder(View view) {
		showFragment(orderFragment, "order");
		changeTab(view);
	}

	public void refreshTask() {
		taskFragment.refreshData();
	}

	/**
	 * 改变状态
	 *
	 * @param view
	 */
	public void changeTab(View view) {
		hintTab(linMap, R.color.hint_text_color, R.mipmap.img_task_1);
		hintTab(linQd, R.color.hint_text_color, R.mipmap.img_qd_1);
		hintTab(linFJQd, R.color.hint_text_color, R.mipmap.img_order_1);
		hintTab(linOrder, R.color.hint_text_color, R.mipmap.img_me_1);
		int color = R.color.login_lanse;
		// The pressed view picks the highlighted "_2" image; for example, linOrder gets img_me_2.
		int img = view == linMap ? R.mipmap.img_task_2 : view == linQd ? R.mipmap.img_qd_2 : view == linFJQd ? R.mipmap.img_order_2 : view == linOrder ? R.mipmap.img_me_2 : 0;
		hintTab(view, color, img);
	}

	private void hintTab(View view, int color, int img) {
		// Each tab view must hold children tagged "title" and "img", or these lookups return null.
		TextView txt = (TextView) view.findViewWithTag("title");
		ImageView imgView = (ImageView) view.findViewWithTag("img");
		txt.setTextColor(ContextCompat.getColor(this, color));
		imgView.setImageDrawable(ContextCompat.getDrawable(this, img));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (MyReceiver.mainInaterface == this)
			MyReceiver.mainInaterface = null;
		// 取消广播注册
		try {
			// Both calls share one try block, so if unregistering throws,
			// MLocationManager.onDestroy is skipped.
			unregisterReceiver(sBroadcast);
			MLocationManager.getInstance().onDestroy();
		} catch (Exception e) {

		}

	}

	/**
	 * 系统设置
	 *
	 * @param view
	 */
	public void onSysSet(View view) {
		Intent intent = new Intent(this, UserInfoActivity.class);
		UserInfoActivity.activity = this;
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		TranObject obj = new TranObject();
		// The switch sends type 5 when turned on and 6 when turned off, together with the user id,
		// and resumes or stops JPush to match.
		obj.setUserid(uManager.getUser().getId());
		if (isChecked) {
			obj.setType((byte) 5);
			showToast("开启工作");
			txtState.setText("工作中");
			JPushInterface.resumePush(getApplicationContext());
		} else {
			obj.setType((byte) 6);
			showToast("结束工作");
			txtState.setText("休息中");
			JPushInterface.stopPush(getApplicationContext());
		}
		// Toggles made before the client connects are not sent.
		if (client != null) {
			client.getClientOutputThread().setMsg(obj);
		}
	}

	@Override
	public void Message(TranObject msg) {
		final OrderQdManager qdmanager = OrderQdManager.getInastanc();
		// The payload must be a Map, or the cast throws on that thread before anything is queued.
		final Map<String, Object> order = (Map<String, Object>) msg.getObject();
		System.out.println("转化成功");
		// The order list and the player are touched only inside the posted Runnable, on handler's
		// thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				qdmanager.addOrder(order);
				player.play();
				// Each call adds one order, so removing index 30 once holds the list at 30
				// entries: a new order raises the size to 31 and the element at index 30 is
				// dropped.
				if (qdmanager.getOrders().size() > 30) {
					qdmanager.getOrders().remove(30);
				}
			}
		});
	}

	/**
	 * 启动抢单接口
	 */
	private void startQdanService() {
		Intent intent = new Intent(this, QdanService.class);
		intent.putExtra("userId", uManager.getUser().getId());
		startService(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// This runs on every resume, so permission changes made in system settings are picked up
		// on return.
		initPermission();
	}

	@Override
	public void sendedQdan() {
		// This QdanInterface callback switches to the qdanFragment tab unless that tab is already
		// visible.
		if (curFragment != qdanFragment) {
			showFragment(qdanFragment, "qdan");
			changeTab(linQd);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) { // 定位权限
			// Fewer than two results, as when the request is cancelled, count as denied.
			if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
				flag = false;
			} else {
				flag = true;
			}
			return;
		}

	}

	/**
	 * 监听返回--是否退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;

		// Only the back key's ACTION_DOWN is handled. Presses 1500 ms apart exit, while presses
		// 2500 ms apart show the toast again and restart the window.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 判断时间间隔
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				// 弹出提示，可以有多种方式
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// 释放所有资源退出App
				finish();
				System.exit(0);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		// Returning true for the back key stops the default handling that would finish the
		// activity.
		return result;
	}
}
