/*
 * Holds a text element's attributes as raw strings, next to slots for their compiled expressions,
 * vertical and horizontal alignment, alpha and position animations, and the AlphaTextView that
 * shows it.
 */
package com.prinonix.manifestparser;

import com.prinonix.manifestparser.expressions.IExpression;

/**
 * Read text features of manifest file
 *
 */
public class Text extends Element {

	public AlphaAnimation alphaAnim;
	public PositionAnimation posAnim;
	public String alpha, x, y, w;
	public String size, paras;
	public String format;
	public String txtToShow, textExp;
	public String color, rotation;
	public String category;
	public String text;
	public String text_width;
	public int marqueeSpeed;
	public int parasEvaluated;
	public Lockscreen.Alignment align, alignV;
	public AlphaTextView tView;
	/**
	 * Each exp field pairs with the string attribute of the matching name, and all of them start
	 * null here.
	 */
	public IExpression expAlpha, expX, expY, expW, expSize,
						expParas, expRotation;
	public IExpression textExpExpr;
	public Text(){
		super(Element.Type.TEXT);
	}
}
