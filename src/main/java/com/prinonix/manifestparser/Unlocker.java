/*
 * Holds an unlock control as data: one StartPoint and a list of EndPoint targets. Each point keeps
 * normal, pressed and reached State element lists and an ImageView. Each EndPoint also has an
 * optional Path made of PathPosition points, an Intent and a reached sound. String attributes sit
 * beside slots for their compiled expressions. move_x, move_y, move_dist and unlockingState keep
 * mutable runtime values on the element itself.
 */
package com.prinonix.manifestparser;

import android.content.Intent;
import android.widget.ImageView;

import com.prinonix.manifestparser.expressions.IExpression;

import java.util.ArrayList;

public class Unlocker extends Element {
	public ArrayList<EndPoint> endPoint = new ArrayList<Unlocker.EndPoint>();
	public boolean alwaysShow;
	public StartPoint startPoint;
	/**
	 * The drag offsets and distance start at zero for each new unlocker.
	 */
	public double move_x = 0, move_y = 0, move_dist = 0;
	/**
	 * The whole unlocker starts NORMAL. Each EndPoint also tracks its own currentState, which
	 * starts NORMAL as well.
	 */
	public UnlockingState unlockingState = UnlockingState.NORMAL;

	public String alpha;
	public String bounceAcceleration;
	public String bounceInitSpeed;
	public IExpression expAlpha, expBounceInitSpeed, expBounceAcceleration;
	public Unlocker(){
		super(Element.Type.UNLOCKER);
		alwaysShow = false;
	}

	public enum UnlockingState{
		NORMAL, PRESSED, REACHED, CANCEL
	}

	public static class StartPoint extends Element {
		public String x;
		public String y;
		public String w;
		public String h;
		
		public State normal;
		public State pressed;
		public String normalSound;
		public String pressedSound;

		public State reached;
		public ImageView imgView;
		public IExpression expX, expY, expW, expH;

		/**
		 * Package-private constructors keep creation of start and end points inside this package.
		 */
		StartPoint(){
			super(Element.Type.STARTPOINT);
		}
	}

	public static class EndPoint extends Element {
		public String x;
		public String y;
		public String w;
		public String h;
		
		public State normal;
		public State pressed;
		public State reached;
		public ImageView imgView;
		public Path path;
		public Intent intent;
		public String reachedSound;
		public IExpression expX, expY, expW, expH;
		public UnlockingState currentState = UnlockingState.NORMAL;

		EndPoint(){
			super(Element.Type.ENDPOINT);
		}

	}
	
	public static class Path extends Element{
		public String x;
		public String y;
		public ArrayList<PathPosition> posArray = new ArrayList<PathPosition>();
		public IExpression expX, expY;
		/**
		 * Starts at -1 rather than 0.
		 */
		public int tolerance = -1;
		
		public Path(){
			super(Element.Type.UNLOCKERPATH);
		}
	}

	public static class PathPosition extends Element{
		public String x, y;
		public IExpression expX, expY;

		PathPosition(){
			super(Element.Type.PATHPOSITION);
		}
	}


	public static class State extends Element {
		public ArrayList<Element> elementList = new ArrayList<Element>();

		/**
		 * The Type comes from the caller, so one class serves the normal, pressed and reached
		 * lists alike.
		 */
		State(Type aType){
			super(aType);
		}
	}

}
