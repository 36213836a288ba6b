package com.prinonix.manifestparser;

import com.prinonix.manifestparser.expressions.IExpression;

import java.util.HashMap;

/**
 * Base of every manifest node. The constructor assigns the type once, and each subclass passes its
 * own constant.
 */
public class Element {

	protected Type eleType;

	public String visibility;

	public String name;

	/*
	 * All the elements have common parameters. Like name, visibility etc.
	 * These will be evaluated by the parameters.
	 * The keys will be the names of the parameters.
	 */
	public HashMap<String, IExpression> parasEx;

	/*
	 * visibility will be evaluated by this expression.
	 * The expression string will be present in the "visibility" object.
	 */
	public IExpression expVis;

	/**
	 * Most constants match a tag string in Globals by name.
	 */
	public enum Type {
		IMAGE, UNLOCKER, TEXT, TIME, DATETIME, BUTTON, MUSICCONTROL, TRIGGERS, 
		TRIGGER, VARIABLEBINDERS, VAR, VARARRAY, FRAMERATECONTROLLER,
		EXTERNALCOMMANDS, GROUP, VIRTUALSCREEN,
		LOCKSCREEN, MASK, STARTPOINT, ENDPOINT, NORMALSTATE, PRESSEDSTATE, 
		REACHEDSTATE, POSITIONANIMATION, ROTATIONANIMATION, SIZEANIMATION,
		ALPHAANIMATION, SOURCEANIMATION, POSITION, ROTATION, SIZE, ALPHA, SOURCE,
		PATHPOSITION, NORMALBUTTON, PRESSEDBUTTON, UNLOCKERPATH,
		CONTENTPROVIDERBINDER, VARIABLE, VARSVAR, VARSITEM, CONTROLPOINT
		, SPECTRUMVISUALIZER, COMMAND, VARIABLECOMMAND,VARIABLEANIMATION,
		ANIFRAME
	}
	
	/**
	 * Package-private, so element types can only be defined inside this package.
	 */
	Element(Type type) {
		eleType = type;
	}
	
	public Type getType() {
		return eleType;
	}
	
}
