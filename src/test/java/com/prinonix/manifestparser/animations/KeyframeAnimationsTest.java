/*
 * Checks the lockscreen keyframe animations and RotationImageView. Each test builds keyframe model
 * objects by hand, wraps them in the animation class under test and reads the matrix, alpha,
 * callback value or source at a chosen time. The at helper pins the start to clock 1000 and then
 * samples 1000 + time, the way the view system steps an animation. setUp resets the shared
 * ExpressionEvaluator and sets the manifest size, because keyframe values are expression strings
 * converted against that state.
 */
package com.prinonix.manifestparser.animations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.evbetec.bazooka.lockscreen.styles.LockscreenSourceAnimation;
import com.prinonix.manifestparser.Alpha;
import com.prinonix.manifestparser.AlphaAnimation;
import com.prinonix.manifestparser.AndroidPositionAnimation;
import com.prinonix.manifestparser.ExpressionEvaluator;
import com.prinonix.manifestparser.Position;
import com.prinonix.manifestparser.PositionAnimation;
import com.prinonix.manifestparser.Rotation;
import com.prinonix.manifestparser.RotationAnimation;
import com.prinonix.manifestparser.RotationImageView;
import com.prinonix.manifestparser.Size;
import com.prinonix.manifestparser.SizeAnimation;
import com.prinonix.manifestparser.Source;
import com.prinonix.manifestparser.SourceAnimation;
import com.prinonix.manifestparser.Var;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The keyframe animations, stepped as the view system steps them, with a linear interpolator so
 * that a time maps to its keyframe time. The screen is 320 x 470 pixels for 480 x 800 units.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyframeAnimationsTest {
    private Application mContext;

    @Before
    public void setUp() {
        // Resetting the evaluator clears static state left by earlier tests, and 480 x 800 is the
        // unit space that keyframe values are scaled from.
        mContext = RuntimeEnvironment.getApplication();
        ExpressionEvaluator.reset();
        ExpressionEvaluator.setManifestAttributes(480, 800);
    }

    /** Gives the transformation at that time into the animation. */
    private static Transformation at(Animation animation, long time) {
        // With a linear interpolator, the fraction is elapsed time over duration, so a sample time
        // maps directly to a keyframe time.
        animation.setInterpolator(new LinearInterpolator());
        if (!animation.isInitialized()) {
            // The view is 100 x 50 inside a 320 x 470 parent. Initialization happens only once, so
            // sampling the same animation again keeps the start time it already has.
            animation.initialize(100, 50, 320, 470);
        }
        Transformation t = new Transformation();
        // The first sample fixes the start time at 1000, so the second sample sees exactly `time`
        // elapsed. Clearing in between leaves only the second sample in the result.
        animation.getTransformation(1000, t);
        t.clear();
        animation.getTransformation(1000 + time, t);
        return t;
    }

    private static float[] values(Transformation t) {
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values;
    }

    private static Position position(String x, String y, float time) {
        Position p = new Position();
        p.x = x;
        p.y = y;
        p.time = time;
        return p;
    }

    @Test
    public void positionsInterpolateFromAnOriginAndAFinalDeadlineFrameHolds() {
        PositionAnimation keys = new PositionAnimation();
        keys.posArray.add(position("90", "0", 500));
        keys.posArray.add(position("90", "160", 1000));
        LockscreenPositionAnimation animation = new LockscreenPositionAnimation(new FrameLayout(mContext), keys);
        assertEquals(Animation.INFINITE, animation.getRepeatCount());
        // Half way to x 90 units from the prepended origin: 45 units, 30 pixels here.
        assertEquals(30, values(at(animation, 250))[Matrix.MTRANS_X], 0.5);
        // At 750 the animation is half way from y 0 (at 500) to y 160 units (at 1000), which is 80
        // units; 80 * 470 / 800 = 47 pixels.
        assertEquals(47, values(at(animation, 750))[Matrix.MTRANS_Y], 0.5);
        // At the end of a loop the last keyframe's position holds.
        assertEquals(160, values(at(new AndroidPositionAnimation(keys), 1000))[Matrix.MTRANS_Y], 0.5);

        // A keyframe at 1e12 ms is not taken as the length: the test expects a 1010 ms,
        // non-repeating animation that holds its end state. At 250 it is half way from the origin
        // to x 90, which is 45.
        keys.posArray.add(position("0", "0", 1e12f));
        AndroidPositionAnimation held = new AndroidPositionAnimation(keys);
        assertEquals(1010, held.getDuration());
        assertTrue(held.getFillAfter());
        assertEquals(0, held.getRepeatCount());
        assertEquals(45, values(at(held, 250))[Matrix.MTRANS_X], 0.5);
    }

    @Test
    public void alphaStartsOpaqueBeforeItsFirstFrame() {
        AlphaAnimation keys = new AlphaAnimation();
        Alpha fade = new Alpha();
        fade.alpha = "0";
        fade.time = 500;
        keys.alphaArray.add(fade);
        ImageAlphaAnimation animation = new ImageAlphaAnimation(keys);
        // Before the first keyframe the alpha starts at 1, so at 250, half way to 0 at 500, it is
        // 0.5.
        assertEquals(0.5f, at(animation, 250).getAlpha(), 0.01);
    }

    @Test
    public void rotationTurnsAboutItsPivotAndSizeScalesFromTheViewsSize() {
        RotationAnimation turns = new RotationAnimation();
        Rotation quarter = new Rotation();
        quarter.angle = "90";
        quarter.time = 1000;
        turns.rotArray.add(quarter);
        Matrix turned = at(new LockscreenRotationAnimation(turns, 10, 10), 500).getMatrix();
        // The point lies 10 pixels right of the pivot. A positive angle turns it clockwise on a
        // y-down screen, so both of its coordinates gain 10 / sqrt(2).
        float[] point = { 20, 10 };
        turned.mapPoints(point);
        // 45 degrees about (10, 10).
        assertEquals(10 + 10 / Math.sqrt(2), point[0], 0.01);
        assertEquals(10 + 10 / Math.sqrt(2), point[1], 0.01);

        SizeAnimation sizes = new SizeAnimation();
        Size full = new Size();
        full.width = "240";
        full.height = "85";
        full.time = 0;
        sizes.sizeArray.add(full);
        Size twice = new Size();
        twice.width = "480";
        twice.height = "170";
        twice.time = 1000;
        sizes.sizeArray.add(twice);
        float[] scale = values(at(new LockscreenSizeAnimation(mContext, sizes, -1, -1, 160, 50), 500));
        // Half way from 160 to 320 pixels wide, over the view's 160.
        assertEquals(1.5, scale[Matrix.MSCALE_X], 0.01);
        // In height, 85 and 170 units become 49.9 and 99.9 pixels, so half way is 74.9 over the
        // view's 50, about 1.498. That is why this check has a wider tolerance than the width
        // check.
        assertEquals(1.5, scale[Matrix.MSCALE_Y], 0.03);
    }

    @Test
    public void aVariableFollowsItsFramesAndWrapsAroundItsLength() {
        // The Var is built by reflection with no manifest attributes, and only its animation is
        // filled in.
        Var var = ReflectionHelpers.callConstructor(Var.class);
        var.varAnimation = new Var.VariableAnimation();
        var.varAnimation.aniFrameList.add(frame(0, "0"));
        var.varAnimation.aniFrameList.add(frame(100, "10"));
        // The frames run from 0 to 10 over 100 ms. Time 150 wraps to 50, half way, which gives 5.
        assertEquals(5, var.getValueAtTime(150, ExpressionEvaluator.getExpressionFactory()), 0.001);

        final float[] seen = new float[1];
        // The callback receives the animation time, and the duration is the variable animation's
        // length of 100.
        LockscreenVariableAnimation clock = new LockscreenVariableAnimation(
                time -> seen[0] = time, (long) var.varAnimation.getDuration());
        at(clock, 40);
        assertEquals(40, seen[0], 0.5);

        var.varAnimation = new Var.VariableAnimation();
        var.varAnimation.aniFrameList.add(frame(0, "0"));
        var.varAnimation.aniFrameList.add(frame(500.7f, "1"));
        var.varAnimation.aniFrameList.add(frame(1e12f, "2"));
        // The 1e12 frame does not count toward the length; the expected length of 510 lies just
        // past the 500.7 frame.
        assertEquals(510, var.varAnimation.getDuration(), 0);
    }

    private static Var.AniFrame frame(float time, String value) {
        Var.AniFrame frame = ReflectionHelpers.callConstructor(Var.AniFrame.class);
        frame.time = time;
        frame.value = value;
        return frame;
    }

    @Test
    public void theSourceIsTheFirstFrameNotYetPast() {
        SourceAnimation sources = new SourceAnimation();
        for (String[] s : new String[][] { { "a.png", "500" }, { "b.png", "1000" } }) {
            Source source = new Source();
            source.src = s[0];
            source.time = Float.parseFloat(s[1]);
            sources.srcArray.add(source);
        }
        LockscreenSourceAnimation animation = new LockscreenSourceAnimation(sources, null, false);
        // Before any step, the source is the first frame. At 750, 'a.png''s time of 500 is past,
        // so 'b.png' is next.
        assertEquals("a.png", animation.getSource());
        at(animation, 750);
        assertEquals("b.png", animation.getSource());
    }

    @Test
    public void aRotatedImageMeasuresItsBoundingBoxAndShiftsIntoIt() {
        RotationImageView view = new RotationImageView(mContext);
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        view.setPosition(200, 300);
        view.setRotation("a", 90, 0, 0);
        // Turning the 100 x 50 bitmap by 90 degrees makes its bounding box 50 wide and 100 tall. A
        // turn about the top-left corner covers x from -50 to 0, which fits the expected left of
        // 200 - 50 = 150 and the unchanged top of 300.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(50, view.getMeasuredWidth());
        assertEquals(100, view.getMeasuredHeight());
        assertEquals(150, view.getNewLeft());
        assertEquals(300, view.getNewTop());
    }
}
