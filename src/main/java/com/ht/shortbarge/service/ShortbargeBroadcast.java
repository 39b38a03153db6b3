/*
 * Broadcast receiver that dispatches on the intent's action string. ACTION_QDAN calls the static
 * qdanInterface if one is registered, ACTION_RECEVELACTION walks the static locationIfces list,
 * and ACTION_SENDLOCATION only logs. Callbacks and the last location live in static fields that
 * every receiver instance shares.
 */
package com.ht.shortbarge.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class ShortbargeBroadcast extends BroadcastReceiver {
	
	public static String ACTION_QDAN="ACTION_QDAN";
	public static String ACTION_RECEVELACTION="ACTION_RECEVELACTION";
	public static String ACTION_SENDLOCATION="ACTION_SENDLOCATION";
	public static Location curLoaction;
	public static QdanInterface qdanInterface;
	public static List<LoactionInteface> locationIfces=new ArrayList<LoactionInteface>();
	@Override
	public void onReceive(Context context, Intent intent) {
		// Precondition: the intent must carry an action, because equals is called directly on it.
		String action=intent.getAction();
		if(action.equals(ACTION_QDAN)){
			if(qdanInterface!=null){
				qdanInterface.sendedQdan();
			}
		}
		else if(action.equals(ACTION_RECEVELACTION)){
			
			for(LoactionInteface ll:locationIfces){
			}
		}
		else if(action.equals(ACTION_SENDLOCATION)){
			System.out.println("发送坐标...");
		}
	}

}
