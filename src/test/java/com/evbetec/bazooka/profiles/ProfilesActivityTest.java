/*
 * Exercises the profiles screen under Robolectric by reaching it as a user does: setUp starts a
 * Launcher, clicks one of its menu items and builds ProfilesActivity from the intent that click
 * started. The tests drive the screen through three helpers: listed reads the names the adapter
 * shows, choose clicks a row, and newLocation fills in and confirms the new-location dialog.
 * Results are checked in the list, in toasts, in shared preferences, in the launcher database, in
 * LocationHelper's store and in the active profile. The profile and location singletons are reset
 * before anything is built.
 */
package com.evbetec.bazooka.profiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evbetec.bazooka.AlmostNexusSettingsHelper;
import com.evbetec.bazooka.Launcher;
import com.evbetec.bazooka.LauncherModel;
import com.evbetec.bazooka.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProfilesActivityTest {
    private ProfilesActivity mActivity;
    private ListView mList;

    /** Opens the screen from the menu of a running Launcher. */
    @Before
    public void setUp() {
        // Both managers keep state in static fields, so they are reset here, before the Launcher
        // builds anything from them.
        ReflectionHelpers.setStaticField(ProfileManager.class, "sProfileManager", null);
        LocationManager.selfDestroy();
        // setup() creates, starts and resumes the Launcher so its options menu exists, and the
        // item at Menu.FIRST + 1 is the one whose started intent opens ProfilesActivity.
        ShadowActivity launcher = shadowOf(Robolectric.buildActivity(Launcher.class).setup().get());
        launcher.clickMenuItem(android.view.Menu.FIRST + 1);
        // visible() attaches the window, so the ListView lays out and choose has child views to
        // click.
        mActivity = Robolectric.buildActivity(ProfilesActivity.class,
                launcher.getNextStartedActivity()).setup().visible().get();
        mList = (ListView) mActivity.findViewById(R.id.profiles);
    }

    /**
     * Returns the profile names in adapter order, read from each row's profile_name view; with the
     * three stock profiles it gives default, home, work. Idling the main looper first lets posted
     * list updates land before the adapter is read.
     */
    private String[] listed() {
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            names.add(((TextView) mList.getAdapter().getView(i, null, mList)
                    .findViewById(R.id.profile_name)).getText().toString());
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Clicks the row at position as a user would; populateItems makes the ListView create its
     * child rows, so getChildAt has a view to click.
     */
    private void choose(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(mList).populateItems();
        mList.getChildAt(position).performClick();
    }

    /**
     * The dialog is taken as the latest AlertDialog, so it must be the one this menu click opened;
     * its whole view is the EditText that receives name.
     */
    private void newLocation(String name) {
        shadowOf(mActivity).clickMenuItem(R.id.menu_new_location);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsTheProfilesWithTheActiveOneChecked() {
        // Row 0, default, is the active profile, so its radio button is the checked one.
        assertArrayEquals(new String[] { "default", "home", "work" }, listed());
        shadowOf(mList).populateItems();
        assertTrue(((android.widget.RadioButton) mList.getChildAt(0)
                .findViewById(R.id.active_profile)).isChecked());
    }

    @Test
    public void aNewLocationIsListedAndStoredAsALocation() {
        newLocation("gym");
        assertArrayEquals(new String[] { "default", "home", "work", "gym" }, listed());
        // The name also reaches LocationHelper's store, so confirming the dialog adds a location
        // and not only a list row.
        assertTrue(new LocationHelper(mActivity).getAllLocationNames().contains("gym"));
    }

    @Test
    public void anEmptyNameAddsNothingAndSaysSo() {
        // Whitespace alone counts as no name, so nothing is added and a toast asks for one.
        newLocation("  ");
        assertArrayEquals(new String[] { "default", "home", "work" }, listed());
        assertEquals("Enter a name for the new location", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingTheChosenProfileRemovesItsListingFileAndRows() {
        newLocation("gym");
        // Gives gym an entry to remove in each store: a preferences file named after it and a
        // favorites row tagged with it.
        mActivity.getSharedPreferences("gym", Context.MODE_PRIVATE).edit()
                .putBoolean("loadWallpaper", true).commit();
        // The favorites table is created here with only _id and profile, the columns this deletion
        // test checks.
        SQLiteDatabase db = mActivity.openOrCreateDatabase(LauncherModel.DATABASE_NAME,
                Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, profile TEXT)");
        ContentValues values = new ContentValues();
        values.put("profile", "gym");
        db.insert("favorites", null, values);
        db.close();

        // gym is listed fourth, at position 3, and choosing it is what makes the delete item act
        // on it.
        choose(3);
        shadowOf(mActivity).clickMenuItem(R.id.menu_delete_profile);

        assertArrayEquals(new String[] { "default", "home", "work" }, listed());
        assertTrue(mActivity.getSharedPreferences("gym", Context.MODE_PRIVATE).getAll().isEmpty());
        db = mActivity.openOrCreateDatabase(LauncherModel.DATABASE_NAME, Context.MODE_PRIVATE, null);
        assertEquals(0, db.query("favorites", null, null, null, null, null, null).getCount());
        db.close();
    }

    @Test
    public void lookingIsNoChoice() {
        // Reading the rows without clicking one selects nothing, so delete only shows a toast, and
        // leaving does not kill the process, unlike in theChoiceIsAppliedOnLeaving.
        listed();
        shadowOf(mActivity).clickMenuItem(R.id.menu_delete_profile);
        assertEquals("Choose a profile to delete", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[] { "default", "home", "work" }, listed());
        mActivity.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aNewLocationLearnsItsCellsUntilTheAlarmEndsIt() {
        // home gets a known cell (lac 7, cid 4242) and its listener is switched off, so only
        // garden is listening when the phone reports a new cell.
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(7, 4242);
        LocationHelper helper = new LocationHelper(mActivity);
        helper.insertCellIdToLocation("home", cell);
        helper.updateListenerStateForLocation("home", false);
        newLocation("garden");
        assertArrayEquals(new String[] { "default", "home", "work", "garden" }, listed());

        GsmCellLocation garden = new GsmCellLocation();
        garden.setLacAndCid(7, 8101);
        TelephonyManager telephony = (TelephonyManager) mActivity.getSystemService(
                Context.TELEPHONY_SERVICE);
        // Reporting cell 8101 while garden listens records that cell for garden, which
        // getLocationForCellId then returns.
        shadowOf(telephony).setCellLocation(garden);
        assertEquals("garden", helper.getLocationForCellId(8101));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mActivity.getSystemService(
                Context.ALARM_SERVICE));
        // Firing the next scheduled alarm ends the listening, so no location listens afterwards,
        // and after moving back to cell 4242 the active profile is expected to be home.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(helper.getListeningLocation());
        shadowOf(telephony).setCellLocation(cell);
        assertEquals("home", AlmostNexusSettingsHelper.getActiveProfile(mActivity, "none"));
    }

    @Test
    public void theChoiceIsAppliedOnLeaving() {
        // choose(2) picks work, but the active profile stays default until onBackPressed applies
        // it, kills the process and finishes the activity.
        choose(2);
        assertEquals("default", AlmostNexusSettingsHelper.getActiveProfile(mActivity, "none"));
        mActivity.onBackPressed();
        assertEquals("work", AlmostNexusSettingsHelper.getActiveProfile(mActivity, "none"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(mActivity.isFinishing());
    }
}
