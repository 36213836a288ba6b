/*
 * Shows the themed lockscreen each time the screen turns off, but only when no secure lock is set
 * and the audio mode shows no call in progress.
 */
package com.evbetec.bazooka.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.evbetec.bazooka.lockscreen.styles.ThemeLockscreen;

public class ScreenOffReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
                && KeyguardPolicies.mustDisableKeyguard(context)) {
        	if(!isCallActive(context)){
        		Log.d("ScreenOffReceiver", "In screen off receiver");
        		
				Intent it = new Intent(context, ThemeLockscreen.class);
				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	            context.startActivity(it);	        	
        	} 
        }
    }
    
    public static boolean isCallActive(Context context) {
    	AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	int mode = manager.getMode();
    	// Ringing counts as a call, so an incoming call is not covered by the lockscreen.
    	if ((mode == AudioManager.MODE_IN_CALL) || (mode == AudioManager.MODE_RINGTONE) || (mode == AudioManager.MODE_IN_COMMUNICATION)) {
    		return true;
    	} else {
    		return false;
    	}
    }
}
