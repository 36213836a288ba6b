package com.evbetec.bazooka.themes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Does the host's part for the theme chooser's tabs: Robolectric's TabHost keeps each tab's
 * intent but starts no activity in it, so the tests start it, as LocalActivityManager does, with
 * the TabActivity as its parent.
 */
final class ThemeTabs {
    private ThemeTabs() {
    }

    /** Starts the activity of the tab shown now. */
    static <T extends Activity> ActivityController<T> startCurrentTab(TabActivity tabs,
            Class<T> activityClass) {
        TabHost tabHost = tabs.getTabHost();
        ShadowTabHost shadowTabHost = shadowOf(tabHost);
        Intent intent = shadowOf(shadowTabHost.getCurrentTabSpec()).getContentAsIntent();
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        shadowOf(controller.get()).setParent(tabs);
        return controller.setup();
    }

    /** Runs the main looper until the view shows a bitmap, as it does once a download lands. */
    static Bitmap awaitBitmap(ImageView view, Bitmap unlike) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = view.getDrawable();
            if (drawable instanceof BitmapDrawable
                    && ((BitmapDrawable) drawable).getBitmap() != unlike) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no bitmap arrived");
    }

    /** Runs the main looper until the condition holds. */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition never held");
    }
}
