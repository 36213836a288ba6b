/*
 * Collects Source keyframes, in list order, under one source-animation element.
 */
package com.prinonix.manifestparser;

import java.util.ArrayList;

public class SourceAnimation extends Element {
	public ArrayList<Source> srcArray = new ArrayList<Source>();
	
	public SourceAnimation(){
		super(Element.Type.SOURCEANIMATION);
	}
}
