/*
 * Collects Size keyframes, in list order, under one size-animation element.
 */
package com.prinonix.manifestparser;

import java.util.ArrayList;

public class SizeAnimation extends Element {
	public ArrayList<Size> sizeArray = new ArrayList<Size>();
	
	public SizeAnimation(){
		super(Element.Type.SIZEANIMATION);
	}
}
