/*
 * Moves a view through keyframed x/y positions written in manifest coordinates. The constructor
 * reads the screen size from the parent's display metrics so positions can be scaled to pixels.
 * Keyframes are prepared as in the sibling animations: an origin frame is prepended at time 0 when
 * needed, and a very large last time selects play-once with fill-after instead of an endless loop.
 * Each frame interpolates between the two surrounding keyframes, then either writes the offset
 * into the Image and notifies the listener, or applies it as a matrix translation and invalidates
 * the parent.
 */
package com.prinonix.manifestparser.animations;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.prinonix.manifestparser.ExpressionEvaluator;
import com.prinonix.manifestparser.Image;
import com.prinonix.manifestparser.Position;
import com.prinonix.manifestparser.PositionAnimation;

import java.util.ArrayList;

public class LockscreenPositionAnimation extends Animation {

	private ArrayList<Position> mPosArr = new ArrayList<Position>();

	private ViewGroup mParent;
	private Image img;
	private boolean update, musicRelative;
	private Double deadLineTime = new Double("1000000000000");	
	private int threshold = 10;
	/**
	 * Decided from the first keyframe only. When an axis is absent, interpolation leaves that
	 * offset at 0.
	 */
	private boolean xPresent = true;
	private boolean yPresent = true;
	private int screenWidth, screenHeight;
	private ImagePositionListener listener = null;

	public LockscreenPositionAnimation(ViewGroup parent, PositionAnimation posAnim) {
		super();
		mParent = parent;

		DisplayMetrics metrics = mParent.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		
		createData(posAnim);
	}
	
	/**
	 * Reads img.posAnim, so img must be non-null. Supplying a listener means the transformation
	 * matrix is never written.
	 */
	public LockscreenPositionAnimation(ViewGroup parent, Image img, boolean update, boolean musicRelative, ImagePositionListener listener) {
		this(parent, img.posAnim);
		this.img = img;
		this.listener = listener;
		this.update = update;
		this.musicRelative = musicRelative;
	}
	
	/**
	 * Leaves the screen size at 0, so every scaled offset comes out as 0, and mParent stays null.
	 */
	public LockscreenPositionAnimation() {
		super();
	}

	private void createData(PositionAnimation posAnim) {
		int len = posAnim.posArray.size();
		if (len > 0) {
			Position pos = posAnim.posArray.get(0);
			if(pos.x == null)
				xPresent = false;						
			if(pos.y == null)
				yPresent = false;
			// Prepends a frame at the origin so motion starts from (0, 0) at time 0.
			if (pos.time != 0) {
				Position dPos = new Position();
				dPos.x = "0";
				dPos.y = "0";				
				dPos.time = 0;
				mPosArr.add(dPos);
			}
			mPosArr.add(pos);
		}
		for (int i = 1; i < len; i++) {
			mPosArr.add(posAnim.posArray.get(i));
		}
		
		if(len > 0){
			float duration = posAnim.posArray.get(len -1).time;
			if(duration >= deadLineTime.floatValue() && len >= 2){
				duration = (int)posAnim.posArray.get(len -2).time;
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
		Position currPos = null;
		float tx = 0, ty = 0;
		int len = mPosArr.size();
		int i;
		for (i = 0; i < len; i++) {
			currPos = mPosArr.get(i);
			if (currTime <= currPos.time) {
				break;
			}
		}
		
		if (i > 0) {
			// the action is in between
			Position firstPos = mPosArr.get(i - 1);
			if(xPresent){
				int fPosX = getXPos(firstPos);
				int sPosX = getXPos(currPos);
				// Linear interpolation. Example: x 0 at time 0 and x 100 at time 1000, at currTime
				// 300, gives tx = 30.
				tx = fPosX + (currTime - firstPos.time)/ (currPos.time - firstPos.time) * (sPosX - fPosX);
			}
			if(yPresent){
				int fPosY = getYPos(firstPos);
				int sPosY = getYPos(currPos);
				ty = fPosY + (currTime - firstPos.time)/ (currPos.time - firstPos.time) * (sPosY - fPosY);
			}
		} else if (i == 0) {
			// initial position
			tx = getXPos(currPos);
			ty = getYPos(currPos);
		}
		
		// Converts manifest units to pixels. Example: an x of half of MANIFEST_DEFAULT_WIDTH on a
		// 1080-pixel-wide screen becomes 540.
		tx = Math.round(screenWidth * tx /ExpressionEvaluator.MANIFEST_DEFAULT_WIDTH);
		ty = Math.round(screenHeight * ty /ExpressionEvaluator.MANIFEST_DEFAULT_HEIGHT);
		
		// On the listener path the matrix is not set, super is not called and the parent is not
		// invalidated, so applying the offset is left to the listener.
		if(listener!= null){
			img.tx = tx;
			img.ty = ty;
			listener.updateImagePosition(img, update, musicRelative);
		}else{
			// setTranslate replaces whatever the matrix held, so this animation does not compose
			// with an earlier matrix value.
			t.getMatrix().setTranslate(tx, ty);
			super.applyTransformation(interpolatedTime, t);
			if(mParent != null){
				// Forces the parent to redraw so the new translation shows up.
				mParent.invalidate();
			}
		}
	}

	@Override
    public boolean willChangeBounds() {
		return false;
	}

	@Override
	public boolean willChangeTransformationMatrix() {
		return true;
	}

	/**
	 * The expression is compiled once and cached on the Position, and its result is truncated to
	 * an int. A missing x, or a null compiled expression, yields 0.
	 */
	private int getXPos(Position currPos) {
		if(currPos != null && currPos.x != null){
			if(currPos.expX == null){
				currPos.expX = ExpressionEvaluator.createExpression(currPos.x);
			}
			if(currPos.expX != null)
				return (int) currPos.expX.evaluate();
		}
		return 0;
	}
	
	private int getYPos(Position currPos) {
		if(currPos != null && currPos.y != null){
			if(currPos.expY == null){
				currPos.expY = ExpressionEvaluator.createExpression(currPos.y);
			}
			if(currPos.expY != null)
				return (int) currPos.expY.evaluate();
		}
		return 0;
	}
}
