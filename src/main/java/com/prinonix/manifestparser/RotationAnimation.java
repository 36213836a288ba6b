/*
 * Groups Rotation keyframes, in list order, under one rotation-animation element.
 */
package com.prinonix.manifestparser;

import java.util.ArrayList;

public class RotationAnimation extends Element {
	public ArrayList<Rotation> rotArray = new ArrayList<Rotation>();
	
	public RotationAnimation(){
		super(Element.Type.ROTATIONANIMATION);
	}
}
