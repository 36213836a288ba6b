/*
 * Tests the Online tab against an HTTP server that is started from files under stubs/themes and
 * reached through the JVM's proxy properties; tearDown clears those properties and stops the
 * server. setUp also marks external storage as mounted, registers the installed test theme, and
 * opens the chooser on tab 1, starting the categories activity. Each test then starts the current
 * category's NTThemeChooserOnline and polls the main looper until its list or bitmaps arrive. The
 * tests cover listing and installed marks, the ETag sent on a reload, the details screen and
 * DownloadManager requests, a reused preview view, swipes across the nested tabs and the
 * no-network dialog.
 */
package com.evbetec.bazooka.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbetec.bazooka.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

import themesserver.ThemesServer;

/**
 * The Online tab against the stand-in themes server, reached as the JVM's HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineThemesTest {
    private HttpServer mServer;
    private NTThemeChooserTabs mTabs;
    private NTThemeCategories mCategories;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from the server's address
        // for the proxy port.
        mServer = ThemesServer.start(new File("stubs/themes"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(mServer.getAddress().getPort()));
        // The category list is saved as JSON in external storage, so the storage must read as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering the test theme makes Slate the online theme shown as installed.
        InstalledThemesTest.installTheme(RuntimeEnvironment.getApplication());
        mTabs = InstalledThemesTest.openChooser();
        mTabs.getTabHost().setCurrentTab(1);
        mCategories = ThemeTabs.startCurrentTab(mTabs, NTThemeCategories.class).get();
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServer.stop(0);
    }

    /**
     * Starts the category tab shown first, which must be most popular, and returns once all three
     * of its themes are in the grid.
     */
    private ActivityController<NTThemeChooserOnline> openMostPopular() throws Exception {
        final ActivityController<NTThemeChooserOnline> controller =
                ThemeTabs.startCurrentTab(mCategories, NTThemeChooserOnline.class);
        assertEquals(NTThemeCategories.MOST_POPULAR, controller.get().getCategory());
        ThemeTabs.await(() -> grid(controller.get()).getAdapter().getCount() == 3);
        return controller;
    }

    private static GridView grid(NTThemeChooserOnline online) {
        return (GridView) online.findViewById(R.id.gridview);
    }

    private static View row(NTThemeChooserOnline online, int position) {
        GridView grid = grid(online);
        return grid.getAdapter().getView(position, null, grid);
    }

    /** The request enqueued last, found by the download id the chooser stored for it. */
    private static DownloadManager.Request storedRequest(Context context, String packageName) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request must be queued. The chooser stores the package name under a key made
        // of the download id plus PACKAGE, so the id is the key without that suffix; for example,
        // key 5PACKAGE gives request 5.
        assertEquals(1, shadowOf(dm).getRequestCount());
        for (java.util.Map.Entry<String, ?> entry : context.getSharedPreferences(
                NTThemeChooserOnline.ONLINE_THEMES, 0).getAll().entrySet()) {
            if (entry.getKey().endsWith("PACKAGE") && packageName.equals(entry.getValue())) {
                String id = entry.getKey().substring(0, entry.getKey().length() - "PACKAGE".length());
                return shadowOf(dm).getRequest(Long.parseLong(id));
            }
        }
        throw new AssertionError("no download id stored for " + packageName);
    }

    private static void tap(NTThemeChooserOnline online, int position) {
        // Calls onItemClick directly with a null view, so the chooser has to act on the position
        // alone.
        online.onItemClick(grid(online), null, position, 0);
    }

    @Test
    public void theCategoryListsItsThemesWithNamesPreviewsAndInstalledMarks() throws Exception {
        NTThemeChooserOnline online = openMostPopular().get();
        String[] names = { "Aurora", "Slate", "Ember" };
        for (int i = 0; i < names.length; i++) {
            View row = row(online, i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.theme_name)).getText().toString());
            // Slate is the theme installed here.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE,
                    row.findViewById(R.id.installation_status).getVisibility());
            Bitmap preview = ThemeTabs.awaitBitmap((ImageView) row.findViewById(R.id.theme_preview), null);
            // Every online preview is expected to be 70 pixels wide.
            assertEquals(70, preview.getWidth());
        }
        tap(online, 1);
        // Tapping a theme that is already installed only shows a toast.
        assertEquals("Theme already installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondLoadSendsTheStoredETagAndKeepsTheLocalListOn304() throws Exception {
        ActivityController<NTThemeChooserOnline> controller = openMostPopular();
        // The first load stored an ETag under the category's key in the Etag preferences and saved
        // the list to external storage.
        String etag = controller.get().getSharedPreferences("Etag", Context.MODE_PRIVATE)
                .getString(NTThemeCategories.MOST_POPULAR, null);
        assertNotNull(etag);
        File local = new File(Environment.getExternalStorageDirectory(), "most_popular.json");
        assertTrue(local.isFile());
        // The local copy now lists one theme: a 304 keeps it, a 200 would list all three.
        try (FileWriter out = new FileWriter(local)) {
            out.write("[{\"theme_id\":\"9\",\"theme_name\":\"Local\",\"package_name\":\"l.l\","
                    + "\"version_code\":\"1\",\"theme_preview\":\"x.png\",\"theme_apk\":\"x.apk\","
                    + "\"theme_author\":\"a\",\"theme_designer\":\"d\"}]");
        }

        // Pausing and resuming reloads the category. The wait reads the metaDownloader task by
        // reflection and lasts until it has finished, so the adapter count can be checked.
        controller.pause().resume();
        final NTThemeChooserOnline online = controller.get();
        ThemeTabs.await(() -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(online, "metaDownloader")
                .getStatus() == AsyncTask.Status.FINISHED);
        // One row means the rewritten local copy was kept, as a 304 answer does, and the parser
        // still holds the stored ETag.
        assertEquals(1, grid(online).getAdapter().getCount());
        assertEquals(etag, MetaThemeParser.sETag);
    }

    @Test
    public void aThemeWithPreviewsOpensItsDetailsWhichDownloadIt() throws Exception {
        NTThemeChooserOnline online = openMostPopular().get();
        tap(online, 0);
        // The start is recorded on mCategories, the parent set for the tab's activity, so that is
        // where the details intent is found.
        Intent details = shadowOf(mCategories).getNextStartedActivity();
        assertEquals(ThemeExtraDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The theme comes through a parcel, as from one process to another.
        Parcel parcel = Parcel.obtain();
        details.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Round-tripping the intent through a parcel checks that the theme extra survives being
        // written and read back.
        details = Intent.CREATOR.createFromParcel(parcel);

        ThemeExtraDetailsActivity activity =
                Robolectric.buildActivity(ThemeExtraDetailsActivity.class, details).setup().get();
        // The theme's version code and its name, author and designer come through the parcel
        // intact.
        assertEquals("3", ReflectionHelpers.<MetaTheme>getField(activity, "mTheme").getVersionCode());
        assertEquals("Aurora", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Ada Lind", ((TextView) activity.findViewById(R.id.author)).getText().toString());
        assertEquals("Bo Marsh", ((TextView) activity.findViewById(R.id.designer)).getText().toString());
        LinearLayout gallery = (LinearLayout) activity.findViewById(R.id.extra_details_gallery);
        // Aurora has two gallery images, and the first is expected to be 100 pixels wide.
        assertEquals(2, gallery.getChildCount());
        assertEquals(100, ThemeTabs.awaitBitmap((ImageView) gallery.getChildAt(0), null).getWidth());

        ((Button) ((LinearLayout) gallery.getParent().getParent()).getChildAt(4)).performClick();
        DownloadManager.Request request = storedRequest(activity, "org.example.theme.aurora");
        assertEquals("https://themes.host.example/Onlinethemes/production/icslauncher/apks/aurora.apk",
                shadowOf(request).getUri().toString());
    }

    @Test
    public void aThemeWithoutPreviewsIsDownloadedAtOnce() throws Exception {
        NTThemeChooserOnline online = openMostPopular().get();
        // Ember, at position 2, has no previews, so a tap queues its apk download at once, titled
        // with the theme's name.
        tap(online, 2);
        DownloadManager.Request request = storedRequest(online, "org.example.theme.ember");
        assertEquals("https://themes.host.example/Onlinethemes/production/icslauncher/apks/ember.apk",
                shadowOf(request).getUri().toString());
        assertEquals("Ember", shadowOf(request).getTitle().toString());
    }

    @Test
    public void aRecycledPreviewShowsOnlyTheUrlItWantsLast() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final android.util.LruCache<String, Bitmap> cache = MemoryCache.getInstance(context).getCache();
        AsyncBitmapDownloader downloader = AsyncBitmapDownloader.getInstance(context);
        downloader.setMemoryCache(cache);
        ImageView view = new ImageView(context);
        final String images = "http://themes.host.example/Onlinethemes/production/icslauncher/images/";
        // Two downloads target the same view, and both bitmaps land in the cache, but the view
        // keeps only the last one asked for, Ember's 70-pixel preview.
        downloader.download(images + "aurora_home.png", view);
        downloader.download(images + "ember_preview.png", view);
        ThemeTabs.await(() -> cache.get(images + "aurora_home.png") != null
                && cache.get(images + "ember_preview.png") != null);
        assertEquals(70, ThemeTabs.awaitBitmap(view, null).getWidth());
        // Once cached, a preview shows at once.
        downloader.download(images + "aurora_home.png", view);
        assertEquals(100, ((android.graphics.drawable.BitmapDrawable) view.getDrawable())
                .getBitmap().getWidth());
    }

    /** Shows the categories' tab, as a tap on it does: its content resumes. */
    private void showCategory(int tab) {
        // Switching the tab alone starts nothing, so the tab's activity is started here, the way a
        // tap on the tab resumes its content.
        mCategories.getTabHost().setCurrentTab(tab);
        ThemeTabs.startCurrentTab(mCategories, NTThemeChooserOnline.class);
    }

    @Test
    public void swipesFollowTheTabShownHoweverItWasChosen() {
        showCategory(1);
        // On category 1, a left-to-right fling moves the categories to tab 0 while the outer
        // chooser stays on tab 1.
        InstalledThemesTest.fling(mTabs, 50, 400, mCategories);
        assertEquals(0, mCategories.getTabHost().getCurrentTab());
        assertEquals(1, mTabs.getTabHost().getCurrentTab());

        showCategory(0);
        InstalledThemesTest.fling(mTabs, 400, 50, mCategories);
        assertEquals(1, mCategories.getTabHost().getCurrentTab());
        // After tab 1 and then tab 0 are shown, the categories have no tab to their left, so the
        // same fling moves the outer chooser back to tab 0.
        showCategory(1);
        showCategory(0);
        InstalledThemesTest.fling(mTabs, 50, 400, mCategories);
        assertEquals(0, mTabs.getTabHost().getCurrentTab());
    }

    @Test
    public void withNoNetworkTheDialogShows() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no active network makes starting the category show the Network error dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        ThemeTabs.startCurrentTab(mCategories, NTThemeChooserOnline.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Network error", shadowOf(dialog).getTitle().toString());
    }
}
