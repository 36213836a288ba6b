/*
 * Animation that moves a view through the keyframes of a parsed PositionAnimation by translating
 * its matrix. The constructor turns each Position into a PositionExpression after one leading
 * default entry, and sets the duration and looping from the keyframe times. On each frame,
 * applyTransformation turns the interpolated fraction into milliseconds, finds the pair of entries
 * around that time and interpolates x and y linearly between them.
 */
package com.prinonix.manifestparser;

import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;

public class AndroidPositionAnimation extends Animation {

	/**
	 * One leading default entry, then one entry per keyframe in keyframe order; the search in
	 * applyTransformation stops at the first entry later than the current time, so it expects the
	 * times to rise.
	 */
	private ArrayList<PositionExpression> mPositions;
	private Double deadLineTime = new Double("1000000000000");
	/**
	 * Milliseconds added to the second-to-last keyframe time when the last keyframe asks to hold
	 * at the end.
	 */
	private int threshold = 10;
	

	public AndroidPositionAnimation() {

	}

	public AndroidPositionAnimation(PositionAnimation aPositionAnimation) {
		createPositions(aPositionAnimation);
	}

	private void createPositions(PositionAnimation aPositionAnimation) {
		int totalElements = aPositionAnimation.posArray.size();
		mPositions = new ArrayList<PositionExpression>(totalElements);
		PositionExpression firstExpression = new PositionExpression();
		mPositions.add(firstExpression);

		for (int i = 0; i < totalElements; i++) {
			PositionExpression position = new PositionExpression(
					aPositionAnimation.posArray.get(i));
			mPositions.add(position);
		}
		
		 // With no keyframes, neither duration nor repeat mode is set here.
		 if(totalElements > 0)
		  {
		   float duration=aPositionAnimation.posArray.get(totalElements-1).time;
		   // A last time at or beyond the dead line means "stay at the end" instead of looping
		   if(duration>=deadLineTime.floatValue() && totalElements>=2)
		   {
			   
		      // The int cast drops any fraction. Example: times 0, 800, 1e12 give a duration of
		      // 800 + 10 = 810 with fill-after; times 0, 800, 1500 give 1500 repeating forever.
		      duration=(int)aPositionAnimation.posArray.get(totalElements-2).time;
		      duration+=threshold;
		      setFillAfter(true);
		   }
		  else{
		    setRepeatCount(Animation.INFINITE);
		  }
		   setDuration((long) duration);
		  } 
	 
	}

	/**
	 * Writes each keyframe's x, y and time to the verbose log.
	 */
	private void displayPositions(PositionAnimation aPositionAnimation) {
		for (int i = 0; i < aPositionAnimation.posArray.size(); i++) {
			Log.v("Pos x y time  ", aPositionAnimation.posArray.get(i).x + " "
					+ aPositionAnimation.posArray.get(i).y + " "
					+ aPositionAnimation.posArray.get(i).time);
		}
	}

	/**
	 * Returns y1 + (t - t1) * (y2 - y1) / (t2 - t1); a t outside t1 to t2 extrapolates.
	 */
	private double getLinearInterpolation(double y1, double y2, double t1,
			double t2, double t) {
		double temp = t - t1;
		temp = temp * (y2 - y1);
		temp = temp / (t2 - t1);
		temp = temp + y1;
		return temp;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		long totalTime = getDuration();
		// Elapsed milliseconds within one pass, truncated; for example, a duration of 1000 at 0.25
		// gives 250.
		long currentTime = (long) (totalTime * interpolatedTime);
		int positionIndex = 0;
		// Both stay 0 unless a branch below sets them; setTranslate then replaces the whole
		// matrix, so offsets do not add up across frames.
		double newX = 0, newY = 0;

		 // Ends as the entry the search stopped at, or as the last entry when no entry's time
		 // exceeds currentTime.
		 PositionExpression currentPos = null;
		/** Pick our next position */
		for (positionIndex = 0; positionIndex < mPositions.size(); positionIndex++) {
			currentPos = mPositions.get(positionIndex);
			if (currentTime < currentPos.time)
				break;
		}

		// Index 0 means currentTime is before the first entry's time, so the translation stays at
		// 0, 0. At or past the last entry's time, its position holds.
		if (positionIndex == mPositions.size()) {
			newX = currentPos.getX();
			newY = currentPos.getY();
		} else if (positionIndex > 0) {
			// Here prev.time <= currentTime < current.time, so the time span is positive and the
			// interpolation never divides by zero. Example: prev (0, 0) at 0 ms and current (100,
			// 40) at 1000 ms, with currentTime 250, give x 25 and y 10.
			int prevPositionIndex = positionIndex - 1;
			PositionExpression prevPos = mPositions.get(prevPositionIndex);

			/** Calculate the interpolated value here */
			newX = getLinearInterpolation(prevPos.getX(), currentPos.getX(),
					prevPos.time, currentPos.time, currentTime);
			newY = getLinearInterpolation(prevPos.getY(), currentPos.getY(),
					prevPos.time, currentPos.time, currentTime);
		}

		/** Do the transformation here. */
		t.getMatrix().setTranslate((float) newX, (float) newY);
	}
}
