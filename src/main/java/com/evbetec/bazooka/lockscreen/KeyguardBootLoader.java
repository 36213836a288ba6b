package com.evbetec.bazooka.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evbetec.bazooka.preference.PreferencesProvider;

/**
 * Starts or stops {@link KeyguardBootService} at boot or when the user is
 * present, depending on the lockscreen toggle.
 */
public class KeyguardBootLoader extends BroadcastReceiver {
    private static final String TAG = "NoLock/" + KeyguardBootLoader.class.getSimpleName();

   public static final int MANIFEST_DEFAULT_WIDTH = 480;
   public static final int MANIFEST_DEFAULT_HEIGHT = 800;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents whose action starts with "com.prinonix.lockscreen" are ignored without logging.
        if (!action.startsWith("com.prinonix.lockscreen")){
	     Log.e(TAG, "Received intent " + intent.toString());
	    if (Intent.ACTION_BOOT_COMPLETED.equals(action)
	            || Intent.ACTION_USER_PRESENT.equals(action)) {
	    	// The toggle defaults to true, so the service starts when no preference has been
	    	// stored.
	    	boolean toggle = PreferencesProvider.Application.getLockscreenToggle(context, true);
	    	if(toggle){
	    		KeyguardBootService.startService(context);
	    	} else {
	    		KeyguardBootService.stopService(context);
	    	}
	    } else {
	        Log.e(TAG, "Received unexpected intent " + intent.toString());
	    }
	}
	 
    }  
}
