/*
 * Public string constants naming elements such as "LockScreen" and "Image". Most share a name with
 * an Element.Type value, but PATH, INTENT, VARS, ITEMS, ITEM and ELEMENTGROUP do not. The fields
 * are static but not final, so any code can reassign them and every reader then sees the new
 * value.
 */
package com.prinonix.manifestparser;

public class Globals {
	/**
	 * The value is "LockScreen" with a capital S, unlike the Lockscreen class name.
	 */
	public static String LOCKSCREEN = "LockScreen";
	public static String UNLOCKER = "Unlocker";
	public static String IMAGE = "Image";
	public static String MASK = "Mask";
	public static String TIME = "Time";
	public static String DATETIME = "DateTime";

	public static String STARTPOINT = "StartPoint";
	public static String ENDPOINT = "EndPoint";
	public static String NORMALSTATE = "NormalState";
	public static String PRESSEDSTATE = "PressedState";
	public static String REACHEDSTATE = "ReachedState";
	public static String POSITION = "Position";
	public static String ROTATION = "Rotation";
	public static String SIZE = "Size";
	public static String ALPHA = "Alpha";
	public static String SOURCE = "Source";
	public static String POSITIONANIMATION = "PositionAnimation";
	public static String ROTATIONANIMATION = "RotationAnimation";
	public static String SIZEANIMATION = "SizeAnimation";
	public static String ALPHAANIMATION = "AlphaAnimation";
	/**
	 * The value is the plural "SourcesAnimation", although the constant is SOURCEANIMATION.
	 */
	public static String SOURCEANIMATION = "SourcesAnimation";
	public static String PATH = "Path";
	public static String INTENT = "Intent";

	public static String TEXT = "Text";
	public static String BUTTON = "Button";
	public static String TRIGGERS = "Triggers";
	public static String TRIGGER = "Trigger";
	public static String MUSICCONTROL = "MusicControl";
	/**
	 * These two are the short "Normal" and "Pressed", distinct from "NormalState" and
	 * "PressedState" above.
	 */
	public static String NORMALBUTTON = "Normal";
	public static String PRESSEDBUTTON = "Pressed";

	public static String VARIABLEBINDERS = "VariableBinders";
	public static String CONTENTPROVIDERBINDER = "ContentProviderBinder";
	public static String VARIABLE = "Variable";
	public static String VAR = "Var";
	public static String VARARRAY = "VarArray";
	public static String VARS = "Vars";
	public static String ITEMS = "Items";
	public static String ITEM = "Item";
	
	/**
	 * The value has a lower-case r in "Framerate", unlike the FrameRateController class.
	 */
	public static String FRAMERATECONTROLLER = "FramerateController";
	public static String CONTROLPOINT = "ControlPoint";
	public static String SPECTRUMVISUALIZER = "SpectrumVisualizer";
	public static String COMMAND = "Command";
	public static String VARIABLECOMMAND = "VariableCommand";
	public static String EXTERNALCOMMANDS = "ExternalCommands";
	public static String VARIABLEANIMATION = "VariableAnimation";
	public static String ANIFRAME = "AniFrame";
	
	public static String GROUP = "Group";
	public static String ELEMENTGROUP = "ElementGroup";
	
	public static String VIRTUALSCREEN = "VirtualScreen";
}
