/*
 * A parsed button: raw position and size strings with their expressions, a listener name, the
 * contents of its normal and pressed states, its triggers and its image view. Each new instance
 * takes its name from a static counter.
 */
package com.prinonix.manifestparser;

import android.widget.ImageView;

import com.prinonix.manifestparser.expressions.IExpression;

import java.util.ArrayList;

public class ButtonElement extends Element {

	public String x;
	public String y;
	public String w;
	public String h;
	public String listener;
	public ImageView btnView;

	public IExpression expX, expY, expW, expH;
	public ButtonState normal;
	public ButtonState pressed;
	public Triggers triggers;

	private static final String btnName = "button";

	/**
	 * Shared by all instances; the constructor reads it and then increments it, so successive
	 * buttons are named button1, button2 and so on until the reset.
	 */
	private static int btnNameIndex = 1;

	public ButtonElement() {
		super(Type.BUTTON);

		// the name of the Element should have a unique name.
		name = btnName + btnNameIndex;
		btnNameIndex++;
	}

	public static class ButtonState extends Element {

		public ArrayList<Element> elementList = new ArrayList<Element>();

		ButtonState(Type type) {
			super(type);
		}

	};

	public static enum ButtonStates {
		NORMAL, PRESSED
	};

	/**
	 * Restarts the numbering so the next button is named button1 again.
	 */
	public static void resetStaticVariables() {
		btnNameIndex = 1;
	}

}
