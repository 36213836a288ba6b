/*
 * Robolectric tests of DesktopIndicator, drawn with native graphics so that pixels can be read
 * back. A pager built from a layout attribute is measured WIDTH wide and drawn into a bitmap, and
 * its dots are sampled to see which one is the white, current one. The other tests check that
 * indicate() shows the indicator and that it is hidden once the main looper has run two seconds
 * on, and that setType replaces the child view unless the type came from attributes.
 */
package com.evbetec.bazooka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopIndicatorTest {
    private static final int WIDTH = 400;
    private Activity mActivity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can host views and
        // give them resources.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private DesktopIndicator pagerFromAttributes() {
        // The type comes from the layout attribute here, which the last test shows setType then
        // leaves alone.
        return new DesktopIndicator(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.indicator_type, "1").build());
    }

    private Bitmap draw(View view) {
        // The height is AT_MOST 100, so the view chooses its own height; the first test expects
        // that height to be the preview pager height.
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour at the centre of pager dot i of 5, the row centred in WIDTH. */
    private int dot(Bitmap bitmap, int i) {
        int size = bitmap.getHeight();
        // Assumes square dots as tall as the bitmap, five side by side and centred; for a
        // 40-pixel-high bitmap, dot 0 starts at (400 - 200) / 2 = 100 and is sampled at (120, 20).
        int left = (WIDTH - size * 5) / 2;
        return bitmap.getPixel(left + size * i + size / 2, size / 2);
    }

    @Test
    public void indicateMovesThePagersCurrentDot() {
        DesktopIndicator indicator = pagerFromAttributes();
        Bitmap before = draw(indicator);
        assertEquals(AlmostNexusSettingsHelper.getPreviewPagerHeight(mActivity), before.getHeight());
        assertEquals(Color.WHITE, dot(before, 0));
        // Dots other than the current one are drawn partly transparent, so an alpha below 255
        // tells them apart from the white current dot.
        assertTrue(Color.alpha(dot(before, 3)) < 255);

        // 5 items at half way is Math.round(2.5) = 3.
        indicator.indicate(0.5f);
        Bitmap after = draw(indicator);
        assertEquals(Color.WHITE, dot(after, 3));
        assertTrue(Color.alpha(dot(after, 0)) < 255);
    }

    @Test
    public void autoHideFadesOutAfterIndicate() {
        DesktopIndicator indicator = pagerFromAttributes();
        FrameLayout parent = new FrameLayout(mActivity);
        // The indicator is given a parent with FrameLayout params first, because setType's margin
        // is read back from those params.
        parent.addView(indicator, new FrameLayout.LayoutParams(WIDTH, 40));
        mActivity.setContentView(parent);
        indicator.indicate(0.2f);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // Moves the main looper's clock two seconds on, running any delayed callbacks due within
        // that time, such as the hide.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, indicator.getVisibility());
    }

    @Test
    public void setTypeRebuildsTheChildUnlessTheLayoutFixedTheType() {
        DesktopIndicator indicator = new DesktopIndicator(mActivity);
        FrameLayout parent = new FrameLayout(mActivity);
        parent.addView(indicator, new FrameLayout.LayoutParams(WIDTH, 40));
        indicator.setType(DesktopIndicator.INDICATOR_TYPE_SLIDER);
        assertEquals(1, indicator.getChildCount());
        assertTrue(!(indicator.getChildAt(0) instanceof PreviewPager));
        assertEquals(AlmostNexusSettingsHelper.getIndicatorBottomMargin(mActivity),
                ((FrameLayout.LayoutParams) indicator.getLayoutParams()).bottomMargin);

        // A second indicator built from the attribute keeps its PreviewPager child after
        // setType(SLIDER), because the layout fixed its type.
        DesktopIndicator fixed = pagerFromAttributes();
        parent.addView(fixed, new FrameLayout.LayoutParams(WIDTH, 40));
        fixed.setType(DesktopIndicator.INDICATOR_TYPE_SLIDER);
        assertTrue(fixed.getChildAt(0) instanceof PreviewPager);
    }
}
