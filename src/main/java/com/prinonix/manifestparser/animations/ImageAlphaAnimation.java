/*
 * Plays a keyframed opacity track as an Android view animation. createData copies the keyframes
 * and prepends a fully opaque frame at time 0 when the first keyframe starts later. It also picks
 * the duration and the repeat mode. On each frame, applyTransformation finds the pair of keyframes
 * around the current time, linearly interpolates their evaluated 0–255 alpha values, and hands the
 * result to the Transformation as a 0–1 fraction. Keyframe expressions are compiled on first use
 * and cached on the Alpha objects themselves.
 */
package com.prinonix.manifestparser.animations;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.prinonix.manifestparser.Alpha;
import com.prinonix.manifestparser.AlphaAnimation;
import com.prinonix.manifestparser.ExpressionEvaluator;

import java.util.ArrayList;

public class ImageAlphaAnimation extends Animation {

	private ArrayList<Alpha> mAlphaArr = new ArrayList<Alpha>();
	/**
	 * A last keyframe time at or above this value, with at least two keyframes, makes the
	 * animation play once and hold its end state instead of looping.
	 */
	private Double deadLineTime = new Double("1000000000000");	
	private int threshold = 10;

	public ImageAlphaAnimation(AlphaAnimation alphaAnim) {
		super();
		createData(alphaAnim);
	}
	
	public ImageAlphaAnimation() {
		super();
	}

	private void createData(AlphaAnimation alphaAnim) {
		int len = alphaAnim.alphaArray.size();
		if (len > 0) {
			Alpha alpha = alphaAnim.alphaArray.get(0);
			if (alpha.time != 0) {
				Alpha dAlpha = new Alpha();
				dAlpha.alpha = "255";
				dAlpha.time = 0;
				mAlphaArr.add(dAlpha);
			}
			mAlphaArr.add(alpha);
		}
		for (int i = 1; i < len; i++) {
			mAlphaArr.add(alphaAnim.alphaArray.get(i));
		}
		
		if(len > 0){
			// Example: keyframe times 0, 500 and 1e12 give a duration of 500 + 10 = 510 with
			// fill-after. Times 0 and 800 give a duration of 800 that repeats forever.
			float duration = alphaAnim.alphaArray.get(len -1).time;
			if(duration >= deadLineTime.floatValue() && len >= 2){
				duration = (int)alphaAnim.alphaArray.get(len -2).time;
				duration += threshold;
				setFillAfter(true);
			}else{
				setRepeatCount(Animation.INFINITE);
			}
			setDuration((long) duration);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		long totalTime = getDuration();
		float currTime = interpolatedTime * totalTime;
		Alpha currAlpha = null;
		float alpha = 1;
		int len = mAlphaArr.size();
		int i;
		for (i = 0; i < len; i++) {
			currAlpha = mAlphaArr.get(i);
			// Stops at the first keyframe whose time is at or after the current time, so i and i-1
			// bracket it.
			if (currTime <= currAlpha.time) {
				break;
			}
		}
		
		// Example: frames (0, 255) and (1000, 0) at currTime 250 give 255 + 0.25 × (0 − 255) =
		// 191.25, which divides to an alpha of 0.75.
		if (i > 0) {
			// the action is in between
			Alpha firstAlpha = mAlphaArr.get(i - 1);
			int fAlpha = getAlpha(firstAlpha);
			int sAlpha = getAlpha(currAlpha);
			alpha = fAlpha + (currTime - firstAlpha.time)
					/ (currAlpha.time - firstAlpha.time) * (sAlpha - fAlpha);
			alpha = alpha / 255;
			t.setAlpha(alpha);
		} else if (i == 0) {
			// initial alpha
			alpha = getAlpha(currAlpha);
			alpha = alpha / 255;
			t.setAlpha(alpha);
		}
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
	
	/**
	 * Evaluates the keyframe's expression and truncates it to an int. A null frame counts as 255.
	 */
	private int getAlpha(Alpha currAlpha) {
		int alpha = 255;
		if (currAlpha != null){
			if(currAlpha.expAlpha == null){
				currAlpha.expAlpha = ExpressionEvaluator.createExpression(currAlpha.alpha);
			}
			alpha = (int) currAlpha.expAlpha.evaluate();
		}
		return alpha;
	}
}
