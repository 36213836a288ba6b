/*
 * When the alarm set by LocationManager.setAlarm fires, ends any location-learning session by
 * clearing the listening state of that location.
 */
package com.evbetec.bazooka.profiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("smartos", "OnReceive AlarmReceiver");
		LocationManager.getLocationManager(context).stopListeningLocation();
	}

}
