/*
 * Runs as a started service that keeps the system keyguard disabled while the device has no secure
 * lock. The static startService and stopService helpers address it by explicit component. Each
 * start command goes through handleStart, which disables the keyguard through a KeyguardLock or,
 * if a secure lock exists, hands off to handleEnd to re-enable it. onCreate registers a
 * ScreenOffReceiver for screen-off broadcasts, and onDestroy releases the lock before
 * unregistering that receiver.
 */
package com.evbetec.bazooka.lockscreen;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

/**
 * Disables the system keyguard while running and listens for the screen
 * turning off.
 */

public class KeyguardBootService extends Service {
    private static final String TAG = "NoLock/" + KeyguardBootService.class.getSimpleName();
    /**
     * Static, so lock-state changes from every instance are serialized on one monitor.
     */
    private static final Object LOCK = new Object();

    private final ScreenOffReceiver mScreenOffReceiver = new ScreenOffReceiver();
    private KeyguardManager.KeyguardLock mKeyguardLock;

	public static final void startService(Context context) {
	
	    ComponentName comp =  new ComponentName(context.getPackageName(), KeyguardBootService.class.getName());
	    // startService returns null when no matching service can be found, which the check below
	    // reports.
	    ComponentName service = context.startService((new Intent()).setComponent(comp));
	    Log.v("boot_complete", "The service loaded at boot!");
		System.out.println("The service loaded at boot!");
	    
	    if (service == null) {
	            Log.e(TAG, "Could not start service " + comp.toString());
	            System.out.println("Could not start service " + comp.toString());
	    }
	    
	}
	
	public static final void stopService(Context context) {
		
	    ComponentName comp =  new ComponentName(context.getPackageName(), KeyguardBootService.class.getName());	    
	    context.stopService((new Intent()).setComponent(comp));
	   
	        
	}

    void handleStart() {
        synchronized (LOCK) {
            // The keyguard is only disabled when no secure lock is set. Otherwise a keyguard
            // disabled earlier is given back, so a secure lock set since takes effect.
            if (KeyguardPolicies.mustDisableKeyguard(this)) {
                Log.d(TAG, "disabling keyguard");

                if (mKeyguardLock == null) {
                    mKeyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
                            .newKeyguardLock(getClass().toString());
                }
                
                // Re-enabling and then disabling on every start leaves the same lock in the
                // disabled state however many start commands arrive.
                mKeyguardLock.reenableKeyguard();
                mKeyguardLock.disableKeyguard();
            } else {
                handleEnd();
            }
        }
    }

    void handleEnd() {
        synchronized (LOCK) {
            Log.d(TAG, "reenabling keyguard");

            if (mKeyguardLock != null) {
                mKeyguardLock.reenableKeyguard();
                // Dropping the lock means the next handleStart asks KeyguardManager for a new one.
                mKeyguardLock = null;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");

        registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        // The keyguard is handed back before the receiver is removed, so a stopped service leaves
        // no keyguard disabled.
        handleEnd();

        unregisterReceiver(mScreenOffReceiver);

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");

        // Under low memory the keyguard is given back while the service keeps running; the next
        // start command disables it again.
        handleEnd();

        super.onLowMemory();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Log.d(TAG, "onStart");

        handleStart();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Log.d(TAG, "onStartCommand");

        handleStart();

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand and so handleStart again.
        return START_STICKY;
    }
    
    
}
