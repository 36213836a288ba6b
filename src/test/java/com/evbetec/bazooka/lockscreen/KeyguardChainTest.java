package com.evbetec.bazooka.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.evbetec.bazooka.preference.PreferencesProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class KeyguardChainTest {
    private Application mContext;
    private ShadowApplication mShadowApp;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mShadowApp = Shadows.shadowOf(mContext);
    }

    private void setToggle(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean(PreferencesProvider.Application.LOCKSCREEN_TOGGLE, on).commit();
    }

    @Test
    public void bootStartsTheServiceWhileTheToggleIsOnOrUnset() {
        new KeyguardBootLoader().onReceive(mContext, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = mShadowApp.getNextStartedService();
        assertEquals(KeyguardBootService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void userPresentStopsTheServiceWhileTheToggleIsOff() {
        setToggle(false);
        new KeyguardBootLoader().onReceive(mContext, new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(mShadowApp.getNextStartedService());
        assertEquals(KeyguardBootService.class.getName(),
                mShadowApp.getNextStoppedService().getComponent().getClassName());
    }
}
