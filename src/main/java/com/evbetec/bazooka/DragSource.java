package com.evbetec.bazooka;

import android.view.View;

/**
 * Interface defining an object that can originate a drag.
 *
 */
public interface DragSource {

    /**
     * 
     * @param target The object the drag is over, or null if out of a DropTarget
     * @param dragObject The object being dragged
     * @param success Whether the item was dropped on a DropTarget
     * @param animateDeferred true if view is to be animated back after drop, instead of immediately
     */
    void onDropCompleted(View target, DropTarget.DragObject dragObject, boolean success, boolean animateDeferred);

    /**
     * Used to indicate whether the dragview can be deleted by flinging it.
     */
    boolean supportsFlingToDelete();

    /**
     * Called when a fling-to-delete has completed.
     */
    void onFlingToDeleteCompleted();
}
