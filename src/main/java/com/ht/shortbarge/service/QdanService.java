/*
 * Unbound Android service that creates a Handler on the thread running onCreate and runs location
 * setup when it is created. It can read the stored user id from UserManager preferences. It can
 * also send an ACTION_RECEVELACTION broadcast for ShortbargeBroadcast to handle.
 */
package com.ht.shortbarge.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;

import com.ht.shortbarge.manager.MLocationManager;
import com.ht.shortbarge.manager.UserManager;

public class QdanService extends Service {
	private Handler handler;
	public static final String ACTION = "com.ht.shortbarge.service.QdanService";
	private Location curLoaction;
	private MLocationManager lManager;
	private long userId;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, never bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();

		System.out.println("service开始.....");
		initLocation();
	}

	@Override
	public void onStart(Intent intent, int startId) {

	}


	private void initLocation() {
		
	}


	public long getUserId_2() {
		// Stays 0 when the preference lookup throws, so callers get 0 instead of an exception.
		long id = 0;
		try {
			id = UserManager.instance(getApplicationContext())
					.getPreferenceValueLong("userid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void sendBroadcast() {

		// The intent carries only the action string and no extras, so receivers get no payload
		// with it.
		Intent intent = new Intent();
		intent.setAction(ShortbargeBroadcast.ACTION_RECEVELACTION);
		sendBroadcast(intent);

	}
}
