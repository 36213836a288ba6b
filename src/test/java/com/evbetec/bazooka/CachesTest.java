/*
 * Robolectric checks of two small caches. CanvasCache must give the same Canvas on repeated calls
 * in one thread and a different one on another thread, which the test sees by calling get on a
 * second thread. BitmapCache must give null until set, and afterwards the very bitmap that was
 * set.
 */
package com.evbetec.bazooka;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CachesTest {

    @Test
    public void canvasCacheHandsEachThreadItsOwnCanvas() throws Exception {
        final CanvasCache cache = new CanvasCache();
        Canvas mine = cache.get();
        assertNotNull(mine);
        assertSame(mine, cache.get());

        final AtomicReference<Canvas> other = new AtomicReference<Canvas>();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                other.set(cache.get());
            }
        });
        thread.start();
        // Joining waits for the other thread to finish, so its write to the AtomicReference is
        // complete before the asserts read it.
        thread.join();
        assertNotNull(other.get());
        assertNotSame(mine, other.get());
    }

    @Test
    public void bitmapCacheHoldsNothingUntilSet() {
        BitmapCache cache = new BitmapCache();
        assertNull(cache.get());
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        cache.set(bitmap);
        assertSame(bitmap, cache.get());
    }
}
