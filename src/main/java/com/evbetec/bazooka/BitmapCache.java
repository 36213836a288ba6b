/*
 * Specializes WeakReferenceThreadLocal for Bitmap, and its initialValue returns null rather than
 * building a bitmap.
 */
package com.evbetec.bazooka;

import android.graphics.Bitmap;

class BitmapCache extends WeakReferenceThreadLocal<Bitmap> {
    @Override
    protected Bitmap initialValue() {
        return null;
    }
}
