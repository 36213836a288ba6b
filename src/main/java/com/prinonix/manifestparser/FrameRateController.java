/*
 * A parsed frame rate schedule: control points, each pairing a time with a frame rate, in list
 * order, plus a loop flag.
 */
package com.prinonix.manifestparser;

import java.util.ArrayList;

public class FrameRateController extends Element {
	public static class ControlPoint extends Element {
		public float time;
		public int  frameRate;
		public ControlPoint(){
			super(Type.CONTROLPOINT);
		}
	}
	public ArrayList<ControlPoint> controlPointArr= new ArrayList<ControlPoint>();
	public boolean loop;
	FrameRateController() {
		super(Type.FRAMERATECONTROLLER);
	}
	
}
