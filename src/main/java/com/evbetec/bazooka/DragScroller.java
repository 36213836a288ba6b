/*
 * Declares hooks for entering and leaving a scroll area at a point and direction, and for
 * scrolling left or right.
 */
package com.evbetec.bazooka;

public interface DragScroller {
    public boolean onEnterScrollArea(int x, int y, int direction);
    public boolean onExitScrollArea();
    public void scrollLeft();
    public void scrollRight();
}
