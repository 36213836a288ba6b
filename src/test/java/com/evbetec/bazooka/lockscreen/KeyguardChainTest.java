/*
 * Follows the lockscreen chain from boot. The boot receiver starts KeyguardBootService, which
 * turns off the system keyguard through a KeyguardLock and, on screen off, starts ThemeLockscreen
 * in a new task. The tests cover four cases: destroying the service re-enables the keyguard, no
 * lockscreen appears during a call, a PIN keeps the keyguard, and USER_PRESENT with the toggle off
 * stops the service. Each test first installs a lock_settings service that reports no credential.
 */
package com.evbetec.bazooka.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evbetec.bazooka.lockscreen.styles.ThemeLockscreen;
import com.evbetec.bazooka.preference.PreferencesProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KeyguardChainTest {
    /**
     * The application context; broadcasts and service starts go through it.
     */
    private Application mContext;
    /**
     * The application's shadow records every started service, stopped service and started
     * activity, which the tests read back in order.
     */
    private ShadowApplication mShadowApp;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mShadowApp = shadowOf(mContext);
        // With no credential set, the service is free to disable the keyguard at boot.
        LockSettings.install(LockSettings.NONE);
    }

    /**
     * commit writes synchronously, so the receiver sees the toggle as soon as it runs.
     */
    private void setToggle(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean(PreferencesProvider.Application.LOCKSCREEN_TOGGLE, on).commit();
    }

    /** Boots, and runs the service the boot receiver starts. */
    private ServiceController<KeyguardBootService> boot() {
        // Calling onReceive directly skips broadcast delivery. Its only visible result is the
        // service intent the shadow records.
        new KeyguardBootLoader().onReceive(mContext, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = mShadowApp.getNextStartedService();
        assertEquals(KeyguardBootService.class.getName(), started.getComponent().getClassName());
        // Builds the service from the very intent the receiver sent, then runs create and
        // startCommand with flags 0 and start id 1, as the system would for a first start.
        return Robolectric.buildService(KeyguardBootService.class, started).create().startCommand(0, 1);
    }

    private Intent screenOff() {
        // sendBroadcast only queues the delivery on the main looper; idle() runs it.
        mContext.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the screen-off broadcast started no activity.
        return mShadowApp.getNextStartedActivity();
    }

    @Test
    public void bootStartsTheServiceWhichDisablesTheKeyguardAndScreenOffOpensTheLockscreen() {
        ServiceController<KeyguardBootService> service = boot();
        // The service keeps its lock in a private field, read here by reflection.
        KeyguardManager.KeyguardLock lock = ReflectionHelpers.getField(service.get(), "mKeyguardLock");
        assertFalse(shadowOf(lock).isEnabled());

        Intent lockscreen = screenOff();
        assertEquals(ThemeLockscreen.class.getName(), lockscreen.getComponent().getClassName());
        // The lockscreen is started from a service rather than an activity, which Android allows
        // only with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((lockscreen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        service.destroy();
        // After destroy the keyguard is back on, and a later screen off starts nothing.
        assertTrue(shadowOf(lock).isEnabled());
        assertNull(screenOff());
    }

    @Test
    public void noLockscreenDuringACall() {
        boot();
        ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
        // Even with the service running, being in a call suppresses the lockscreen on screen off.
        assertNull(screenOff());
    }

    @Test
    public void aSecureLockKeepsTheKeyguardAndTheLockscreenAway() {
        ServiceController<KeyguardBootService> service = boot();
        KeyguardManager.KeyguardLock lock = ReflectionHelpers.getField(service.get(), "mKeyguardLock");
        // A PIN set while the keyguard is off takes effect at the service's next start.
        LockSettings.install(LockSettings.PIN);
        // Start id 2, because this is the service's second start command.
        service.startCommand(0, 2);
        assertTrue(shadowOf(lock).isEnabled());
        // Besides re-enabling the lock, the service drops its reference, which shows it is no
        // longer managing the keyguard.
        assertNull(ReflectionHelpers.getField(service.get(), "mKeyguardLock"));
        assertNull(screenOff());
    }

    @Test
    public void userPresentStopsTheServiceWhileTheToggleIsOff() {
        setToggle(false);
        // With the toggle off, USER_PRESENT starts nothing and stops the service instead.
        new KeyguardBootLoader().onReceive(mContext, new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(mShadowApp.getNextStartedService());
        assertEquals(KeyguardBootService.class.getName(),
                mShadowApp.getNextStoppedService().getComponent().getClassName());
    }
}
