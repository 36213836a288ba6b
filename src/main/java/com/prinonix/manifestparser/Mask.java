/*
 * A parsed mask: raw position, center, angle and source strings with their expressions, a bitmap,
 * and an alignment that defaults to ABSOLUTE. It also holds optional position, rotation and source
 * animations and an Android source animation.
 */
package com.prinonix.manifestparser;

import android.graphics.Bitmap;
import android.view.animation.Animation;

import com.prinonix.manifestparser.expressions.IExpression;

public class Mask extends Element {
	public static enum Align {ABSOLUTE, RELATIVE};
	
	public String x;
	public String y;
	public String centerX;
	public String centerY;
	public String angle;
	public String src;
	public Bitmap bitmap;
	public Align align = Align.ABSOLUTE;
	
	public Animation mSrcAnim;
	
	public PositionAnimation posAnim;
	public RotationAnimation rotAnim;
	public SourceAnimation srcAnim;
	
	public IExpression expX, expY, expCenterX, expCenterY, expAngle;
	
	Mask() {
		super(Type.MASK);
	}
	
}
