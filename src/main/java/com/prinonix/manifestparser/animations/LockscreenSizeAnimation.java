/*
 * Scales a view through keyframed widths and heights written in manifest units. Each size is
 * mapped to device pixels through the screen size and turned into scale factors relative to the
 * view's initial pixel size mWidth × mHeight, about a pivot. Keyframes are prepared as in the
 * sibling animations, except that the prepended frame holds the initial size converted back into
 * manifest units. The pivot defaults to the view's top-left corner when either coordinate is
 * negative. Expressions are built by this instance's tree expression factory and cached on the
 * Size objects.
 */
package com.prinonix.manifestparser.animations;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.prinonix.manifestparser.ExpressionEvaluator;
import com.prinonix.manifestparser.Size;
import com.prinonix.manifestparser.SizeAnimation;
import com.prinonix.manifestparser.expressions.IExpressionFactory;
import com.prinonix.manifestparser.expressions.TreeExpressionFactory;

import java.util.ArrayList;

public class LockscreenSizeAnimation extends Animation {

	private ArrayList<Size> mSizeArr = new ArrayList<Size>();

	private float mPivotX = -1;
	private float mPivotY = -1;
	private Double deadLineTime = new Double("1000000000000");	
	private int threshold = 10;
	/**
	 * The initial pixel size of the view, used as the divisor when turning an interpolated size
	 * into a scale factor.
	 */
	private float mWidth;
	private float mHeight;
	private int screenWidth, screenHeight;
	IExpressionFactory mExpFactory = new TreeExpressionFactory();
	
	/**
	 * Leaves the screen size, the initial size and the keyframe list empty or zero.
	 */
	public LockscreenSizeAnimation() {
		super();
	}

	public LockscreenSizeAnimation(Context context, SizeAnimation sizeAnim, float pivotX, float pivotY, float width, float height) {
		super();
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		
		mPivotX = pivotX;
		mPivotY = pivotY;
		mWidth = width;
		mHeight = height;
		
		createData(sizeAnim);
	}

	/**
	 * Rounds to whole pixels. Example: on a 1080-pixel-wide screen, half of MANIFEST_DEFAULT_WIDTH
	 * maps to 540.
	 */
	private float getMappedWidth(double val){
		return Math.round(screenWidth * val /ExpressionEvaluator.MANIFEST_DEFAULT_WIDTH);
	}
	
	private float getMappedHeight(double val){
		return Math.round(screenHeight * val /ExpressionEvaluator.MANIFEST_DEFAULT_HEIGHT);
	}
	
	private void createData(SizeAnimation sizeAnim) {

		int len = sizeAnim.sizeArray.size();
		if (len > 0) {
			Size size = sizeAnim.sizeArray.get(0);
			// When the first keyframe starts later, a frame holding the initial size, in manifest
			// units as keyframes are, is prepended as the interpolation start.
			if (size.time != 0) {
				Size dSize = new Size();
				// Example: mWidth 540 on a 1080-pixel screen stores half of
				// MANIFEST_DEFAULT_WIDTH, which getWidth maps back to 540, so the scale starts at
				// 1.
				dSize.width = String.valueOf(mWidth * ExpressionEvaluator.MANIFEST_DEFAULT_WIDTH / screenWidth);
				dSize.height = String.valueOf(mHeight * ExpressionEvaluator.MANIFEST_DEFAULT_HEIGHT / screenHeight);
				mSizeArr.add(dSize);
			}
			mSizeArr.add(size);
		}
		for (int i = 1; i < len; i++) {
			mSizeArr.add(sizeAnim.sizeArray.get(i));
		}
		
		if(len > 0){
			float duration = sizeAnim.sizeArray.get(len -1).time;
			// A very large last time means play once up to the second-to-last keyframe plus
			// threshold and keep the final scale. Otherwise the animation loops forever.
			if(duration >= deadLineTime.floatValue() && len >= 2){
				duration = (int)sizeAnim.sizeArray.get(len -2).time;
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
		Size currSize = null;
		int len = mSizeArr.size();
		int i;
		for (i = 0; i < len; i++) {
			currSize = mSizeArr.get(i);
			if (currTime <= currSize.time){
				break;
			}
		}
		if (currSize != null) {
			float scx = 0, scy = 0;
			float width = 0, height = 0;
			if (i > 0) {
				// the action is in between
				Size firstSize = mSizeArr.get(i - 1);
				
				float fWidth = getWidth(firstSize);
				float fHeight = getHeight(firstSize);
				
				float sWidth = getWidth(currSize);
				float sHeight = getHeight(currSize);
				
				//interpolate the size for intermediate values
				width = fWidth + (currTime - firstSize.time)/(currSize.time - firstSize.time) * (sWidth - fWidth);
				height = fHeight + (currTime - firstSize.time)/(currSize.time - firstSize.time) * (sHeight - fHeight);
			} else if (i == 0) {
				//Initial size given
				width = getWidth(currSize);
				height = getHeight(currSize);
			}
			
			//As the display initial size is mWidth x mHeight 
			if(width != 0 && height != 0){
				scx = width/mWidth;
				scy = height/mHeight;				
			}
			// setScale replaces the whole matrix and scales about the pivot in the view's pixels.
			t.getMatrix().setScale(scx, scy, mPivotX, mPivotY);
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
		// A fraction of 0 relative to self resolves to 0, so a missing pivot becomes the top-left
		// corner.
		if (mPivotX < 0 || mPivotY < 0) {
			mPivotX = resolveSize(Animation.RELATIVE_TO_SELF, 0, width,
					parentWidth);
			mPivotY = resolveSize(Animation.RELATIVE_TO_SELF, 0, height,
					parentHeight);
		}
	}

	/**
	 * Compiles and caches the width expression, evaluates it, and maps the result to screen
	 * pixels. A null frame gives 0.
	 */
	private float getWidth(Size s) {
		float w = 0;
		if (s != null) {
			if (s.expW == null) {
				s.expW = mExpFactory.createExpression(s.width);
			}
			w = getMappedWidth(s.expW.evaluate());
		}
		return w;
	}
	
	private float getHeight(Size s) {
		float h = 0;
		if (s != null) {
			if (s.expH == null) {
				s.expH = mExpFactory.createExpression(s.height);
			}
			h = getMappedHeight(s.expH.evaluate());
		}
		return h;
	}
}
