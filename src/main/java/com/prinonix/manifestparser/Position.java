/*
 * One keyframe of a position animation: its time, plus x and y strings with their expressions.
 */
package com.prinonix.manifestparser;

import com.prinonix.manifestparser.expressions.IExpression;

public class Position extends Element {
	public float time;
	public String x;
	public String y;

	public IExpression expX;
	public IExpression expY;

	public Position() {
		super(Type.POSITION);
	}
}
