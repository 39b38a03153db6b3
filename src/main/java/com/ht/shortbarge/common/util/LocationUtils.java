/*
 * Returns the last known fix from the best enabled provider that meets the criteria. When there is
 * no fix, it registers a shared do-nothing listener so the provider starts producing fixes for
 * later calls. That static listener is registered at most once until unRegisterListener removes
 * it. Without location permission the SecurityException is caught and null is returned.
 */
package com.ht.shortbarge.common.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * 系统定位工具
 */
public class LocationUtils {

	/** 定位结果回调 */
	public interface ILocationListener {
		public void onSuccessLocation(Location location);
	}

	/** 没有最后位置时注册的监听, 让定位源开始定位; unRegisterListener 取消 */
	private static LocationListener listener;

	/**
	 * 符合条件的最佳可用定位源的最后位置, 没有时为 null(并开始在该源上定位)
	 */
	public static Location getBestLocation(Context context, Criteria criteria) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String provider = lm.getBestProvider(criteria, true);
		try {
			Location location = provider == null ? null : lm.getLastKnownLocation(provider);
			// Registers only when a provider exists, no fix was found and no listener is already
			// registered.
			if (location == null && provider != null && listener == null) {
				listener = new LocationListener() {
					public void onLocationChanged(Location location) {
					}

					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					public void onProviderEnabled(String provider) {
					}

					public void onProviderDisabled(String provider) {
					}
				};
				// The minimum interval is 60000 ms and the minimum distance 0. Updates are sent to
				// the main looper, so a caller on a thread without a Looper still works.
				lm.requestLocationUpdates(provider, 60000, 0, listener, Looper.getMainLooper());
			}
			return location;
		} catch (SecurityException e) {
			return null;
		}
	}

	public static void unRegisterListener(Context context) {
		if (listener != null) {
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
			listener = null;
		}
	}
}
