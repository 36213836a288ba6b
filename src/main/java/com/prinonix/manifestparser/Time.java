package com.prinonix.manifestparser;

import com.prinonix.manifestparser.expressions.IExpression;

public class Time extends Element {

	public String x,y;

	public String src;
	public AlphaAnimation alphaAnim;
	public String alpha;
	public Lockscreen.Alignment align;
	public Lockscreen.Alignment alignV;
	/**
	 * The expression fields are null after construction, and the constructor sets only the type.
	 */
	public IExpression expX, expY, expAlpha;

	public Time(){
		super(Element.Type.TIME);
	}

}
