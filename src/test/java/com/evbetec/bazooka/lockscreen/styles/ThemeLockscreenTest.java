/*
 * Opens the default lockscreen activity with native graphics and finds its elements by manifest
 * name: the wallpaper scaled to the screen, the clock, the hint text, and the unlocker's start and
 * end points. Touch sequences then either unlock it or let it snap back, and a separate test
 * covers key handling. The named map is the activity's private mNamed field, read by reflection;
 * ThemeManifestTest reuses the same helper. Each test builds a new activity after installing a
 * no-credential lock_settings service, then drains the main looper so posted work has run.
 */
package com.evbetec.bazooka.lockscreen.styles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.evbetec.bazooka.lockscreen.LockSettings;
import com.prinonix.manifestparser.DateTime;
import com.prinonix.manifestparser.Element;
import com.prinonix.manifestparser.ExpressionEvaluator;
import com.prinonix.manifestparser.Image;
import com.prinonix.manifestparser.Text;
import com.prinonix.manifestparser.Unlocker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Map;

/**
 * The default lockscreen, as the default theme shows it. The screen is 320 x 470 pixels, so the
 * manifest's 480 x 800 units scale by 2/3 across and 47/80 down.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeLockscreenTest {
    /**
     * A fresh activity is built for each test in setUp.
     */
    private ThemeLockscreen mLockscreen;

    @Before
    public void setUp() {
        LockSettings.install(LockSettings.NONE);
        mLockscreen = Robolectric.buildActivity(ThemeLockscreen.class).setup().get();
        // Runs whatever startup posted to the main looper, so the element views have their final
        // state before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Package-private and static so ThemeManifestTest can read another activity's elements the
     * same way.
     */
    static Map<String, Element> named(ThemeLockscreen lockscreen) {
        return org.robolectric.util.ReflectionHelpers.getField(lockscreen, "mNamed");
    }

    private Unlocker unlocker() {
        return (Unlocker) named(mLockscreen).get("unlocker");
    }

    /**
     * Each unlocker state's first element is its image. The state counts as shown when that
     * image's view is VISIBLE.
     */
    private static boolean shown(Unlocker.State state) {
        return ((Image) state.elementList.get(0)).imgView.getVisibility() == View.VISIBLE;
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are equal and meta state is 0. x and y are screen pixels, not
        // manifest units.
        long now = SystemClock.uptimeMillis();
        mLockscreen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void showsTheBackgroundTheTimeAndTheUnlocker() throws Exception {
        Image background = (Image) named(mLockscreen).get("background");
        Bitmap wallpaper = ((BitmapDrawable) background.imgView.getDrawable()).getBitmap();
        // The wallpaper bitmap is the full 320 x 470 screen, not the manifest's 480 x 800.
        assertEquals(320, wallpaper.getWidth());
        assertEquals(470, wallpaper.getHeight());
        DateTime clock = (DateTime) named(mLockscreen).get("clock");
        // The clock uses 24-hour kk:mm and is compared with the time formatted the same way right
        // now.
        assertEquals(android.text.format.DateFormat.format("kk:mm", System.currentTimeMillis()).toString(),
                clock.dateView.getText().toString());
        assertEquals("Slide the circle down to the lock",
                ((Text) named(mLockscreen).get("hint")).tView.getText().toString());
        Unlocker unlocker = unlocker();
        assertTrue(shown(unlocker.startPoint.normal));
        assertFalse(shown(unlocker.startPoint.pressed));
        assertTrue(shown(unlocker.endPoint.get(0).normal));
        assertFalse(shown(unlocker.endPoint.get(0).reached));

        // Renders the whole window into a bitmap and writes it to target/lockscreen.png, relative
        // to the working directory. No assertion depends on the file.
        View screen = mLockscreen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/lockscreen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void draggingTheStartPointOntoTheEndPointUnlocks() {
        Unlocker unlocker = unlocker();
        // The start point's centre is (240, 550) in manifest units, the end point's (240, 720).
        touch(MotionEvent.ACTION_DOWN, 160, 323);
        // 240 × 2/3 = 160 across and 550 × 47/80 = 323.1 down, so (160, 323) lands on the start
        // point.
        assertTrue(shown(unlocker.startPoint.pressed));
        // 720 × 47/80 = 423 down reaches the end point even though x drifts 15 pixels to the
        // right.
        touch(MotionEvent.ACTION_MOVE, 175, 423);
        assertTrue(shown(unlocker.endPoint.get(0).reached));
        // The drag follows the end point's path, straight down.
        assertEquals(0, ((Image) unlocker.startPoint.pressed.elementList.get(0)).imgView.getTranslationX(), 0.5);
        // State 2 while the end point is reached. move_y is in manifest units: 100 pixels ÷ 47/80
        // ≈ 170, which is also 720 − 550.
        assertEquals(2, ExpressionEvaluator.createExpression("#unlocker.state").evaluate(), 0);
        assertEquals(170, ExpressionEvaluator.createExpression("#unlocker.move_y").evaluate(), 1);
        touch(MotionEvent.ACTION_UP, 175, 423);
        // Releasing on the end point finishes the activity.
        assertTrue(mLockscreen.isFinishing());
    }

    @Test
    public void releasingShortOfTheEndPointGoesBack() {
        Unlocker unlocker = unlocker();
        touch(MotionEvent.ACTION_DOWN, 160, 323);
        // 40 pixels down is about 68 units, well short of the 170 needed.
        touch(MotionEvent.ACTION_MOVE, 160, 363);
        assertTrue(shown(unlocker.endPoint.get(0).normal));
        touch(MotionEvent.ACTION_UP, 160, 363);
        assertFalse(mLockscreen.isFinishing());
        assertTrue(shown(unlocker.startPoint.normal));
        // Releasing short of the end point undoes the drag: no vertical offset is left and the
        // state returns to 0.
        assertEquals(0, ((Image) unlocker.startPoint.normal.elementList.get(0)).imgView.getTranslationY(), 0);
        assertEquals(0, ExpressionEvaluator.createExpression("#unlocker.state").evaluate(), 0);
        // Far off the path, the start point stays where it was.
        touch(MotionEvent.ACTION_DOWN, 160, 323);
        // A 140-pixel move sideways along a path that runs straight down leaves move_x at 0.
        touch(MotionEvent.ACTION_MOVE, 300, 323);
        assertEquals(0, unlocker.move_x, 0);
    }

    @Test
    public void keysAreSwallowedAndVolumeKeysChangeTheMusicVolume() {
        AudioManager audio = (AudioManager) mLockscreen.getSystemService(Context.AUDIO_SERVICE);
        // Flag 0 changes the volume without showing any volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Volume up raises the music stream by one step, 5 to 6, and returns true because the key
        // is consumed.
        assertTrue(mLockscreen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Other keys such as menu are swallowed too.
        assertTrue(mLockscreen.onKeyDown(KeyEvent.KEYCODE_MENU,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        mLockscreen.onBackPressed();
        // Back does not finish the lockscreen.
        assertFalse(mLockscreen.isFinishing());
    }
}
