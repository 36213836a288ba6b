/*
 * Ordered position keyframes, which AndroidPositionAnimation reads by index.
 */
package com.prinonix.manifestparser;

import java.util.ArrayList;

public class PositionAnimation extends Element {
    public ArrayList<Position> posArray = new ArrayList<Position>();

    public PositionAnimation() {
        super(Type.POSITIONANIMATION);
    }
}
