/*
 * Sets up a full-screen lockscreen activity. onCreate turns the window into a system alert without
 * a title or status bar, routes volume to the music stream and closes open system dialogs. After
 * that the back key is ignored, and onKeyDown consumes every key press, with the volume keys
 * changing the music volume. Losing focus on API 17 or later collapses the status bar panels.
 */
package com.evbetec.bazooka.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class ScreenContainer extends Activity {

    private StatusBarManager mStatusBarManager;
    private AudioManager mAudioManager = null;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // requestWindowFeature must run before a content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        mStatusBarManager = (StatusBarManager)getSystemService(Context.STATUS_BAR_SERVICE);
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    
    }


	@Override 
	public void onBackPressed() {
	    //Do not allow to cancel this activity by hitting back button.
	}
   
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (mAudioManager != null) {
                // A flags value of 0 changes the volume without showing the system volume panel.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,0);
            }

            return true;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (mAudioManager != null) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,0);
               
            }

            return true;
      
        case KeyEvent.KEYCODE_HOME:
            return true;
            
        default:
            // Returning true for every key code, including those not handled above, keeps all key
            // presses from reaching the default handling.
            return true;
        }
    }
      
    
    @SuppressLint("NewApi")
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
       if (!hasFocus && Build.VERSION.SDK_INT >= 17) {
           // Pulls the notification shade back up when it takes focus from this screen.
           mStatusBarManager.collapsePanels();
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
