/*
 * Receives a broadcast carrying a profile name under the extra key profile and makes it the active
 * profile. Broadcasts without extras or without that key are ignored.
 */
package com.evbetec.bazooka.profiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ProfileChangeReceiver extends BroadcastReceiver {

    private static final String PROFILE_KEY = "profile";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.v("ProfileBroadcast", "onReceive++");
		Bundle bundle = intent.getExtras();
		
		if (bundle != null) {			
			
			String profile = bundle.getString(PROFILE_KEY);
			if (profile != null) {
				ProfileManager profileManager = ProfileManager.getProfileManager(context);
				profileManager.setActiveProfile(profile);
				// Ends the process right after the new profile is saved.
				android.os.Process.killProcess(android.os.Process.myPid());
			
			}
		}
	}

}
