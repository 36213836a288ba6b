/*
 * Root of the parsed tree: the top-level elements in order, the version, frame rates for the
 * normal, battery-full, battery-low and charging cases, the screen size and a desktop flag.
 */
package com.prinonix.manifestparser;

import java.util.ArrayList;

public class Lockscreen extends Element {

	/**
	 * Used by Image, DateTime and the spectrum visualizer for horizontal and vertical alignment.
	 */
	public static enum Alignment {
		CENTERH, CENTERV, LEFT, RIGHT, TOP, BOTTOM
	};

	public ArrayList<Element> elementList = new ArrayList<Element>();
	public float version;
	public int framerate;
	
	public int frameRateBatteryFull;
	public int frameRateBatteryLow;
	public int frameRateCharging;
	
	public int screenHeight;
	public int screenWidth;
	public boolean displayDesktop;
	Lockscreen() {
		super(Type.LOCKSCREEN);
	}
}
