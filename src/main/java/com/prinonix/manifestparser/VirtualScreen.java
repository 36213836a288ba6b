/*
 * Holds a virtual screen's width and height strings, their compiled expressions and the Image
 * elements it contains.
 */
package com.prinonix.manifestparser;

import com.prinonix.manifestparser.expressions.IExpression;

import java.util.ArrayList;

public class VirtualScreen extends Element{

	public String w, h;
	public ArrayList<Image> imgList = new ArrayList<Image>();
	public IExpression expW, expH;

	VirtualScreen(){
		super(Element.Type.VIRTUALSCREEN);
	}



}
