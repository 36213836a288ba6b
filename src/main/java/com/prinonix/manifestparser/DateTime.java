/*
 * A parsed date or time text: format, position, color, alpha, size and rotation strings with their
 * expressions, two alignments, an optional position animation and its text view.
 */
package com.prinonix.manifestparser;

import com.prinonix.manifestparser.expressions.IExpression;

public class DateTime extends Element {
	
	public AlphaTextView dateView;

	public String format;
	public String x;
	public String y;
	public String color;
	public String alpha;
	public String size;
	public String rotation;
	
	public IExpression expX, expY, expSize, expAlpha, expRotation;
	
	public Lockscreen.Alignment align;
	public Lockscreen.Alignment alignV;

	public PositionAnimation posAnim;

	public DateTime() {
		super(Type.DATETIME);
	}

}
