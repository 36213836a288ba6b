/*
 * Mutable record for one parsed image. It holds the raw attribute strings with their parsed
 * expressions, alignments, an optional mask, and optional position, size, rotation, alpha and
 * source animations. It also has fields for the view, bitmaps, canvas, layout parameters and
 * virtual screen used at runtime.
 */
package com.prinonix.manifestparser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.prinonix.manifestparser.expressions.IExpression;

public class Image extends Element {
	public String x;
	public String y;
	public String w;
	public String h;
	public String actual_x;
	public String actual_y;
	public String centerX;
	public String centerY;
	public String angle;
	public String alpha;
	public String src;
	public String srcId;
	public String category;
	public String srcType;
	public boolean antiAlias;
	public RotationImageView imgView;
	public Lockscreen.Alignment align;
	public Lockscreen.Alignment alignV;
	public Mask mask;
	public PositionAnimation posAnim;
	public SizeAnimation sizeAnim;
	public RotationAnimation rotAnim;
	/**
	 * An Android animation kept next to the parsed posAnim; AndroidPositionAnimation builds one
	 * from a PositionAnimation.
	 */
	public AndroidPositionAnimation androidPosAnimation;

	public AlphaAnimation alphaAnim;
	public SourceAnimation srcAnim;
	public Animation mSrcAnim;
	
	/**
	 * Double-precision coordinates, kept apart from the string x and y.
	 */
	public double imgx;
	public double imgy;

	public IExpression exprSrcExp;
	public IExpression expAlpha, expX, expY, expW, expH, expSrcId, expCenterX,
			expCenterY, expAngle;

	/**
	 * Starts true; isNinePatch starts false, and tx and ty start at 0.
	 */
	public boolean isValid = true;
	public boolean isNinePatch = false;
	public String srcExp;

	public Bitmap bitmap;
	public Bitmap result;
	public Canvas canvasimg;
	public android.widget.FrameLayout.LayoutParams mparams;

	public float tx = 0f;
	public float ty = 0f;
			
	public FrameLayout virtualScreen;
	public boolean mNoElements;
	
	public boolean useVirtualScreen;

	public Image() {
		super(Type.IMAGE);
	}

}
