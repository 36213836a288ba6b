/*
 * Rotates a view through keyframed angles, in degrees as Matrix.setRotate takes them, about a
 * pivot point. Keyframes are prepared as in the sibling animations, with a 0-degree frame
 * prepended at time 0 when the first keyframe starts later. The pivot comes from the constructor,
 * or, when either coordinate is negative, it is resolved in initialize to the view's center. Each
 * frame interpolates the angle between the two surrounding keyframes and writes it as the matrix
 * rotation.
 */
package com.prinonix.manifestparser.animations;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.prinonix.manifestparser.ExpressionEvaluator;
import com.prinonix.manifestparser.Rotation;
import com.prinonix.manifestparser.RotationAnimation;

import java.util.ArrayList;

public class LockscreenRotationAnimation extends Animation {

	private ArrayList<Rotation> mRotArr = new ArrayList<Rotation>();

	/**
	 * -1 marks the pivot as not given. Any negative coordinate triggers resolution in initialize.
	 */
	private float mPivotX = -1;
	private float mPivotY = -1;
	private Double deadLineTime = new Double("1000000000000");	
	private int threshold = 10;

	public LockscreenRotationAnimation(RotationAnimation rotAnim, float pivotX, float pivotY) {
		super();
		
		mPivotX = pivotX;
		mPivotY = pivotY;

		createData(rotAnim);
	}

	public LockscreenRotationAnimation() {
		super();
	}

	private void createData(RotationAnimation rotAnim) {

		int len = rotAnim.rotArray.size();
		if (len > 0) {
			Rotation rot = rotAnim.rotArray.get(0);
			if (rot.time != 0) {
				Rotation dRot = new Rotation();
				dRot.angle = "0";
				dRot.time = 0;
				mRotArr.add(dRot);
			}
			mRotArr.add(rot);
		}
		for (int i = 1; i < len; i++) {
			mRotArr.add(rotAnim.rotArray.get(i));
		}
		
		if(len > 0){
			float duration = rotAnim.rotArray.get(len -1).time;
			// Example: times 0, 2000 and 1e12 give a play-once duration of 2010 that holds the
			// final angle.
			if(duration >= deadLineTime.floatValue() && len >= 2){
				duration = (int)rotAnim.rotArray.get(len -2).time;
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
		Rotation currRotation = null;
		int len = mRotArr.size();
		int i;
		for (i = 0; i < len; i++) {
			currRotation = mRotArr.get(i);
			if (currTime <= currRotation.time) {
				break;
			}
		}

		// With no keyframes currRotation stays null and the matrix is left untouched.
		if(currRotation != null){
			float angle = 0;
			if (i > 0) {
				// the action is in between
				Rotation firstRotation = mRotArr.get(i - 1);
				float fAngle = getAngle(firstRotation);
				float sAngle = getAngle(currRotation);
				angle = fAngle
						+ (currTime - firstRotation.time)
						/ (currRotation.time - firstRotation.time) * (sAngle - fAngle);
			} else if (i == 0) {
				// initial angle
				angle = getAngle(currRotation);
			}

			// setRotate replaces the whole matrix. The pivot is in the view's own pixel
			// coordinates.
			t.getMatrix().setRotate(angle, mPivotX, mPivotY);
		}
		super.applyTransformation(interpolatedTime, t);
	}

	@Override
    public boolean willChangeBounds() {
		return false;
	}

	@Override
	public boolean willChangeTransformationMatrix() {
		return true;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Both pivot coordinates are reset even if only one is negative. Example: a 200×100 view
		// gets the pivot (100, 50).
		if (mPivotX < 0 || mPivotY < 0) {
			mPivotX = resolveSize(Animation.RELATIVE_TO_SELF, 0.5f, width,
					parentWidth);
			mPivotY = resolveSize(Animation.RELATIVE_TO_SELF, 0.5f, height,
					parentHeight);
		}
	}

	/**
	 * The evaluated angle is truncated to whole degrees before it is returned as a float, so 45.7
	 * becomes 45. A null frame gives 0.
	 */
	private float getAngle(Rotation r) {
		float ang = 0;
		if (r != null) {
			if (r.expAngle == null) {
				r.expAngle = ExpressionEvaluator.createExpression(r.angle);
			}
			ang = (int) r.expAngle.evaluate();
		}
		return ang;
	}
}
