/*
 * Holds the alpha keyframes of one alpha animation, in the order they are added.
 */
package com.prinonix.manifestparser;

import java.util.ArrayList;

public class AlphaAnimation extends Element {
	public ArrayList<Alpha> alphaArray = new ArrayList<Alpha>();

	public AlphaAnimation() {
		super(Type.ALPHAANIMATION);
	}
}
