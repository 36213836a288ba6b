/*
 * Holds one size keyframe: width and height strings, a time and slots for their compiled
 * expressions.
 */
package com.prinonix.manifestparser;

import com.prinonix.manifestparser.expressions.IExpression;

public class Size extends Element {
	public String width;
	public String height;
	public float time;
	public IExpression expW, expH;
	
	public Size(){
		super(Element.Type.SIZE);
	}
}
