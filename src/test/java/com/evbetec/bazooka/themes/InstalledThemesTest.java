/*
 * Tests the theme chooser's Installed tab and the swipes between its tabs. setUp resets the
 * profile and location singletons and registers one theme package with the package manager: an
 * activity answering the org.adw.launcher.THEMES intent, together with resources loaded from
 * target/test-theme.apk. openChooser opens the chooser from the Launcher's menu, and ThemeTabs
 * then starts the activity of the tab shown. Applying a theme is checked in the active profile's
 * preferences, the started service and the wallpaper. OnlineThemesTest also uses installTheme,
 * openChooser and fling.
 */
package com.evbetec.bazooka.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbetec.bazooka.AlmostNexusSettingsHelper;
import com.evbetec.bazooka.Launcher;
import com.evbetec.bazooka.R;
import com.evbetec.bazooka.lockscreen.KeyguardBootService;
import com.evbetec.bazooka.profiles.LocationManager;
import com.evbetec.bazooka.profiles.ProfileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class InstalledThemesTest {
    /**
     * Package name under which the test theme is registered; the tests compare stored package
     * names and the uninstall URI with it.
     */
    public static final String THEME = "org.example.theme.slate";
    private Application mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // Profile and location state is static, so it is reset before the chooser reads the active
        // profile.
        ReflectionHelpers.setStaticField(ProfileManager.class, "sProfileManager", null);
        LocationManager.selfDestroy();
        installTheme(mContext);
    }

    /** Stands in the theme package the test build made. */
    public static void installTheme(Context context) {
        AssetManager assets = new AssetManager();
        // The path is relative to the working directory, so the tests must run from the directory
        // holding target.
        assets.addAssetPath(new File("target/test-theme.apk").getAbsolutePath());
        installTheme(context, THEME, new Resources(assets,
                context.getResources().getDisplayMetrics(), context.getResources().getConfiguration()));
    }

    /** Stands in a theme package: an activity answering the themes intent, with those resources. */
    static void installTheme(Context context, String packageName, Resources resources) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        // The activity is named packageName + ".Theme" and gets a filter with the themes action
        // and CATEGORY_DEFAULT, which is how the chooser finds installed themes.
        ComponentName activity = new ComponentName(packageName, packageName + ".Theme");
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter("org.adw.launcher.THEMES");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(activity, filter);
        // Entries in this static map make resource lookups for packageName return the given
        // Resources.
        ShadowPackageManager.resources.put(packageName, resources);
    }

    private Bitmap wallpaper() {
        // Returns the bitmap last set as the system wallpaper, or null when none was set, which
        // aThemeWithoutAWallpaperLeavesTheWallpaperAlone relies on.
        return shadowOf(WallpaperManager.getInstance(mContext)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    /** Opens the chooser from the Launcher's menu, as a user does. */
    static NTThemeChooserTabs openChooser() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Menu.FIRST is the Launcher item whose started intent is used to build the chooser, so
        // the chooser gets what the Launcher sends.
        shadowOf(launcher).clickMenuItem(Menu.FIRST);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(NTThemeChooserTabs.class, intent).setup().get();
    }

    @Test
    public void theChooserOpensOnTheInstalledTabWithTheThemesTitleAndPreview() throws Exception {
        NTThemeChooserTabs tabs = openChooser();
        // The Installed tab, index 0, is the one shown on opening, and its content is an
        // NTThemeChooserOnline in the installed category.
        assertEquals(0, tabs.getTabHost().getCurrentTab());
        NTThemeChooserOnline installed = ThemeTabs.startCurrentTab(tabs, NTThemeChooserOnline.class).get();
        assertEquals("installed", installed.getCategory());

        GridView grid = (GridView) installed.findViewById(R.id.gridview);
        // One theme is listed, the one setUp registered, and its installed mark stays hidden on
        // this tab.
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Slate", ((TextView) row.findViewById(R.id.theme_name)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.installation_status).getVisibility());
        Bitmap preview = ThemeTabs.awaitBitmap((ImageView) row.findViewById(R.id.theme_preview), null);
        // The cache-miss bitmap is the preview's size; the theme's own preview is 60 x 100.
        if (preview.getWidth() != 60) {
            // Passing the first bitmap as unlike waits for a different one, the decoded preview.
            preview = ThemeTabs.awaitBitmap((ImageView) row.findViewById(R.id.theme_preview), preview);
        }
        assertEquals(60, preview.getWidth());
        assertEquals(100, preview.getHeight());
    }

    @Test
    public void aTapAppliesTheThemeToTheActiveProfile() throws Exception {
        NTThemeChooserTabs tabs = openChooser();
        final NTThemeChooserOnline installed =
                ThemeTabs.startCurrentTab(tabs, NTThemeChooserOnline.class).get();
        GridView grid = (GridView) installed.findViewById(R.id.gridview);
        // Applying the theme finishes the activity asynchronously, so await polls the looper until
        // it is finishing before anything is read.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        ThemeTabs.await(() -> installed.isFinishing());
        // The theme's values are written into the preferences file of the active profile; the
        // expected ones, including the 32-pixel-wide wallpaper and the KeyguardBootService start,
        // come from applying the theme apk.
        SharedPreferences profile = mContext.getSharedPreferences(
                AlmostNexusSettingsHelper.getProfile(), Context.MODE_PRIVATE);
        assertEquals(THEME, profile.getString("themePackageName", null));
        assertTrue(profile.getBoolean("uiABBg", false));
        assertFalse(profile.getBoolean("drawerLabels", true));
        assertEquals(0xFF00FF00, profile.getInt("highlights_color", 0));
        assertEquals("pager", profile.getString("uiDesktopIndicatorType", null));
        assertEquals(THEME, AlmostNexusSettingsHelper.getThemePackageName(mContext, null));
        Intent service = shadowOf(mContext).getNextStartedService();
        assertEquals(KeyguardBootService.class.getName(), service.getComponent().getClassName());
        assertEquals(32, wallpaper().getWidth());
    }

    @Test
    public void aThemeWithoutAWallpaperLeavesTheWallpaperAlone() throws Exception {
        // A theme whose resources hold none of a theme's values.
        String bare = "org.example.theme.bare";
        // Registering bare with the app's own resources gives a theme with none of a theme's
        // values, such as a wallpaper.
        installTheme(mContext, bare, mContext.getResources());
        final NTThemeChooserOnline installed =
                ThemeTabs.startCurrentTab(openChooser(), NTThemeChooserOnline.class).get();
        GridView grid = (GridView) installed.findViewById(R.id.gridview);
        // Two themes are now installed and their order isn't fixed, so the position of bare is
        // looked up by package name.
        int position = bare.equals(((ThemePreviewAdapter) grid.getAdapter()).getPackageNameAtPos(0)) ? 0 : 1;
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);

        ThemeTabs.await(() -> installed.isFinishing());
        assertEquals(bare, AlmostNexusSettingsHelper.getThemePackageName(mContext, null));
        assertNull(wallpaper());
    }

    @Test
    public void aLongTapAsksToUninstallTheTheme() {
        NTThemeChooserTabs tabs = openChooser();
        NTThemeChooserOnline installed =
                ThemeTabs.startCurrentTab(tabs, NTThemeChooserOnline.class).get();
        GridView grid = (GridView) installed.findViewById(R.id.gridview);
        // A long press on position 0 starts an ACTION_DELETE intent whose data is package:
        // followed by THEME.
        installed.onItemLongClick(grid, null, 0, 0);
        Intent uninstall = shadowOf(installed).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + THEME, uninstall.getDataString());
    }

    /** A fling as the window passes it: to the chooser, and what it leaves to the tab shown. */
    static void fling(NTThemeChooserTabs tabs, float fromX, float toX, Activity... shown) {
        // Sends down, a move at the midpoint and up, all at y 300 and 20 ms apart. Each event goes
        // to the chooser first and only reaches the first activity in shown when the chooser
        // returns false; for example, fling(tabs, 400, 50) moves right to left.
        long t = 0;
        for (MotionEvent event : new MotionEvent[] {
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0),
                MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0),
                MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0) }) {
            if (!tabs.dispatchTouchEvent(event) && shown.length > 0) {
                shown[0].dispatchTouchEvent(event);
            }
        }
    }

    @Test
    public void aFlingMovesBetweenTheTabsWhileItIsTheChoosersTurn() {
        NTThemeChooserTabs tabs = openChooser();
        // A right-to-left fling moves the chooser from tab 0 to tab 1.
        fling(tabs, 400, 50);
        assertEquals(1, tabs.getTabHost().getCurrentTab());
        // The online categories take the swipe while they have a tab to move to.
        NTThemeChooserTabs.yourTurn = false;
        fling(tabs, 50, 400);
        assertEquals(1, tabs.getTabHost().getCurrentTab());
        NTThemeChooserTabs.yourTurn = true;
        fling(tabs, 50, 400);
        assertEquals(0, tabs.getTabHost().getCurrentTab());
    }
}
