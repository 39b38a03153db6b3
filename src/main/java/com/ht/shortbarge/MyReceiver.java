/*
 * Handles JPush broadcasts by action: registration, custom-message, rich-push and
 * connection-change actions do no lasting work, while a received notification and an opened
 * notification drive the app. When a notification arrives, the current hour picks the JPush
 * notification style (sound and vibration, or vibration only). It then broadcasts
 * ACTION_SENDLOCATION and calls sendedQdan on whichever of the two static QdanInterface hooks
 * other screens have set. When a notification is opened by a user who has a stored phone number,
 * it brings MainActivity to the front with a "qdan" flag, then broadcasts and notifies only the
 * main-page hook.
 */
package com.ht.shortbarge;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.ht.shortbarge.common.util.MusicPlayer;
import com.ht.shortbarge.manager.UserManager;
import com.ht.shortbarge.service.QdanInterface;
import com.ht.shortbarge.service.ShortbargeBroadcast;

import java.util.Calendar;
import java.util.Date;

public class MyReceiver extends BroadcastReceiver
{
	private static final String TAG = "JPush";
	private MusicPlayer player;
	/**
	 * Static so that the screens which set these hooks and each receiver instance share the same
	 * reference; null means no screen is listening, and each call site checks for that.
	 */
	public static QdanInterface qdanInterface;
	public static QdanInterface mainInaterface;	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (player == null)
		{
			// Created once per receiver instance, on the first broadcast it handles.
			player = new MusicPlayer(context, R.raw.notice);
		}
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
		{
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		}
		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
		{
		}
		else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
		{
			// 在视图上方显示提醒，并发出提醒声音
			int n = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			try
			{
				// 判断当前时间是否在7:00~21:59之间，是则发出声音＋震动，否则只是震动
				Calendar cc = Calendar.getInstance();
				cc.setTime(new Date(System.currentTimeMillis()));
				// Hours 7 through 21 are inclusive, so 21:59 gives hour 21 and plays sound, while
				// 22:00 gives hour 22 and only vibrates; 06:59 also only vibrates.
				if (cc.get(Calendar.HOUR_OF_DAY) >= 7 && cc.get(Calendar.HOUR_OF_DAY) <= 21)
				{
					setSoundAndVibrate(true, true);
				}
				else
				{
					setSoundAndVibrate(false, true);
				}
				// The catch at 79 keeps a failure in the style setup or in either hook from
				// escaping onReceive.
				sendBroadcast(context);
				if (qdanInterface != null)
				{
					qdanInterface.sendedQdan();
				}
				// 调用主页面接口方法
				if (mainInaterface != null)
				{
					mainInaterface.sendedQdan();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
		{
			// Opening a notification does nothing unless a user is stored and that user has a
			// phone number.
			if (UserManager.instance(null).getUser() != null && UserManager.instance(null).getUser().getPhone() != null)
			{
				// 跳转到主页面
				Intent i = new Intent(context, MainActivity.class);
				// The "qdan" flag is added to the incoming JPush extras, and all of them are
				// forwarded to MainActivity.
				bundle.putBoolean("qdan", true);
				i.putExtras(bundle);
				// NEW_TASK is needed because a receiver's Context is not an Activity; CLEAR_TOP
				// finishes any activities above an existing MainActivity so that MainActivity
				// receives the intent.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
				try
				{
					// Unlike the received branch, this one notifies only mainInaterface and never
					// qdanInterface.
					sendBroadcast(context);
					// 调用主页面接口方法
					if (mainInaterface != null)
					{
						mainInaterface.sendedQdan();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction()))
		{
		}
		else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction()))
		{
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
		}
	}
	private void sendBroadcast(Context context)
	{
		// The broadcast is implicit and carries no extras; receivers registered for
		// ACTION_SENDLOCATION only learn that a notification event happened.
		Intent intent = new Intent();
		intent.setAction(ShortbargeBroadcast.ACTION_SENDLOCATION);
		context.sendBroadcast(intent);
	}
	/**
	 * 设置消息提醒样式(声音、震动)
	 */
	private void setSoundAndVibrate(boolean isOpenSound, boolean isOpenVibrate)
	{
		// Each of the four flag combinations maps to one Notification default: both true gives
		// DEFAULT_ALL, vibrate only gives DEFAULT_VIBRATE, sound only gives DEFAULT_SOUND, and
		// neither gives DEFAULT_LIGHTS. onReceive uses only the first two.
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(UserInfoActivity.activity);
		builder.statusBarDrawable = R.mipmap.applogo;// 设置Notification的图标
		if (isOpenVibrate && !isOpenSound)
		{
			builder.notificationDefaults = Notification.DEFAULT_VIBRATE;// 设置只振动
		}
		else if (isOpenSound && !isOpenVibrate)
		{
			builder.notificationDefaults = Notification.DEFAULT_SOUND;// 设置只有声音
		}
		else if (isOpenSound && isOpenVibrate)
		{
			// 震动加声音
			builder.notificationDefaults = Notification.DEFAULT_ALL;
		}
		else
		{
			builder.notificationDefaults = Notification.DEFAULT_LIGHTS;// 设置只有灯光
		}
		JPushInterface.setDefaultPushNotificationBuilder(builder);
	}
}
