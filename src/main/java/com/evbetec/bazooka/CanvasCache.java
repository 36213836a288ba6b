/*
 * Specializes WeakReferenceThreadLocal for Canvas, and its initialValue supplies a new blank
 * Canvas.
 */
package com.evbetec.bazooka;

import android.graphics.Canvas;

class CanvasCache extends WeakReferenceThreadLocal<Canvas> {
    @Override
    protected Canvas initialValue() {
        return new Canvas();
    }
}
