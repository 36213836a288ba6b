/*
 * One alpha keyframe: the raw alpha string, its parsed expression and its time.
 */
package com.prinonix.manifestparser;

import com.prinonix.manifestparser.expressions.IExpression;

public class Alpha extends Element{
	public IExpression expAlpha;
	public String alpha;
	public float time;
	
	public Alpha(){
		super(Type.ALPHA);	
	}
}
