/*
 * Applies no visual change. On each frame it converts the interpolated progress into elapsed
 * milliseconds and passes that to a listener, which can then redraw time-dependent content. It
 * plays once for the given duration unless the caller changes the repeat settings.
 */
package com.prinonix.manifestparser.animations;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class LockscreenVariableAnimation extends Animation {

	private VariableAnimationListener mListener = null;
	
	public LockscreenVariableAnimation(VariableAnimationListener listener, long duration) {
		super();
		mListener = listener;
		setDuration(duration);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		long totalTime = getDuration();
		// Example: with a duration of 2000 ms and an interpolated time of 0.25, the listener
		// receives 500.
		float currTime = interpolatedTime * totalTime;		
		if(mListener != null)
			mListener.invalidateDisplay(currTime);
		super.applyTransformation(interpolatedTime, t);
	}
		
	@Override
    public boolean willChangeBounds() {
		return false;
	}

	@Override
	public boolean willChangeTransformationMatrix() {
		return false;
	}
}
