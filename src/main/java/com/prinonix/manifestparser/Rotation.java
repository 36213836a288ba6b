/*
 * Holds one rotation keyframe: an angle string, its time and a slot for its compiled expression.
 */
package com.prinonix.manifestparser;

import com.prinonix.manifestparser.expressions.IExpression;

public class Rotation extends Element {
	public String angle;
	public float time;
	public IExpression expAngle;
	
	public Rotation(){
		super(Element.Type.ROTATION);
	}
}
