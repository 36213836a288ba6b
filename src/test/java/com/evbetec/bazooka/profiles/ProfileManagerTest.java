/*
 * Checks ProfileManager against its settings and the launcher database. A new install lists
 * default, home and work, with default active. New names are appended in order and refused when
 * already listed. Deleting a profile empties its settings file and its favorites rows, and falls
 * back to default only when the deleted profile was active. The theme package name is read from
 * the settings file of whichever profile is active. Each test drops the static instance and loads
 * the active profile, so none sees another's profiles.
 */
package com.evbetec.bazooka.profiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evbetec.bazooka.AlmostNexusSettingsHelper;
import com.evbetec.bazooka.LauncherModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest {
    private Application mContext;
    private ProfileManager mProfileManager;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ProfileManager.class, "sProfileManager", null);
        mProfileManager = ProfileManager.getProfileManager(mContext);
        mProfileManager.loadActiveProfile();
    }

    /**
     * Only the profile column is set; _id is assigned by SQLite.
     */
    private void addFavorite(SQLiteDatabase db, String profile) {
        ContentValues values = new ContentValues();
        values.put(LauncherModel.PROFILE, profile);
        db.insert(LauncherModel.TABLE_FAVORITES, null, values);
    }

    /**
     * Opens the launcher database, counts favorites rows for the profile, then closes both the
     * cursor and the database, so later opens in the test don't hold a connection.
     */
    private int favorites(String profile) {
        SQLiteDatabase db = mContext.openOrCreateDatabase(LauncherModel.DATABASE_NAME,
                Context.MODE_PRIVATE, null);
        Cursor c = db.query(LauncherModel.TABLE_FAVORITES, null, LauncherModel.PROFILE + "=?",
                new String[] { profile }, null, null, null);
        int count = c.getCount();
        c.close();
        db.close();
        return count;
    }

    @Test
    public void newInstallListsDefaultHomeAndWorkWithDefaultActive() {
        // The built-in profiles come in this order, and the active one, read from settings, agrees
        // with getProfile.
        assertArrayEquals(new String[] { "default", "home", "work" },
                mProfileManager.listAllProfiles());
        assertEquals("default", AlmostNexusSettingsHelper.getActiveProfile(mContext, "none"));
        assertEquals("default", AlmostNexusSettingsHelper.getProfile());
    }

    @Test
    public void addsInOrderAndRefusesANameListedAlready() {
        assertTrue(mProfileManager.addNewProfile("gym"));
        assertTrue(mProfileManager.addNewProfile("car"));
        // A listed name is refused with false, whether it was added by the test or built in, such
        // as default.
        assertFalse(mProfileManager.addNewProfile("gym"));
        assertFalse(mProfileManager.addNewProfile("default"));
        assertArrayEquals(new String[] { "default", "home", "work", "gym", "car" },
                mProfileManager.listAllProfiles());
    }

    @Test
    public void deleteClearsTheSettingsFileAndTheDatabaseRowsAndFallsBackToDefault() {
        mProfileManager.addNewProfile("gym");
        mProfileManager.setActiveProfile("gym");
        mContext.getSharedPreferences("gym", Context.MODE_PRIVATE).edit()
                .putString("themePackageName", "some.theme").commit();
        SQLiteDatabase db = mContext.openOrCreateDatabase(LauncherModel.DATABASE_NAME,
                Context.MODE_PRIVATE, null);
        // The table, with just _id and profile, is made here so the delete has rows to remove.
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, profile TEXT)");
        addFavorite(db, "gym");
        addFavorite(db, "gym");
        addFavorite(db, "work");
        db.close();

        // The deleted profile was the active one, which is why the active profile falls back to
        // default.
        mProfileManager.deleteProfile("gym");

        assertArrayEquals(new String[] { "default", "home", "work" },
                mProfileManager.listAllProfiles());
        // The file still opens, but with no keys.
        assertTrue(mContext.getSharedPreferences("gym", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(0, favorites("gym"));
        // The other profile's row stays.
        assertEquals(1, favorites("work"));
        assertEquals("default", AlmostNexusSettingsHelper.getActiveProfile(mContext, "none"));
    }

    @Test
    public void deletingAnotherProfileKeepsTheActiveOneAndMakesTheTableWhenMissing() {
        mProfileManager.setActiveProfile("work");
        // No favorites table exists in this test; counting home's rows afterwards works only
        // because the delete created it.
        mProfileManager.deleteProfile("home");
        assertEquals("work", AlmostNexusSettingsHelper.getActiveProfile(mContext, "none"));
        assertEquals(0, favorites("home"));
    }

    @Test
    public void themeNameIsReadFromTheActiveProfilesFile() {
        mProfileManager.setActiveProfile("work");
        // work's file has no theme key, so the fallback is returned.
        assertEquals("9T.Default theme",
                AlmostNexusSettingsHelper.getThemePackageName(mContext, "9T.Default theme"));
        // The key and the file that the chooser's ApplyThemeRunnable writes.
        mContext.getSharedPreferences(AlmostNexusSettingsHelper.getProfile(), 0).edit()
                .putString("themePackageName", "org.example.theme").commit();
        // The value is read back from the active profile's file.
        assertEquals("org.example.theme",
                AlmostNexusSettingsHelper.getThemePackageName(mContext, "9T.Default theme"));
        mProfileManager.setActiveProfile("home");
        // home's file lacks the key, so switching profiles brings the fallback back: the lookup
        // follows the active profile.
        assertEquals("9T.Default theme",
                AlmostNexusSettingsHelper.getThemePackageName(mContext, "9T.Default theme"));
    }
}
