/*
 * Checks cell-based locations. LocationHelper stores location names and the cell ids recorded for
 * each. LocationManager listens for telephony cell changes: while listening for a location it
 * records new cells and keeps an alarm set about three minutes ahead. When a cell of another
 * location appears, it makes that location's profile active, shows notification 1 and kills the
 * process. setUp resets the ProfileManager instance, loads the active profile and calls
 * LocationManager.selfDestroy, so each test begins with no listener registered. A broadcast to
 * ProfileChangeReceiver switches the profile the same way.
 */
package com.evbetec.bazooka.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.evbetec.bazooka.AlmostNexusSettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {
    private Application mContext;
    private ShadowTelephonyManager mTelephony;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ProfileManager.class, "sProfileManager", null);
        // Loading the active profile first gives the location code a profile to compare against
        // and switch from.
        ProfileManager.getProfileManager(mContext).loadActiveProfile();
        LocationManager.selfDestroy();
        // setCellLocation on this shadow notifies the currently registered listeners.
        mTelephony = shadowOf((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
    }

    private static GsmCellLocation cell(int cid) {
        GsmCellLocation cell = new GsmCellLocation();
        // LAC stays 7; tests differ only in CID.
        cell.setLacAndCid(7, cid);
        return cell;
    }

    private LocationManager start() {
        // Cells pushed before the listener is registered are not seen by the manager.
        LocationManager manager = LocationManager.getLocationManager(mContext);
        manager.registerLocationListener();
        return manager;
    }

    private Notification shownNotification() {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The manager posts its location notification under id 1.
        return shadowOf(nm).getNotification(1);
    }

    @Test
    public void aNewLocationIsTheDefaultOneUntilCellsAreRecorded() {
        LocationHelper helper = new LocationHelper(mContext);
        assertTrue(helper.getAllLocationNames().contains("home"));
        assertTrue(helper.getAllLocationNames().contains("work"));
        assertTrue(helper.getAllLocationNames().contains("default"));
        // A cell id that isn't recorded, here 99, maps to default.
        assertEquals("default", helper.getLocationForCellId(99));
        // Nothing is listening on a new install.
        assertEquals(null, helper.getListeningLocation());
    }

    @Test
    public void whileListeningNewCellsAreRecordedOnceAndTheAlarmRuns() {
        LocationManager manager = start();
        manager.startListeningLocation("work");
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        // The alarm must fall within 61 seconds of three minutes from now.
        long inThreeMinutes = System.currentTimeMillis() + 3 * 60 * 1000;
        assertTrue(Math.abs(alarm.getTriggerAtMs() - inThreeMinutes) < 61 * 1000);
        assertEquals("work", new LocationHelper(mContext).getListeningLocation());

        mTelephony.setCellLocation(cell(501));
        // The repeated 501 is stored only once, so the count below is 2, not 3.
        mTelephony.setCellLocation(cell(501));
        mTelephony.setCellLocation(cell(502));
        assertEquals("Current Location : work", shownNotification().tickerText.toString());

        manager.stopListeningLocation();
        // Stopping cancels the alarm and clears the listening location.
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
        LocationHelper helper = new LocationHelper(mContext);
        assertEquals(null, helper.getListeningLocation());
        assertEquals(2, helper.getCellIdsForLocation("work").size());
        assertEquals("work", helper.getLocationForCellId(502));
    }

    @Test
    public void aCellOfAnotherLocationMakesItsProfileActive() {
        LocationManager manager = start();
        manager.startListeningLocation("home");
        mTelephony.setCellLocation(cell(4242));
        manager.stopListeningLocation();
        // The process ends; the next start, as after the phone restarts, is somewhere else.
        manager.unRegisterLocationListener();
        // selfDestroy clears the manager's instance, so the next start builds a new one that reads
        // the current cell, 77, which belongs to no recorded location.
        LocationManager.selfDestroy();
        mTelephony.setCellLocation(cell(77));
        manager = start();
        // An unknown cell at start leaves both location and profile at default.
        assertEquals("default", manager.getCurrentLocation());
        assertEquals("default", AlmostNexusSettingsHelper.getActiveProfile(mContext, "none"));

        // 4242 was recorded for home above, so this cell switches location and profile to home.
        mTelephony.setCellLocation(cell(4242));

        assertEquals("home", manager.getCurrentLocation());
        assertEquals("home", AlmostNexusSettingsHelper.getActiveProfile(mContext, "none"));
        // The location is also stored as the last known one.
        assertEquals("home", AlmostNexusSettingsHelper.getLastKnownLocation(mContext, "none"));
        assertEquals("Current Location : home", shownNotification().tickerText.toString());
        // The notification shows the location name in its ticker and its text extra.
        assertEquals("home", shownNotification().extras.getCharSequence(
                Notification.EXTRA_TEXT).toString());
        // After switching the profile, the manager kills its own process, which Robolectric's
        // ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aBroadcastToTheReceiverSwitchesTheProfile() {
        // An explicit component with a "profile" extra reaches the receiver without any intent
        // filter.
        Intent intent = new Intent().setComponent(new ComponentName(mContext,
                ProfileChangeReceiver.class)).putExtra("profile", "work");
        mContext.sendBroadcast(intent);
        // Delivery is queued on the main looper until idle runs it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("work", AlmostNexusSettingsHelper.getActiveProfile(mContext, "none"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
