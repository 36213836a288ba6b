/*
 * An ImageView that draws its drawable rotated about a pivot through an image matrix, and reports
 * the rotated bounding box as its measured size. setPosition records the intended top-left.
 * setRotation then builds the rotation and calls updatePositions to find where the rotated corners
 * land. It moves the image back so those bounds begin at the view's own origin. A drawable must be
 * set before setRotation, and before any measure with a non-zero angle, since both read its
 * intrinsic size. setPosition should come first so the offsets start from the right origin.
 */
package com.prinonix.manifestparser;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Rotation images
 *
 */
public class RotationImageView extends ImageView {
	
	static final String TAG = "RotationImageView";
	private Matrix matrix = new Matrix();
	private float mAngle, mPivotX, mPivotY;
	/**
	 * nLeft and nTop start at -1, so the first setPosition copies the given position into them.
	 * Later setPosition calls leave them unchanged, while updatePositions overwrites them on every
	 * rotation.
	 */
	private int oLeft, oTop, nLeft=-1, nTop=-1;
	
	public RotationImageView(Context context) {
		super(context);
		mAngle = 0;
	}
	
	public RotationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAngle = 0;
	}
	
	public RotationImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mAngle = 0;
	}
	
	public void setPosition(int x, int y){
		oLeft = x;
		oTop = y;
		if(nLeft < 0){
			nLeft = x;
		}
		if(nTop < 0){
			nTop = y;
		}
	}
	
	public void setRotation(String src, float angle, float pivotX, float pivotY){
		mPivotX = pivotX;
		mPivotY = pivotY;
		mAngle = angle;
		matrix.reset();
		matrix.setRotate(mAngle, mPivotX, mPivotY);
		updatePositions();
		// Shift the rotated image so its bounding box starts at the original position
		int tx = oLeft - nLeft;
		int ty = oTop - nTop;
		matrix.postTranslate(tx, ty);
		// The MATRIX scale type is required, or ImageView ignores the matrix set on the next line.
		setScaleType(ImageView.ScaleType.MATRIX);
		setImageMatrix(matrix);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // In this branch the parent's measure specs are ignored and the size comes only from the
	    // drawable and angle.
	    if (mAngle != 0) {
	        // Bounding box of the rotated drawable
	        int width = getDrawable().getIntrinsicWidth();
	        int height = getDrawable().getIntrinsicHeight();
        	double radians = Math.toRadians(mAngle);
        	double sin = Math.abs(Math.sin(radians));
        	double cos = Math.abs(Math.cos(radians));
			// Example: a 100×50 drawable at 90° measures 50×100. At 45° both sides become
			// round(100·0.707 + 50·0.707) = 106.
			int newWidth = (int) Math.round(width * cos + height * sin);
			int newHeight = (int) Math.round(width * sin + height * cos);
			setMeasuredDimension(newWidth, newHeight);
	    } else {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    }
	}

	private void updatePositions() {
		// Rotate the drawable's corners and take the top-left of their bounds
    	int width = getDrawable().getIntrinsicWidth();
    	int height = getDrawable().getIntrinsicHeight();
		float[] pts = {0, 0, width, 0, width, height, 0, height};
		float[] rPts = new float[pts.length];
		matrix.mapPoints(rPts, pts);
    	// Example: a 100×50 drawable rotated 90° about (0,0) maps its corners to x values 0, 0,
    	// -50, -50 and y values 0, 100, 100, 0. That gives nLeft = oLeft - 50 and nTop = oTop, so
    	// setRotation then translates by (50, 0).
    	nLeft = Math.round(oLeft + Math.min(Math.min(rPts[0], rPts[2]),
    			Math.min(rPts[4], rPts[6])));
    	nTop = Math.round(oTop + Math.min(Math.min(rPts[1], rPts[3]),
    			Math.min(rPts[5], rPts[7])));
	}
	
	public int getNewTop(){
		return nTop;
	}
	
	public int getNewLeft(){
		return nLeft;
	}
}
