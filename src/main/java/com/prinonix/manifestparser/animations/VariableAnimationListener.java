/*
 * Receives the elapsed milliseconds of each LockscreenVariableAnimation frame.
 */
package com.prinonix.manifestparser.animations;

public interface VariableAnimationListener {

	public void invalidateDisplay(float time);
}
