package com.evbetec.bazooka;

/**
 * An object that can receive a drag.
 */
public interface DropTarget {

    /**
     * What is being dragged.
     */
    class DragObject {
    }
}
