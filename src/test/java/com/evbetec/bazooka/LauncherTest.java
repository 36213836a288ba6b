/*
 * Runs the Launcher activity under Robolectric and checks what starting it brings up: the active
 * profile, a telephony listener for cell changes, the desktop indicator holding a preview pager,
 * and one notification. It also checks that the first two options-menu items start the theme
 * chooser and the profiles screen. Before each test, setUp clears the static ProfileManager
 * instance and calls LocationManager.selfDestroy, so no profile or cell-tracking state carries
 * over from an earlier test.
 */
package com.evbetec.bazooka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.Menu;
import android.view.View;

import com.evbetec.bazooka.profiles.LocationHelper;
import com.evbetec.bazooka.profiles.LocationManager;
import com.evbetec.bazooka.profiles.ProfileManager;
import com.evbetec.bazooka.profiles.ProfilesActivity;
import com.evbetec.bazooka.themes.NTThemeChooserTabs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void setUp() {
        // Nulling the static field means the next ProfileManager lookup builds a new instance
        // instead of reusing the one left by an earlier test.
        ReflectionHelpers.setStaticField(ProfileManager.class, "sProfileManager", null);
        LocationManager.selfDestroy();
    }

    /**
     * Robolectric's shadow of the telephony service lets the test read the listener the launcher
     * registered and push cell locations to it.
     */
    private ShadowTelephonyManager telephony(Context context) {
        return shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void startsWithTheActiveProfileLocationTrackingAndTheIndicator() {
        // The cell has LAC 7 and CID 4242. It is recorded under "home" before the launcher starts,
        // so the destroyed launcher's listener has a known cell to react to.
        GsmCellLocation homeCell = new GsmCellLocation();
        homeCell.setLacAndCid(7, 4242);
        LocationHelper helper = new LocationHelper(RuntimeEnvironment.getApplication());
        helper.insertCellIdToLocation("home", homeCell);
        // Passes false for home's listener state after the cell is inserted.
        helper.updateListenerStateForLocation("home", false);

        // setup() takes the activity through create, start and resume, so everything done at
        // startup has run before the assertions.
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();

        assertEquals("default", AlmostNexusSettingsHelper.getProfile());
        // A non-null listener shows that the launcher subscribed to telephony updates during
        // startup.
        assertNotNull(telephony(launcher).getListener());
        View indicator = launcher.findViewById(R.id.desktop_indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertTrue(((DesktopIndicator) indicator).getChildAt(0) instanceof PreviewPager);
        NotificationManager nm = (NotificationManager) launcher.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted, not merely at least one.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // Once destroyed, a cell of another location no longer switches the profile.
        controller.destroy();
        // The shadow delivers this cell only to listeners that are still registered.
        telephony(launcher).setCellLocation(homeCell);
        assertEquals("default", AlmostNexusSettingsHelper.getActiveProfile(launcher, "none"));
    }

    @Test
    public void itsMenuLeadsToTheThemeChooserAndTheProfilesScreen() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ShadowActivity shadow = shadowOf(launcher);

        // Menu.FIRST is the chooser item and Menu.FIRST + 1 the profiles item. clickMenuItem
        // returns true only when an item with that id exists and was handled.
        assertTrue(shadow.clickMenuItem(Menu.FIRST));
        // getNextStartedActivity removes and returns the oldest intent the shadow recorded, so the
        // second call at the profiles step sees only the intent from that click.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(NTThemeChooserTabs.class.getName(), chooser.getComponent().getClassName());

        assertTrue(shadow.clickMenuItem(Menu.FIRST + 1));
        Intent profiles = shadow.getNextStartedActivity();
        assertEquals(ProfilesActivity.class.getName(), profiles.getComponent().getClassName());
    }
}
