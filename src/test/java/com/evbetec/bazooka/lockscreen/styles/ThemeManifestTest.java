/*
 * Installs the test theme, writes its package name into the active profile's settings, and opens
 * ThemeLockscreen with the choreographer paused. Animations therefore move only when advance()
 * idles the main looper in 16 ms frames. Each test finds elements by manifest name and checks
 * positions, bitmaps, texts, visibility or media keys after frames or button presses. The last
 * test names a package that isn't installed and expects the default lockscreen's elements in place
 * of the theme's.
 */
package com.evbetec.bazooka.lockscreen.styles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evbetec.bazooka.AlmostNexusSettingsHelper;
import com.evbetec.bazooka.lockscreen.LockSettings;
import com.evbetec.bazooka.themes.InstalledThemesTest;
import com.prinonix.manifestparser.ButtonElement;
import com.prinonix.manifestparser.Image;
import com.prinonix.manifestparser.Text;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;

/**
 * The test theme's lockscreen (src/test/theme/assets), shown once the theme is applied.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeManifestTest {
    private ThemeLockscreen mLockscreen;

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        LockSettings.install(LockSettings.NONE);
        // The theme must be installed before its name is written, since the lockscreen loads
        // whatever package the profile names.
        InstalledThemesTest.installTheme(context);
        useTheme(context, InstalledThemesTest.THEME);
        // Its animations repeat for ever: frames run only when a test moves the clock, and the
        // tests drive the animations themselves.
        ShadowChoreographer.setPaused(true);
        // The activity is built only after the choreographer is paused, so no animation frame runs
        // during setup.
        mLockscreen = Robolectric.buildActivity(ThemeLockscreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes the theme as the chooser's ApplyThemeRunnable does. */
    static void useTheme(Context context, String theme) {
        // Called with "default" as its second argument before getProfile names the settings file.
        AlmostNexusSettingsHelper.getActiveProfile(context, "default");
        // Mode 0 is MODE_PRIVATE. commit makes the key visible to the next activity at once.
        context.getSharedPreferences(AlmostNexusSettingsHelper.getProfile(), 0).edit()
                .putString("themePackageName", theme).commit();
    }

    private Object named(String name) {
        // Returns null for a name the loaded manifest doesn't define.
        return ThemeLockscreenTest.named(mLockscreen).get(name);
    }

    private String text(String name) {
        return ((Text) named(name)).tView.getText().toString();
    }

    /** Lets the clock run a frame at a time: each frame draws the screen and steps its animations. */
    private static void advance(long ms) {
        // Time advances in whole 16 ms frames and rounds up. advance(250), for example, runs 16
        // frames, which is 256 ms.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static Bitmap bitmap(ImageView view) {
        // Throws ClassCastException if the view's drawable is not a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private void tap(View view) {
        press(view, MotionEvent.ACTION_UP);
    }

    /** Presses the view and ends the press with that action: up, or cancel. */
    private void press(View view, int end) {
        long now = SystemClock.uptimeMillis();
        // Both events land at (5, 5) in the view's own coordinates, 50 ms apart, and go straight
        // to the view rather than through the activity.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, end, 5, 5, 0));
    }

    @Test
    public void aPositionAnimationMovesItsImage() {
        Image mover = (Image) named("mover");
        // Before any frame runs, the mover sits at the left edge.
        assertEquals(0, mover.mparams.leftMargin);
        // 256 ms of frames run here, which is why the check that follows allows 33 to 47 pixels
        // around the expected 40.
        advance(250);
        // Keyframe time runs with the clock: about a quarter of the way, near 40 pixels.
        assertTrue(mover.mparams.leftMargin > 33 && mover.mparams.leftMargin < 47);
        // Another 256 ms, 512 ms in all, brings the mover to about 120 units.
        advance(250);
        // About half way from x 0 to 240 units: near 80 of this screen's 320 pixels.
        assertTrue(mover.mparams.leftMargin > 50 && mover.mparams.leftMargin < 110);
        // Only x is animated: the top margin stays at 118 pixels.
        assertEquals(118, mover.mparams.topMargin);
    }

    @Test
    public void aGroupsOffsetCountsOnceForWhatStandsInsideItsElements() {
        advance(100);
        // Group 100,50 + pebble 10,5, its keyframe 0,0: 110 units of 480 on 320 pixels.
        assertEquals(73, ((Image) named("pebble")).mparams.leftMargin);
        Bitmap face = bitmap(((ButtonElement) named("lamp")).btnView);
        // The lamp button's face is drawn from the theme: its centre pixel must be exactly opaque
        // 0xFFFF7043.
        assertEquals(0xFFFF7043, face.getPixel(face.getWidth() / 2, face.getHeight() / 2));
        // Group 100 + control 140 + button 0.
        ButtonElement play = (ButtonElement) named("musicplay");
        // 240 units × 2/3 = 160 pixels: the group's offset is added once, not once per nesting
        // level.
        assertEquals(160, ((FrameLayout.LayoutParams) play.btnView.getLayoutParams()).leftMargin);
    }

    @Test
    public void aSizeAnimationStartsAtItsImagesOwnSize() {
        // One frame starts the animation, which gives it a start time to sample.
        advance(16);
        Animation size = ((AnimationSet) ((Image) named("grower")).imgView.getAnimation()).getAnimations().get(0);
        Transformation start = new Transformation();
        // Sampling at the start time gives the first frame's matrix. A scale of 1 on both axes
        // means the size animation begins at the image's own size.
        size.getTransformation(size.getStartTime(), start);
        float[] values = new float[9];
        start.getMatrix().getValues(values);
        assertEquals(1, values[Matrix.MSCALE_X], 0.01);
        assertEquals(1, values[Matrix.MSCALE_Y], 0.01);
    }

    @Test
    public void aMaskedImageIsTransparentOutsideItsMask() {
        Bitmap masked = bitmap(((Image) named("masked")).imgView);
        // Outside the mask, alpha is 0. Inside it, at x 40, the pixel is opaque 0xFF607D8B.
        assertEquals(0, Color.alpha(masked.getPixel(5, 50)));
        assertEquals(0xFF607D8B, masked.getPixel(40, 50));
    }

    @Test
    public void aSourceAnimationSwapsItsImagesBitmap() {
        Image blinker = (Image) named("blinker");
        Bitmap before = bitmap(blinker.imgView);
        // 47 frames, 752 ms, is enough for the source animation to change bitmaps.
        advance(750);
        // assertNotSame compares identity: the view must hold a different bitmap object, not just
        // a redrawn one.
        assertNotSame(before, bitmap(blinker.imgView));
        assertEquals(0xFFFF7043, bitmap(blinker.imgView).getPixel(30, 50));
    }

    @Test
    public void varsShowInTexts() {
        assertEquals("Hello Ann", text("greet"));
        assertEquals("6 points", text("score"));
        // The beat variable starts at 0 and grows with time.
        assertEquals("beat 0", text("beat"));
        assertEquals("best 7", text("best"));
        advance(500);
        int beat = Integer.parseInt(text("beat").substring("beat ".length()));
        // After 512 ms the beat must lie in 41 to 50.
        assertTrue(beat > 40 && beat <= 50);
    }

    @Test
    public void aButtonsTriggerHidesAnElementAndSetsAVariable() {
        Image mover = (Image) named("mover");
        Image boxed = (Image) named("boxed");
        assertEquals(View.VISIBLE, mover.imgView.getVisibility());
        assertEquals(View.INVISIBLE, boxed.imgView.getVisibility());
        // A full press, down then up, runs the up trigger: the mover is hidden, the boxed image
        // shown, and score goes from 6 to 20.
        tap(((ButtonElement) named("hider")).btnView);
        assertEquals(View.INVISIBLE, mover.imgView.getVisibility());
        assertEquals(View.VISIBLE, boxed.imgView.getVisibility());
        assertEquals("20 points", text("score"));
    }

    @Test
    public void aCancelledPressRunsTheCancelTrigger() {
        press(((ButtonElement) named("hider")).btnView, MotionEvent.ACTION_CANCEL);
        // A cancelled press sets the score to 2 and leaves the mover visible, so the up trigger
        // did not run.
        assertEquals("2 points", text("score"));
        assertEquals(View.VISIBLE, ((Image) named("mover")).imgView.getVisibility());
    }

    @Test
    public void musicButtonsSendMediaKeysAndSwapPlayForPause() {
        ButtonElement play = (ButtonElement) named("musicplay");
        ButtonElement pause = (ButtonElement) named("musicpause");
        assertEquals(View.VISIBLE, play.btnView.getVisibility());
        assertEquals(View.INVISIBLE, pause.btnView.getVisibility());
        tap(play.btnView);
        AudioManager audio = (AudioManager) mLockscreen.getSystemService(Context.AUDIO_SERVICE);
        // The audio shadow records each media key event the lockscreen dispatched, oldest first.
        List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, keys.get(0).getKeyCode());
        // Play and pause swap visibility after the key is sent.
        assertEquals(View.INVISIBLE, play.btnView.getVisibility());
        assertEquals(View.VISIBLE, pause.btnView.getVisibility());
    }

    @Test
    public void aThemeThatCannotBeHadFallsBackToTheDefaultLockscreen() {
        // No theme is installed under this package name.
        useTheme(RuntimeEnvironment.getApplication(), "org.example.theme.missing");
        // Only create() runs; the named map is already filled by then.
        ThemeLockscreen lockscreen = Robolectric.buildActivity(ThemeLockscreen.class).create().get();
        assertNotNull(ThemeLockscreenTest.named(lockscreen).get("unlocker"));
        // The mover exists only in the test theme, so its absence shows the fallback replaced the
        // theme entirely.
        assertNull(ThemeLockscreenTest.named(lockscreen).get("mover"));
    }
}
