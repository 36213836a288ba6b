package com.evbetec.bazooka.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
    public static final String THEME = "org.example.theme.slate";
    private Application mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ProfileManager.class, "mProfileManager", null);
        LocationManager.selfDestroy();
        installTheme(mContext);
    }

    /** Stands in the theme package the test build made: an activity answering the themes intent. */
    public static void installTheme(Context context) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName activity = new ComponentName(THEME, THEME + ".Theme");
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter("org.adw.launcher.THEMES");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(activity, filter);
        AssetManager assets = new AssetManager();
        assets.addAssetPath(new File("target/test-theme.apk").getAbsolutePath());
        ShadowPackageManager.resources.put(THEME, new Resources(assets,
                context.getResources().getDisplayMetrics(), context.getResources().getConfiguration()));
    }

    /** Opens the chooser from the Launcher's menu, as a user does. */
    private NTThemeChooserTabs openChooser() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(launcher).clickMenuItem(Menu.FIRST);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(NTThemeChooserTabs.class, intent).setup().get();
    }

    @Test
    public void theChooserOpensOnTheInstalledTabWithTheThemesTitleAndPreview() throws Exception {
        NTThemeChooserTabs tabs = openChooser();
        assertEquals(0, tabs.getTabHost().getCurrentTab());
        NTThemeChooserOnline installed = ThemeTabs.startCurrentTab(tabs, NTThemeChooserOnline.class).get();
        assertEquals("installed", installed.getCategory());

        GridView grid = (GridView) installed.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Slate", ((TextView) row.findViewById(R.id.theme_name)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.installation_status).getVisibility());
        Bitmap preview = ThemeTabs.awaitBitmap((ImageView) row.findViewById(R.id.theme_preview), null);
        // The cache-miss bitmap is the preview's size; the theme's own preview is 60 x 100.
        if (preview.getWidth() != 60) {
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
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        ThemeTabs.await(() -> installed.isFinishing());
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
    }

    @Test
    public void aLongTapAsksToUninstallTheTheme() {
        NTThemeChooserTabs tabs = openChooser();
        NTThemeChooserOnline installed =
                ThemeTabs.startCurrentTab(tabs, NTThemeChooserOnline.class).get();
        GridView grid = (GridView) installed.findViewById(R.id.gridview);
        installed.onItemLongClick(grid, null, 0, 0);
        Intent uninstall = shadowOf(installed).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + THEME, uninstall.getDataString());
    }

    private static void fling(NTThemeChooserTabs tabs, float fromX, float toX) {
        long t = 0;
        tabs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE,
                (fromX + toX) / 2, 300, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void aFlingMovesBetweenTheTabsWhileItIsTheChoosersTurn() {
        NTThemeChooserTabs tabs = openChooser();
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
