/*
 * Builds an in-memory lock screen model from an XML layout as a SAX handler. Most recognized start
 * tags create a model object, push it on parserStack and fill it from the tag's attributes. The
 * matching end tag pops it, and addElement attaches it to the new top, while the root Lockscreen
 * is kept for getLockscreen. Unrecognized tags are skipped along with their whole content by
 * counting depth. Open Group tags build offset strings that later x and y attributes take through
 * addGroupAttributes, unless isGroupRelative finds a parent that already carries the offset.
 */
package com.prinonix.manifestparser;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds all parse state in instance fields: the element stack, the current Intent, the unknown-tag
 * counter and the group offset fields declared further down.
 */
public class LockScreenHandler extends DefaultHandler {

	/**
	 * Open elements, innermost on top. Stack extends Vector, so get(0) is the outermost element,
	 * and the loops in endElement and isGroupRelative walk from the outside in. Every attribute
	 * setter is called after its element is pushed, so the element being read is the top while it
	 * runs.
	 */
	Stack<Element> parserStack = new Stack<Element>();
	/**
	 * Assigned only when the Lockscreen end tag pops the root; until then getLockscreen returns
	 * null. The Lockscreen start branch uses a local of the same name, so it does not touch this
	 * field.
	 */
	Lockscreen lockscreen;
	/**
	 * The Intent being read. Intent tags are not pushed, so this field carries the object from its
	 * start tag to its end tag, where endElement may hand it to an enclosing EndPoint.
	 */
	Intent intent;
	/**
	 * True while inside a tag that startElement does not recognize; both callbacks then only count
	 * depth.
	 */
	boolean inUnknownTag = false;
	/**
	 * Depth inside an unknown tag: 1 on the unknown tag itself, plus one for each tag nested in
	 * it. For <Foo><Bar/></Foo>, start Foo gives 1, start Bar 2, end Bar 1, and end Foo 0, which
	 * clears inUnknownTag.
	 */
	int iLevel = 0;

	public void startDocument() throws SAXException {
		// The parser calls this before any element callback, so the reset happens before any
		// ButtonElement, VarArray or ContentProviderBinder of this document is constructed.
		resetStaticVariables();
	}

	public void endDocument() throws SAXException {
	}

	private void resetStaticVariables() {
		ButtonElement.resetStaticVariables();
		VarArray.resetStaticVariables();
		VariableBinders.ContentProviderBinder.resetStaticVariables();
	}

	/**
	 * Maps a tag name, compared without case, to a new model object. Most branches push the object
	 * and then fill it. Intent only fills the intent field, and Vars and Items do nothing, so
	 * endElement must skip popping for exactly those three tags. A name matched by no branch
	 * starts an unknown-tag region.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Skip everything nested inside an unknown tag
		if (inUnknownTag){
			// Nested tags of any name, known or not, only deepen the count. None of them is
			// pushed, so the matching decrements in endElement never pop.
			iLevel++;
			return;
		}

		if (qName.equalsIgnoreCase(Globals.LOCKSCREEN)) {
			// This local shadows the lockscreen field; the field is set only at the end tag.
			Lockscreen lockscreen = new Lockscreen();
			parserStack.push(lockscreen);
			setLockScreenAttr( lockscreen, attributes);
		} else if (qName.equalsIgnoreCase(Globals.IMAGE)) {
			Image image = new Image();
			parserStack.push(image);
			setImageAttr(image, attributes);
		} else if (qName.equalsIgnoreCase(Globals.MASK)) {
			Mask mask = new Mask();
			parserStack.push(mask);
			setMaskAttr(mask, attributes);
		} else if (qName.equalsIgnoreCase(Globals.TEXT)) {
			Text txt = new Text();
			parserStack.push(txt);
			setTextAttr(txt, attributes);
		} else if (qName.equalsIgnoreCase(Globals.INTENT)) {
			// Each Intent tag replaces the field with a new Intent. One that is left unattached at
			// its end tag simply stays in the field until the next Intent tag.
			intent = new Intent();
			setIntentAttr(intent, attributes);
		} else if (qName.equalsIgnoreCase(Globals.UNLOCKER)) {
			Unlocker unlocker = new Unlocker();
			parserStack.push(unlocker);
			setUnlockerAttr(unlocker, attributes);
		} else if (qName.equalsIgnoreCase(Globals.STARTPOINT)) {
			Unlocker.StartPoint sPoint = new Unlocker.StartPoint();
			parserStack.push(sPoint);
			setStartPointAttr(sPoint, attributes);
		} else if (qName.equalsIgnoreCase(Globals.ENDPOINT)) {
			Unlocker.EndPoint ePoint = new Unlocker.EndPoint();
			parserStack.push(ePoint);
			setEndPointAttr(ePoint, attributes);
		} else if (qName.equalsIgnoreCase(Globals.NORMALSTATE)) {
			// One State class serves all three state tags. The type given here is what addElement
			// later switches on to choose between normal, pressed and reached.
			Unlocker.State normalState = createState(Element.Type.NORMALSTATE);
			parserStack.push(normalState);
		} else if (qName.equalsIgnoreCase(Globals.PRESSEDSTATE)) {
			Unlocker.State pressedState = createState(Element.Type.PRESSEDSTATE);
			parserStack.push(pressedState);
		} else if (qName.equalsIgnoreCase(Globals.REACHEDSTATE)) {
			Unlocker.State reachedState = createState(Element.Type.REACHEDSTATE);
			parserStack.push(reachedState);
		} else if (qName.equalsIgnoreCase(Globals.POSITIONANIMATION)) {
			PositionAnimation posAnim = new PositionAnimation();
			parserStack.push(posAnim);
		} else if (qName.equalsIgnoreCase(Globals.ROTATIONANIMATION)) {
			RotationAnimation rotAnim = new RotationAnimation();
			parserStack.push(rotAnim);
		} else if (qName.equalsIgnoreCase(Globals.SIZEANIMATION)) {
			SizeAnimation sizeAnim = new SizeAnimation();
			parserStack.push(sizeAnim);
		} else if (qName.equalsIgnoreCase(Globals.ALPHAANIMATION)) {
			AlphaAnimation alphaAnim = new AlphaAnimation();
			parserStack.push(alphaAnim);
		} else if (qName.equalsIgnoreCase(Globals.SOURCEANIMATION)) {
			SourceAnimation srcAnim = new SourceAnimation();
			parserStack.push(srcAnim);
		} else if (qName.equalsIgnoreCase(Globals.POSITION)) {
			// Position means two things: under a Path it becomes a PathPosition read by
			// setPathPosAttr, and anywhere else a plain Position. peek throws EmptyStackException
			// if the stack is empty, as when Position is the first tag of the document.
			Element parent = parserStack.peek();
			if (parent.getType() == Element.Type.UNLOCKERPATH) {
				Unlocker.PathPosition pathPos = new Unlocker.PathPosition();
				parserStack.push(pathPos);
				setPathPosAttr(pathPos, attributes);
			} else {
				Position pos = new Position();
				parserStack.push(pos);
				setPosAttr(pos, attributes);
			}
		} else if (qName.equalsIgnoreCase(Globals.ROTATION)) {
			Rotation rot = new Rotation();
			parserStack.push(rot);
			setRotAttr(rot, attributes);
		} else if (qName.equalsIgnoreCase(Globals.SIZE)) {
			Size size = new Size();
			parserStack.push(size);
			setSizeAttr(size, attributes);
		} else if (qName.equalsIgnoreCase(Globals.ALPHA)) {
			Alpha alpha = new Alpha();
			parserStack.push(alpha);
			setAlphaAttr(alpha, attributes);
		} else if (qName.equalsIgnoreCase(Globals.SOURCE)) {
			Source src = new Source();
			parserStack.push(src);
			setSrcAttr(src, attributes);
		} else if (qName.equalsIgnoreCase(Globals.PATH)) {
			Unlocker.Path path = new Unlocker.Path();
			parserStack.push(path);
			setPathAttr(path, attributes);
		} else if (qName.equalsIgnoreCase(Globals.TIME)) {
			Time time = new Time();
			parserStack.push(time);
			setTimeAttr(time, attributes);
		} else if (qName.equalsIgnoreCase(Globals.DATETIME)) {
			DateTime dateTime = new DateTime();
			parserStack.push(dateTime);
			setDateTimeAttr(dateTime, attributes);
		} else if (qName.equalsIgnoreCase(Globals.BUTTON)) {
			ButtonElement button = new ButtonElement();
			parserStack.push(button);
			setButtonAttr(button, attributes);
		} else if (qName.equalsIgnoreCase(Globals.TRIGGER)) {
			Triggers.Trigger trigger = new Triggers.Trigger();
			parserStack.push(trigger);
			setTriggerAttr(trigger, attributes);
		} else if (qName.equalsIgnoreCase(Globals.TRIGGERS)) {
			// Triggers is only a container; addElement adds its Trigger children to its list.
			Triggers triggers = createTriggersList();
			parserStack.push(triggers);
		} else if (qName.equalsIgnoreCase(Globals.MUSICCONTROL)) {
			MusicControl musicControl = new MusicControl();
			parserStack.push(musicControl);
			setMusicControlAttr(musicControl, attributes);
		} else if (qName.equalsIgnoreCase(Globals.PRESSEDBUTTON)) {
			// As with the unlocker states, one ButtonState class covers both tags, and the type
			// decides where addElement stores it.
			ButtonElement.ButtonState pressedButton = createButtonState(Element.Type.PRESSEDBUTTON);
			parserStack.push(pressedButton);
		} else if (qName.equalsIgnoreCase(Globals.NORMALBUTTON)) {
			ButtonElement.ButtonState normalButton = createButtonState(Element.Type.NORMALBUTTON);
			parserStack.push(normalButton);
		} else if (qName.equalsIgnoreCase(Globals.VARIABLEBINDERS)) {
			VariableBinders variableBinders = new VariableBinders();
			parserStack.push(variableBinders);
		} else if (qName.equalsIgnoreCase(Globals.CONTENTPROVIDERBINDER)) {
			VariableBinders.ContentProviderBinder contentProviderBinder = new VariableBinders.ContentProviderBinder();
			parserStack.push(contentProviderBinder);
			setContentProviderAttr(contentProviderBinder, attributes);
		} else if (qName.equalsIgnoreCase(Globals.VARIABLE)) {
			VariableBinders.Variable variable = new VariableBinders.Variable();
			parserStack.push(variable);
			setVariableAttr(variable, attributes);
		} else if (qName.equalsIgnoreCase(Globals.VAR)) {
			// Because Vars is not pushed, a Var written as <VarArray><Vars><Var/> sees the
			// VarArray on top and becomes a VarsVar. Under any other parent it becomes a
			// standalone Var.
			Element parent = parserStack.peek();
			if (parent.getType() == Element.Type.VARARRAY) {
				VarArray.VarsVar varsVar = new VarArray.VarsVar();
				parserStack.push(varsVar);
				setVarsVarAttr(varsVar, attributes);
			} else {
				Var var = new Var();
				parserStack.push(var);
				setVarAttr(var, attributes);
			}
		} else if (qName.equalsIgnoreCase(Globals.VARARRAY)) {
			VarArray varArray = new VarArray();
			parserStack.push(varArray);
			setVarArrayAttr(varArray, attributes);
		} else if (qName.equalsIgnoreCase(Globals.VARS)) {
		} else if (qName.equalsIgnoreCase(Globals.ITEMS)) {
		} else if (qName.equalsIgnoreCase(Globals.ITEM)) {
			// Item likewise sees the VarArray through the unpushed Items wrapper; addElement files
			// a VarsItem only when a VarArray is on top.
			VarArray.VarsItem varsItem = new VarArray.VarsItem();
			parserStack.push(varsItem);
			setVarsItemAttr(varsItem, attributes);
		} else if (qName.equalsIgnoreCase(Globals.FRAMERATECONTROLLER)) {
			FrameRateController frameController = new FrameRateController();
			parserStack.push(frameController);
			setFrameControllerAttr(frameController, attributes);
		} else if (qName.equalsIgnoreCase(Globals.CONTROLPOINT)) {
			FrameRateController.ControlPoint controlPoint = new FrameRateController.ControlPoint();
			parserStack.push(controlPoint);
			setControlPointAttr(controlPoint, attributes);
		} else if (qName.equalsIgnoreCase(Globals.SPECTRUMVISUALIZER)) {
			MusicControl.SpectrumVisualizer spectrumVisualizer = new MusicControl.SpectrumVisualizer();
			parserStack.push(spectrumVisualizer);
			setSpectrumVisualizerAttr(spectrumVisualizer, attributes);
		} else if (qName.equalsIgnoreCase(Globals.EXTERNALCOMMANDS)) {
			ExternalCommands externalCommands = new ExternalCommands();
			parserStack.push(externalCommands);
		} else if (qName.equalsIgnoreCase(Globals.COMMAND)) {
			Triggers.Command triggerCommand = new Triggers.Command();
			parserStack.push(triggerCommand);
			setTriggerCommandAttr(triggerCommand, attributes);
		} else if (qName.equalsIgnoreCase(Globals.VARIABLECOMMAND)) {
			Triggers.VariableCommand varCommand = new Triggers.VariableCommand();
			parserStack.push(varCommand);
			setVariableCmdAttr(varCommand, attributes);
		} else if (qName.equalsIgnoreCase(Globals.VARIABLEANIMATION)) {
			Var.VariableAnimation varAnim = new Var.VariableAnimation();
			parserStack.push(varAnim);
		} else if (qName.equalsIgnoreCase(Globals.ANIFRAME)) {
			Var.AniFrame aniFrame = new Var.AniFrame();
			parserStack.push(aniFrame);
			setAniFrameAttr(aniFrame, attributes);
		} else if (qName.equalsIgnoreCase(Globals.GROUP) || qName.equalsIgnoreCase(Globals.ELEMENTGROUP)){
			Group eleGroup = new Group();
			parserStack.push(eleGroup);
			setElementGroupAttr(eleGroup, attributes);
			// Set after setElementGroupAttr, so the group's own x and y are stored raw. From here
			// on, children's coordinates can take groupX and groupY.
			isgroup_elem = true;
		}  else if (qName.equalsIgnoreCase(Globals.VIRTUALSCREEN)) {
			VirtualScreen virtualScreen = new VirtualScreen();
			parserStack.push(virtualScreen);
			setVirtualScreenAttr(virtualScreen, attributes);
		} else {
			// The unknown tag itself counts as level 1, so its own end tag brings iLevel back to
			// 0.
			inUnknownTag = true;
			iLevel++;
		}
	}

	/**
	 * Attaches a just-closed element to the element now on top of the stack, which is its parent.
	 * Each case accepts only certain child types. A child of any other type under a listed parent
	 * is dropped without a log, while a parent type with no case falls to default.
	 */
	private void addElement(Element element) {
		Element parent = parserStack.peek();
		Element.Type type = element.getType();

		// Cases either set a single slot or append to a list. Keyframes such as Position,
		// Rotation, Size, Alpha and Source accumulate in document order, while single slots are
		// overwritten by a later child of the same type.
		switch (parent.getType()) {
		case MUSICCONTROL:
			MusicControl control = (MusicControl) parent;
			if (type == Element.Type.IMAGE) {
				control.albumCover.add((Image) element);
			} else if (type == Element.Type.TEXT) {
				control.txtList.add((Text) element);
			} else if (type == Element.Type.SPECTRUMVISUALIZER) {
				control.spectrumVisualizer = (MusicControl.SpectrumVisualizer) element;
			} else if (type == Element.Type.BUTTON) {
				control.buttonList.add((ButtonElement) element);
			}
			break;
		// A VirtualScreen keeps only Image children.
		case VIRTUALSCREEN:
			VirtualScreen vScreen = (VirtualScreen) parent;
			if (type == Element.Type.IMAGE) {
				vScreen.imgList.add((Image) element);
			}
			break;
		case UNLOCKER:
			Unlocker locker = (Unlocker) parent;
			// There is one start point, overwritten if the tag repeats, but end points accumulate,
			// so an Unlocker can have several of them.
			if (type == Element.Type.STARTPOINT) {
				locker.startPoint = (Unlocker.StartPoint) element;
			} else if (type == Element.Type.ENDPOINT) {
				locker.endPoint.add((Unlocker.EndPoint) element);
			}
			break;
		case STARTPOINT:
			Unlocker.StartPoint point = (Unlocker.StartPoint) parent;
			if (type == Element.Type.NORMALSTATE) {
				point.normal = (Unlocker.State) element;
			} else if (type == Element.Type.PRESSEDSTATE) {
				point.pressed = (Unlocker.State) element;
			} else if (type == Element.Type.REACHEDSTATE) {
				point.reached = (Unlocker.State) element;
			}
			break;
		case ENDPOINT:
			Unlocker.EndPoint ep = (Unlocker.EndPoint) parent;
			if (type == Element.Type.NORMALSTATE) {
				ep.normal = (Unlocker.State) element;
			} else if (type == Element.Type.PRESSEDSTATE) {
				ep.pressed = (Unlocker.State) element;
			} else if (type == Element.Type.REACHEDSTATE) {
				ep.reached = (Unlocker.State) element;
			} else if (type == Element.Type.UNLOCKERPATH) {
				ep.path = (Unlocker.Path) element;
			}
			break;
		// States take any child element in document order, with no type filter.
		case NORMALSTATE:
		case PRESSEDSTATE:
		case REACHEDSTATE:
			Unlocker.State state = (Unlocker.State) parent;
			state.elementList.add(element);
			break;
		// An Image holds one of each animation kind, and a second of the same kind replaces the
		// first. A Mask accepts only position, source and rotation animations, and a Text only
		// position and alpha.
		case IMAGE:
			Image img = (Image) parent;
			if (type == Element.Type.MASK) {
				img.mask = (Mask) element;
			} else if (type == Element.Type.POSITIONANIMATION) {
				img.posAnim = (PositionAnimation) element;
			} else if (type == Element.Type.ALPHAANIMATION) {
				img.alphaAnim = (AlphaAnimation) element;
			} else if (type == Element.Type.SIZEANIMATION) {
				img.sizeAnim = (SizeAnimation) element;
			} else if (type == Element.Type.SOURCEANIMATION) {
				img.srcAnim = (SourceAnimation) element;
			} else if (type == Element.Type.ROTATIONANIMATION) {
				img.rotAnim = (RotationAnimation) element;
			}
			break;
		case MASK:
			Mask mask = (Mask) parent;
			if (type == Element.Type.POSITIONANIMATION) {
				mask.posAnim = (PositionAnimation) element;
			} else if (type == Element.Type.SOURCEANIMATION) {
				mask.srcAnim = (SourceAnimation) element;
			} else if (type == Element.Type.ROTATIONANIMATION) {
				mask.rotAnim = (RotationAnimation) element;
			}
			
			break;
		case TEXT:
			Text txt = (Text) parent;
			if (type == Element.Type.POSITIONANIMATION) {
				txt.posAnim = (PositionAnimation) element;
			} else if (type == Element.Type.ALPHAANIMATION) {
				txt.alphaAnim = (AlphaAnimation) element;
			}
			break;
		case DATETIME:
			DateTime dTime = (DateTime) parent;
			if (type == Element.Type.POSITIONANIMATION) {
				dTime.posAnim = (PositionAnimation) element;
			}
			break;
		case TIME:
			Time tm = (Time) parent;
			if (type == Element.Type.ALPHAANIMATION) {
				tm.alphaAnim = (AlphaAnimation) element;
			}
			break;
		case POSITIONANIMATION:
			PositionAnimation posAnim = (PositionAnimation) parent;
			if (type == Element.Type.POSITION) {
				posAnim.posArray.add((Position) element);
			}
			break;
		case ROTATIONANIMATION:
			RotationAnimation rotAnim = (RotationAnimation) parent;
			if (type == Element.Type.ROTATION) {
				rotAnim.rotArray.add((Rotation) element);
			}
			break;
		case ALPHAANIMATION:
			AlphaAnimation alphaAnim = (AlphaAnimation) parent;
			if (type == Element.Type.ALPHA) {
				alphaAnim.alphaArray.add((Alpha) element);
			}
			break;
		case SIZEANIMATION:
			SizeAnimation sizeAnim = (SizeAnimation) parent;
			if (type == Element.Type.SIZE) {
				sizeAnim.sizeArray.add((Size) element);
			}
			break;
		case SOURCEANIMATION:
			SourceAnimation srcAnim = (SourceAnimation) parent;
			if (type == Element.Type.SOURCE) {
				srcAnim.srcArray.add((Source) element);
			}
			break;
		case UNLOCKERPATH:
			Unlocker.Path path = (Unlocker.Path) parent;
			if (type == Element.Type.PATHPOSITION) {
				path.posArray.add((Unlocker.PathPosition) element);
			}
			break;
		case BUTTON:
			ButtonElement button = (ButtonElement) parent;
			if (type == Element.Type.NORMALBUTTON) {
				button.normal = (ButtonElement.ButtonState) element;
			} else if (type == Element.Type.PRESSEDBUTTON) {
				button.pressed = (ButtonElement.ButtonState) element;
			} else if (type == Element.Type.TRIGGERS) {
				// A Triggers wrapper replaces whatever list was there, including one already built
				// from bare Trigger children read earlier.
				button.triggers = (Triggers) element;
			} else if (type == Element.Type.TRIGGER) {
				// Triggers placed directly under a Button, with no Triggers wrapper, go into a
				// list the first of them creates. This lets the button see the same shape either
				// way.
				if (button.triggers == null) {
					button.triggers = createTriggersList();
				}
				button.triggers.triggers.add((Triggers.Trigger) element);
			}
			break;
		case TRIGGERS:
			Triggers triggers = (Triggers) parent;
			if (type == Element.Type.TRIGGER) {
				triggers.triggers.add((Triggers.Trigger) element);
			}
			break;
		case EXTERNALCOMMANDS:
			ExternalCommands externalCommands = (ExternalCommands) parent;
			if(type == Element.Type.TRIGGER) {
				externalCommands.triggerList.add((Triggers.Trigger) element);
			}
			break;
		// Button states, like unlocker states, keep every child element in order, whatever its
		// type.
		case NORMALBUTTON:
			ButtonElement.ButtonState nButton = (ButtonElement.ButtonState) parent;
			nButton.elementList.add(element);
			break;
		case PRESSEDBUTTON:
			ButtonElement.ButtonState pButton = (ButtonElement.ButtonState) parent;
			pButton.elementList.add(element);
			break;
		case VARIABLEBINDERS:
			VariableBinders binders = (VariableBinders) parent;
			if (type == Element.Type.CONTENTPROVIDERBINDER) {
				binders.contentBinderList.add((VariableBinders.ContentProviderBinder) element);
			}
			break;
		case CONTENTPROVIDERBINDER:
			VariableBinders.ContentProviderBinder binder = (VariableBinders.ContentProviderBinder) parent;
			if (type == Element.Type.VARIABLE) {
				binder.varList.add((VariableBinders.Variable) element);
			}
			break;
		case TRIGGER:
			Triggers.Trigger trigger = (Triggers.Trigger) parent;
			if(type == Element.Type.COMMAND) {
				trigger.commandList.add((Triggers.Command)element);
			} else if(type == Element.Type.VARIABLECOMMAND) {
				trigger.varCommandList.add((Triggers.VariableCommand)element);
			}
			break;
		case VARARRAY:
			VarArray array = (VarArray) parent;
			if (type == Element.Type.VARSVAR) {
				array.varList.add((VarArray.VarsVar) element);
			} else if (type == Element.Type.VARSITEM) {
				array.itemList.add((VarArray.VarsItem) element);
			}
			break;
		case FRAMERATECONTROLLER:
			FrameRateController controller = (FrameRateController) parent;
			if (type == Element.Type.CONTROLPOINT) {
				controller.controlPointArr.add((FrameRateController.ControlPoint) element);
			}
			break;
		case VAR:
			Var var = (Var) parent;
			if (type == Element.Type.VARIABLEANIMATION) {
				var.varAnimation = (Var.VariableAnimation) element;
			}
			break;
		case VARIABLEANIMATION:
			Var.VariableAnimation varAnim = (Var.VariableAnimation) parent;
			if (type == Element.Type.ANIFRAME) {
				varAnim.aniFrameList.add((Var.AniFrame) element);
			}
			break;
		// A Group collects its children. Their coordinates already include the group's offset,
		// added when they were read.
		case GROUP:
			Group group = (Group) parent;
			group.elementList.add(element);
			break;
		default:
			// Elements at top level.
			if (parent instanceof Lockscreen) {
				Lockscreen lScreen = (Lockscreen) parent;
				lScreen.elementList.add(element);

			} else {
				Log.e("LockScreenHandler", "Element not parsed : "
						+ parent.getType() + " element type : "
						+ element.getType());
			}
			break;

		}
	}

	/**
	 * Mirrors startElement. Tags that were pushed are popped and attached, the three unpushed tags
	 * are not popped, and the root is kept instead of attached.
	 */
	public void endElement(String uri, String localName, String qName)
	throws SAXException {
		// On any Group or ElementGroup end tag, before the unknown-tag check, the offsets fall
		// back to those of the groups around the closing one, which is on top of the stack, so
		// later siblings get their enclosing groups' offsets, or plain coordinates, again.
		if ((qName.equalsIgnoreCase(Globals.GROUP)) || (qName.equalsIgnoreCase(Globals.ELEMENTGROUP))) {
			groupX = "";
			groupY = "";
			isgroup_elem = false; 
			// Rebuilds the offsets from the still-open groups below the top. Example: closing an
			// inner group with x="20" inside an outer one with x="100" rebuilds groupX as "+100",
			// with isgroup_elem true; closing the outer group then leaves "" and false.
			for (int i = 0; i < parserStack.size() - 1; i++) {
				if (parserStack.get(i).getType() == Element.Type.GROUP) {
					Group outer = (Group) parserStack.get(i);
					// An empty or missing x adds nothing, matching how setElementGroupAttr builds
					// the offset.
					groupX += (outer.x == null || outer.x.length() == 0) ? "" : "+" + outer.x;
					groupY += (outer.y == null || outer.y.length() == 0) ? "" : "+" + outer.y;
					isgroup_elem = true;
				}
			}
		}
		// Inside an unknown region no tag was pushed, so nothing is popped, including known tags
		// nested in it.
		if (inUnknownTag){
			iLevel--;
			if (iLevel == 0) {
				inUnknownTag = false;
			}
		} else { 
			// The Intent is attached only if an EndPoint directly encloses the Intent tag;
			// anywhere else it stays unattached.
			if (qName.equalsIgnoreCase(Globals.INTENT)) {
				Element parent = parserStack.peek();
				if(parent.getType() == Element.Type.ENDPOINT) {
					Unlocker.EndPoint ep = (Unlocker.EndPoint) parent;
					ep.intent = intent;
				}
			} else if (qName.equalsIgnoreCase(Globals.VARS)) {
			} else if (qName.equalsIgnoreCase(Globals.ITEMS)) {
			} else if (qName.equalsIgnoreCase(Globals.LOCKSCREEN)){
				// The root is not attached to any parent; it is kept for getLockscreen. The cast
				// relies on the top being the Lockscreen pushed by the matching start tag.
				lockscreen = (Lockscreen) parserStack.pop();
			}else {
				// The pop must come before addElement, so that peek inside it sees the parent
				// rather than the child.
				Element ele = parserStack.pop();
				addElement(ele);
			}
		}
	}

	private void createAndroidPositionAnimation(Image aImage) {
		if (aImage!= null && aImage.posAnim != null) { 
			aImage.androidPosAnimation = new AndroidPositionAnimation(aImage.posAnim);
		}
	}
    public int getExprTree(String value)
    {
    	return 0;
    }
	/**
	 * Returns true only for null; an empty string gives false.
	 */
	public boolean checkIfNull(String str)
	{
		if (str == null)
			return true;
		else
			return false;
	}
	/**
	 * Only x and y go through the group offset. The other attributes are stored as text unchanged,
	 * except that name is stripped of dots and underscores.
	 */
	private void setTimeAttr(Time time, Attributes attr){
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("x")) {
				time.x = addGroupAttributes(attr.getValue(i), groupX);
			} else if (attr.getQName(i).equalsIgnoreCase("y")) {
				time.y = addGroupAttributes(attr.getValue(i), groupY);
			} else if (attr.getQName(i).equalsIgnoreCase("src")) {
				time.src = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("alpha")) {
				time.alpha = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("align")) {
				String align = attr.getValue(i);
				time.align = getAlignment(align);
			} else if (attr.getQName(i).equalsIgnoreCase("alignV")) {
				String align = attr.getValue(i);
				time.alignV = getAlignment(align);
				// getAlignment maps "center" to CENTERH without knowing the axis, so a vertical
				// center is turned into CENTERV here. Other values stay as mapped, which is null
				// for unknown words.
				if (time.alignV == Lockscreen.Alignment.CENTERH )
					time.alignV = Lockscreen.Alignment.CENTERV;
			} else if (attr.getQName(i).equalsIgnoreCase("name")) {
				time.name = getChangedName(attr.getValue(i));
			}
		}
	}
	/**
	 * Width and height are sizes, not positions, so only x and y get the group offset.
	 */
	private void setButtonAttr(ButtonElement button, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("name")) {
				button.name = getChangedName(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("x")) {
				button.x = addGroupAttributes(attr.getValue(i), groupX);
			} else if (attr.getQName(i).equalsIgnoreCase("y")) {
				button.y = addGroupAttributes(attr.getValue(i), groupY);
			} else if (attr.getQName(i).equalsIgnoreCase("w")) {
				button.w = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("h")) {
				button.h = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("listener")) {
				button.listener = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("visibility")) {
				button.visibility = attr.getValue(i);
			}
		}
	}
	
	private void setMusicControlAttr(MusicControl musicControl, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("name")) {
				musicControl.name = getChangedName(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("x")) {
				musicControl.x = addGroupAttributes(attr.getValue(i), groupX);
			} else if (attr.getQName(i).equalsIgnoreCase("y")) {
				musicControl.y = addGroupAttributes(attr.getValue(i), groupY);
			} else if (attr.getQName(i).equalsIgnoreCase("visibility")) {
				musicControl.visibility = attr.getValue(i);
			} else if(attr.getQName(i).equalsIgnoreCase("autoShow")) {
				// parseBoolean yields true only for "true" in any case; any other text, including
				// "1", gives false.
				musicControl.autoShow = Boolean.parseBoolean(attr.getValue(i));
			} else if(attr.getQName(i).equalsIgnoreCase("music_state")) {
				// music_state is used as an ordinal of PlaybackState. A number outside values()
				// throws ArrayIndexOutOfBoundsException, and a non-number throws
				// NumberFormatException.
				musicControl.playState = MusicControl.PlaybackState.values()[Integer.parseInt(attr.getValue(i))];
			}

		}
	}
	

	private void setTriggerAttr(Triggers.Trigger trigger, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("action")) {
				String action = attr.getValue(i);
				// Unrecognized action words become NONE rather than failing.
				trigger.action = getAction(action);
			} else if (attr.getQName(i).equalsIgnoreCase("target")) {
				// target goes through getChangedName, like the name attributes, so a target
				// spelled with dots or underscores compares equal to the stripped name.
				trigger.target = getChangedName(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("property")) {
				trigger.property = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("value")) {
				trigger.value = attr.getValue(i);
			}
		}
	}

	/**
	 * The angle attribute is stored in rotation, and only x and y take the group offset.
	 */
	private void setDateTimeAttr(DateTime dateTime, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("x")) {
				dateTime.x = addGroupAttributes(attr.getValue(i), groupX);
			} else if (attr.getQName(i).equalsIgnoreCase("y")) {
				dateTime.y = addGroupAttributes(attr.getValue(i), groupY);
			} else if (attr.getQName(i).equalsIgnoreCase("color")) {
				dateTime.color = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("size")) {
				dateTime.size = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("format")) {
				dateTime.format = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("align")) {
				String align = attr.getValue(i);
				dateTime.align = getAlignment(align);
			} else if (attr.getQName(i).equalsIgnoreCase("alignV")) {
				String align = attr.getValue(i);
				dateTime.alignV = getAlignment(align);
				if (dateTime.alignV == Lockscreen.Alignment.CENTERH )
					dateTime.alignV = Lockscreen.Alignment.CENTERV;
			} else if (attr.getQName(i).equalsIgnoreCase("angle")) {
				dateTime.rotation = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("visibility")) {
				dateTime.visibility = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("name")) {
				dateTime.name = getChangedName(attr.getValue(i));
			}
		}		
	}

	/**
	 * package is applied at once, but class is only remembered, because a ComponentName needs
	 * both.
	 */
	private void setIntentAttr(Intent intent, Attributes attr) {
		String className = null;
		String pkg = null;
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("action")) {
				intent.setAction(attr.getValue(i));
			} else if(attr.getQName(i).equalsIgnoreCase("type")) {
				intent.setType(attr.getValue(i));
			} else if(attr.getQName(i).equalsIgnoreCase("category")) {
				intent.addCategory(attr.getValue(i));
			} else if(attr.getQName(i).equalsIgnoreCase("package")) {
				pkg =  attr.getValue(i);
				intent.setPackage(pkg);
			}
			else if(attr.getQName(i).equalsIgnoreCase("class")) {
				className = attr.getValue(i);
			}
		}
		// Applied after the loop, so attribute order does not matter. A class given without a
		// package sets no component.
		if(className != null && pkg != null) {
			ComponentName component = new ComponentName(pkg, className);
			intent.setComponent(component);
		}
	}

	public void setLockScreenAttr(Lockscreen ls, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("version")) {
				// Numeric attributes here use Integer.parseInt, so a value such as "30.0" or an
				// empty one throws NumberFormatException out of the callback.
				ls.version = Integer.parseInt(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("frameRate")) {
				ls.framerate = Integer.parseInt(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("frameRateCharging")) {
				ls.frameRateCharging = Integer.parseInt(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("frameRateBatteryLow")) {
				ls.frameRateBatteryLow = Integer.parseInt(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("frameRateBatteryFull")) {
				ls.frameRateBatteryFull = Integer.parseInt(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("displayDesktop")) {
				ls.displayDesktop = Boolean.parseBoolean(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("screenWidth")) {
				ls.screenWidth = Integer.parseInt(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("screenHeight")) {
				ls.screenHeight = Integer.parseInt(attr.getValue(i));
			}
		}
	}

	public void setImageAttr(Image img, Attributes attr) {
		int len = attr.getLength();
		// mNoElements records whether the Image tag had no attributes at all.
		if (len > 0) {
			img.mNoElements = false;
		} else {
			img.mNoElements = true;
		}
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("name")) {
				img.name = getChangedName(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("x")) {
				img.x = addGroupAttributes(attr.getValue(i), groupX);
			} else if (attr.getQName(i).equalsIgnoreCase("y")) {
				img.y = addGroupAttributes(attr.getValue(i), groupY);
			} else if (attr.getQName(i).equalsIgnoreCase("w")) {
				img.w = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("h")) {
				img.h = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("centerX")) {
				img.centerX = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("centerY")) {
				img.centerY = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("angle")) {
				img.angle = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("alpha")) {
				img.alpha = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("src")) {
				img.src = attr.getValue(i);
				// Strip the file extension and detect ".9" nine-patch names
				int extensionDot = img.src.lastIndexOf(".");
				// Example: "bg.9.png" gives name "bg.9" and then extension "9", so isNinePatch is
				// true and src is "bg". "bg.png" gives src "bg" and false. For "9.png",
				// ninePatchDot is -1 and substring returns the whole name "9", so the -1 check is
				// what keeps it from counting as nine-patch. A src with no dot is kept whole, and
				// isNinePatch is left as it was.
				if(extensionDot != -1) {
					String name = img.src.substring(0, extensionDot);
					int ninePatchDot = name.lastIndexOf(".");
					String  extension = name.substring(ninePatchDot+1, name.length());
					if(ninePatchDot != -1 && extension.equalsIgnoreCase("9")) { //Ninepatch image
						img.isNinePatch = true;
						img.src = name.substring(0, ninePatchDot);
					} else { //not ninepatch image
						img.isNinePatch = false;
						img.src = name;
					}
				}
			} else if (attr.getQName(i).equalsIgnoreCase("visibility")) {
				img.visibility = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("antiAlias")) {
				img.antiAlias = Boolean.parseBoolean(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("srcid")) {
				img.srcId = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("category")) {
				img.category = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("align")) {
				String align = attr.getValue(i);
				img.align = getAlignment(align);
			} else if (attr.getQName(i).equalsIgnoreCase("alignV")) {
				String align = attr.getValue(i);
				img.alignV = getAlignment(align);
				if (img.alignV == Lockscreen.Alignment.CENTERH )
					img.alignV = Lockscreen.Alignment.CENTERV;
			} else if (attr.getQName(i).equalsIgnoreCase("useVirtualScreen")) {
				img.useVirtualScreen = Boolean.parseBoolean(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("srcType")) {
				img.srcType = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("srcExp")) {
				img.srcExp = attr.getValue(i);
			}
		}
	}
	
	/**
	 * Whether the coordinate being read gets the group offset. The element being read is on top
	 * of the stack. Inside a Button, MusicControl, PositionAnimation or Path, and in a relative
	 * Mask, coordinates are offsets from a parent that already carries the group offset.
	 */
	private boolean isGroupRelative() {
		// Outside every group there is no offset to add.
		if (!isgroup_elem) {
			return false;
		}
		// Only elements below the top are checked. Example: a Position in a PositionAnimation of
		// an Image in a group finds the PositionAnimation and gets no offset, while the Image
		// itself, read when it was the top, did get one.
		for (int i = 0; i < parserStack.size() - 1; i++) {
			Element.Type type = parserStack.get(i).getType();
			if (type == Element.Type.BUTTON || type == Element.Type.MUSICCONTROL
					|| type == Element.Type.POSITIONANIMATION || type == Element.Type.UNLOCKERPATH) {
				return false;
			}
		}
		// The Mask's align must already be set when its x and y are read, which setMaskAttr
		// ensures.
		Element top = parserStack.peek();
		return !(top instanceof Mask && ((Mask) top).align == Mask.Align.RELATIVE);
	}
	
	/**
	 * Current group offsets, each "" or a "+<value>" per enclosing group, and whether elements
	 * are being read inside a group. These fields fall back to the outer groups' when a group
	 * closes.
	 */
	String groupX = "";
	String groupY = "";
	boolean isgroup_elem = false;
	
	public void setMaskAttr(Mask mask, Attributes attr) {
		// The alignment is read first: it decides whether x and y get the group offset. Only
		// "Absolute", in any case, selects ABSOLUTE, and any other value means RELATIVE.
		String align = attr.getValue("align");
		// Without an align attribute, mask.align keeps whatever value the Mask was constructed
		// with.
		if (align != null) {
			mask.align = align.equalsIgnoreCase("Absolute") ?
					Mask.Align.ABSOLUTE : Mask.Align.RELATIVE;
		}
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("x")) {
				mask.x = addGroupAttributes(attr.getValue(i), groupX);
			} else if (attr.getQName(i).equalsIgnoreCase("y")) {
				mask.y = addGroupAttributes(attr.getValue(i), groupY);
			} else if (attr.getQName(i).equalsIgnoreCase("centerX")) {
				mask.centerX = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("centerY")) {
				mask.centerY = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("angle")) {
				mask.angle = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("src")) {
				mask.src = attr.getValue(i);
			}
		}
	}

	/**
	 * An Unlocker reads no x or y, so it takes no group offset; its StartPoint and EndPoint do.
	 * alwaysShow is true only for "true" in any case.
	 */
	public void setUnlockerAttr(Unlocker unlocker, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("name")) {
				unlocker.name = getChangedName(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("visibility")) {
				unlocker.visibility = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("alpha")) {
				unlocker.alpha = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("bounceInitSpeed")) {
				unlocker.bounceInitSpeed = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("bounceAcceleration")) {
				unlocker.bounceAcceleration = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("alwaysShow")) {
				unlocker.alwaysShow = Boolean.parseBoolean(attr.getValue(i));
			}
		}
	}

	/**
	 * x and y take the group offset when inside a group; w, h and the sound names are stored as
	 * given.
	 */
	public void setStartPointAttr(Unlocker.StartPoint sp, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("x")) {
				sp.x = addGroupAttributes(attr.getValue(i), groupX);
			} else if (attr.getQName(i).equalsIgnoreCase("y")) {
				sp.y = addGroupAttributes(attr.getValue(i), groupY);
			} else if (attr.getQName(i).equalsIgnoreCase("w")) {
				sp.w = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("h")) {
				sp.h = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("normalSound")) {
				sp.normalSound = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("pressedSound")) {
				sp.pressedSound = attr.getValue(i);
			}
		}
	}
	
	/**
	 * Group offsets are joined as text, not summed. The result is an expression string. For
	 * example, a child x of "10" inside a group with x="100" becomes "10+100". With no group, a
	 * group without x, or where isGroupRelative finds a parent that carries the offset, it stays
	 * "10".
	 */
	private String addGroupAttributes(String attrib, String groupAttrib) {
		// Example of the relative case: with groupX "+100", a Position x="5" inside a
		// PositionAnimation stays "5", because isGroupRelative finds the animation below it.
		if (isGroupRelative()) {
			return attrib + groupAttrib;
		}
		return attrib;
	}

	/**
	 * Like the start point, the end point offsets only x and y; reachedSound is kept as text.
	 */
	public void setEndPointAttr(Unlocker.EndPoint ep, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("x")) {
				ep.x = addGroupAttributes(attr.getValue(i), groupX);
			} else if (attr.getQName(i).equalsIgnoreCase("y")) {
				ep.y = addGroupAttributes(attr.getValue(i), groupY);
			} else if (attr.getQName(i).equalsIgnoreCase("w")) {
				ep.w = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("h")) {
				ep.h = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("reachedSound")) {
				ep.reachedSound = attr.getValue(i);
			}
		}
	}

	/**
	 * time is parsed as a float, and a non-number throws NumberFormatException. Inside a
	 * PositionAnimation, x and y come back from addGroupAttributes unchanged.
	 */
	public void setPosAttr(Position p, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("x")) {
				p.x = addGroupAttributes(attr.getValue(i), groupX);
			} else if (attr.getQName(i).equalsIgnoreCase("y")) {
				p.y = addGroupAttributes(attr.getValue(i), groupY);
			} else if (attr.getQName(i).equalsIgnoreCase("time")) {
				p.time = Float.parseFloat(attr.getValue(i));
			}
		}		
	}

	public void setRotAttr(Rotation r, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			// Rotation keyframes carry no coordinates, so nothing here depends on groups.
			if (attr.getQName(i).equalsIgnoreCase("angle")) {
				r.angle = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("time")) {
				r.time = Float.parseFloat(attr.getValue(i));
			}
		}		
	}

	public void setSizeAttr(Size s, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("w")) {
				s.width = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("h")) {
				s.height = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("time")) {
				s.time = Float.parseFloat(attr.getValue(i));
			}
		}		
	}

	public void setAlphaAttr(Alpha a, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			// The alpha value comes from the attribute "a", not "alpha".
			if (attr.getQName(i).equalsIgnoreCase("a")) {
				a.alpha = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("time")) {
				a.time = Float.parseFloat(attr.getValue(i));
			}
		}		
	}

	public void setSrcAttr(Source s, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			// Source x and y do take the group offset inside a SourceAnimation, since that type is
			// not among those isGroupRelative stops on.
			if (attr.getQName(i).equalsIgnoreCase("x")) {
				s.x = addGroupAttributes(attr.getValue(i), groupX);
			} else if (attr.getQName(i).equalsIgnoreCase("y")) {
				s.y = addGroupAttributes(attr.getValue(i), groupY);
			} else if (attr.getQName(i).equalsIgnoreCase("src")) {
				s.src = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("time")) {
				s.time = Float.parseFloat(attr.getValue(i));
			}
		}
	}

	public void setPathAttr(Unlocker.Path p, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			// The Path's own x and y are read while it is the top, so they may take the offset.
			// Its PathPosition children then find UNLOCKERPATH below them and stay relative to it.
			if (attr.getQName(i).equalsIgnoreCase("x")) {
				p.x = addGroupAttributes(attr.getValue(i), groupX);
			} else if (attr.getQName(i).equalsIgnoreCase("y")) {
				p.y = addGroupAttributes(attr.getValue(i), groupY);
			} else if (attr.getQName(i).equalsIgnoreCase("tolerance")) {
				// tolerance must be a whole number, or Integer.parseInt throws.
				p.tolerance = Integer.parseInt(attr.getValue(i));
			}
		}
	}

	public void setPathPosAttr(Unlocker.PathPosition pp, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("x")) {
				pp.x = addGroupAttributes(attr.getValue(i), groupX);
			} else if (attr.getQName(i).equalsIgnoreCase("y")) {
				pp.y = addGroupAttributes(attr.getValue(i), groupY);
			}
		}
	}

	/**
	 * angle is stored in rotation, and marqueeSpeed must parse as an int.
	 */
	private void setTextAttr(Text txtEle, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("name")) {
				txtEle.name = getChangedName(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("x")) {
				txtEle.x = addGroupAttributes(attr.getValue(i), groupX);
			} else if (attr.getQName(i).equalsIgnoreCase("y")) {
				txtEle.y = addGroupAttributes(attr.getValue(i), groupY);
			} else if (attr.getQName(i).equalsIgnoreCase("w")) {
				txtEle.w = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("text")) {
				txtEle.text = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("color")) {
				txtEle.color = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("size")) {
				txtEle.size = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("format")) {
				txtEle.format = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("paras")) {
				txtEle.paras = attr.getValue(i);
				// A paras attribute gives parasEx a new empty HashMap.
				txtEle.parasEx = new HashMap<>();
			} else if (attr.getQName(i).equalsIgnoreCase("align")) {
				String align = attr.getValue(i);
				txtEle.align = getAlignment(align);
			} else if (attr.getQName(i).equalsIgnoreCase("alignV")) {
				String align = attr.getValue(i);
				txtEle.alignV = getAlignment(align);
				if (txtEle.alignV == Lockscreen.Alignment.CENTERH )
					txtEle.alignV = Lockscreen.Alignment.CENTERV;
			} else if (attr.getQName(i).equalsIgnoreCase("marqueeSpeed")) {
				txtEle.marqueeSpeed = Integer.parseInt(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("alpha")) {
				txtEle.alpha = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("category")) {
				txtEle.category = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("angle")) {
				txtEle.rotation = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("textExp")) {
				txtEle.textExp = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("visibility")) {
				txtEle.visibility = attr.getValue(i);
			}
		}
	}

	public void setVariableAttr(VariableBinders.Variable var, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("name")) {
				var.name = getChangedName(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("type")) {
				// An unknown type word makes getVariableType return null, so var.type can end up
				// null.
				var.type = getVariableType(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("column")) {
				var.column = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("row")) {
				// row must parse as an int, or NumberFormatException is thrown.
				var.row = Integer.parseInt(attr.getValue(i));
			}
		}
	}

	public void setContentProviderAttr(VariableBinders.ContentProviderBinder binder, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("name")) {
				binder.name = getChangedName(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("uri")) {
				binder.uri = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("uriFormat")) {
				binder.uriFormat = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("uriParas")) {
				binder.uriParas = attr.getValue(i);
				// uriParas and whereParas share one parasEx map: whichever comes first creates it,
				// and the other reuses it.
				if(binder.parasEx == null) {
					binder.parasEx = new HashMap<>();
				}
			} else if (attr.getQName(i).equalsIgnoreCase("columns")) {
				binder.columns = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("where")) {
				binder.where = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("args")) {
				binder.args = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("order")) {
				binder.order = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("countName")) {
				// countName and dependency are stripped by getChangedName just like name.
				binder.countName = getChangedName(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("whereFormat")) {
				binder.whereFormat = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("whereParas")) {
				binder.whereParas = attr.getValue(i);
				if(binder.parasEx == null) {
					binder.parasEx = new HashMap<>();
				}
			} else if (attr.getQName(i).equalsIgnoreCase("dependency")) {
				binder.dependency = getChangedName(attr.getValue(i));
			}
		}
	}

	public void setVarAttr(Var var, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("name")) {
				var.name = getChangedName(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("expression")) {
				var.expression = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("type")) {
				// Any type other than "string", in any case, makes the variable NUMBER.
				var.type = getVarType(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("const")) {
				var.varConst = Boolean.parseBoolean(attr.getValue(i));
			}
		}
	}

	public void setVarArrayAttr(VarArray varArray, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("type")) {
				// As with Var, any type but "string" gives NUMBER.
				varArray.type = getVarArrayType(attr.getValue(i));
			}
		}
	}

	public void setVarsVarAttr(VarArray.VarsVar varsVar, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("name")) {
				// The name is stripped like every other name, so references through getChangedName
				// match it.
				varsVar.name = getChangedName(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("index")) {
				varsVar.index = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("const")) {
				varsVar.varConst = Boolean.parseBoolean(attr.getValue(i));
			}
		}
	}

	public void setVarsItemAttr(VarArray.VarsItem varsItem, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("expression")) {
				varsItem.expression = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("value")) {
				varsItem.value = attr.getValue(i);
			}
		}
	}

	public void setFrameControllerAttr(FrameRateController fController, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("name")) {
				fController.name = getChangedName(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("loop")) {
				// loop is true only for "true" in any case.
				fController.loop = Boolean.parseBoolean(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("visibility")) {
				fController.visibility = attr.getValue(i);
			}
		}
	}

	public void setControlPointAttr(FrameRateController.ControlPoint cPoint, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("time")) {
				// time is a float and frameRate an int; either failing to parse throws
				// NumberFormatException.
				cPoint.time = Float.parseFloat(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("frameRate")) {
				cPoint.frameRate = Integer.parseInt(attr.getValue(i));
			}
		}
	}

	public void setSpectrumVisualizerAttr(MusicControl.SpectrumVisualizer sVisualizer, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("x")) {
				// A SpectrumVisualizer inside a MusicControl finds MUSICCONTROL below it, so its x
				// and y stay relative to the control.
				sVisualizer.x = addGroupAttributes(attr.getValue(i), groupX);
			} else if (attr.getQName(i).equalsIgnoreCase("y")) {
				sVisualizer.y = addGroupAttributes(attr.getValue(i), groupY);
			} else if (attr.getQName(i).equalsIgnoreCase("align")) {
				// Only the horizontal align is read here, so "center" stays CENTERH.
				sVisualizer.align = getAlignment(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("panelSrc")) {
				sVisualizer.panelSrc = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("dotbarSrc")) {
				sVisualizer.dotbarSrc = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("shadowSrc")) {
				sVisualizer.shadowSrc = attr.getValue(i);
			}
		}
	}

	public void setTriggerCommandAttr(Triggers.Command cmd, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("target")) {
				// Command targets are stripped the same way as the names they match.
				cmd.target = getChangedName(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("value")) {
				cmd.value = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("condition")) {
				cmd.condition = attr.getValue(i);
			}
		}
	}

	public void setVariableCmdAttr(Triggers.VariableCommand varCmd, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("name")) {
				varCmd.name = getChangedName(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("expression")) {
				varCmd.expression = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("condition")) {
				varCmd.condition = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("type")) {
				// Any type but "string" gives NUMBER, as for Var.
				varCmd.type = getVarType(attr.getValue(i));
			}
		}
	}

	public void setAniFrameAttr(Var.AniFrame aFrame, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("value")) {
				aFrame.value = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("time")) {
				// time must parse as a float.
				aFrame.time = Float.parseFloat(attr.getValue(i));
			}
		}
	}
	
	/**
	 * Runs while the new Group is the top. The group's own x and y are stored raw here, never
	 * offset.
	 */
	public void setElementGroupAttr(Group eGroup, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("name")) {
				eGroup.name = getChangedName(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("visibility")) {
				eGroup.visibility = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("x")) {
				// The group's own coordinates are stored unchanged. The copy used for children
				// gets a leading "+" and follows any enclosing group's, so addGroupAttributes can
				// append it. An empty value adds nothing.
				eGroup.x = attr.getValue(i);	
				if (eGroup.x.length() != 0) {
					// Example: inside an outer group with x="100", groupX is "+100"; an inner
					// x="20" makes it "+100+20", so a child with x="5" reads "5+100+20".
					groupX += "+" + eGroup.x;
				}
				
			} else if (attr.getQName(i).equalsIgnoreCase("y")) {
				eGroup.y = attr.getValue(i);	
				if (eGroup.y.length() != 0) {
					groupY += "+" + eGroup.y;
				}	
			}
		}
	}

	/**
	 * A VirtualScreen has no x or y, so no group offset applies.
	 */
	private void setVirtualScreenAttr(VirtualScreen vScreen, Attributes attr) {
		int len = attr.getLength();
		for (int i = 0; i < len; i++) {
			if (attr.getQName(i).equalsIgnoreCase("name")) {
				vScreen.name = getChangedName(attr.getValue(i));
			} else if (attr.getQName(i).equalsIgnoreCase("w")) {
				vScreen.w = attr.getValue(i);
			} else if (attr.getQName(i).equalsIgnoreCase("h")) {
				vScreen.h = attr.getValue(i);
			}
		}
	}

	private VarArray.VarArrayType getVarArrayType(String type) {
		// Anything but "string", in any case, gives NUMBER.
		return type.equalsIgnoreCase("string") ? VarArray.VarArrayType.STRING : VarArray.VarArrayType.NUMBER;
	}

	private Var.VarType getVarType(String type) {
		return type.equalsIgnoreCase("string") ? Var.VarType.STRING : Var.VarType.NUMBER;
	}

	private VariableBinders.VariableType getVariableType(String type) {
		if(type.equalsIgnoreCase("string"))
			return VariableBinders.VariableType.STRING;
		else if(type.equalsIgnoreCase("double"))
			return VariableBinders.VariableType.DOUBLE;
		else if(type.equalsIgnoreCase("float"))
			return VariableBinders.VariableType.FLOAT;
		else if(type.equalsIgnoreCase("int") || type.equalsIgnoreCase("integer"))
			return VariableBinders.VariableType.INT;
		else if(type.equalsIgnoreCase("long"))
			return VariableBinders.VariableType.LONG;
		// Reached for any other word, such as "short"; callers store the null as it is.
		return null;

	}

	/**
	 * Words are compared ignoring case, so "Double" gives DOUBLE, and any unlisted word gives
	 * NONE.
	 */
	private Triggers.Trigger.Action getAction(String action) {
		return action.equalsIgnoreCase("up") ? Triggers.Trigger.Action.UP : (
				action.equalsIgnoreCase("down") ? Triggers.Trigger.Action.DOWN : (
						action.equalsIgnoreCase("cancel") ? Triggers.Trigger.Action.CANCEL : (
								action.equalsIgnoreCase("double") ? Triggers.Trigger.Action.DOUBLE : (
										action.equalsIgnoreCase("long") ? Triggers.Trigger.Action.LONG : (
												action.equalsIgnoreCase("resume") ? Triggers.Trigger.Action.RESUME : (
														action.equalsIgnoreCase("pause") ? Triggers.Trigger.Action.PAUSE : Triggers.Trigger.Action.NONE
														))))));
	}
	
	/**
	 * Returns null for any other word, such as "middle", so align fields can hold null.
	 */
	private Lockscreen.Alignment getAlignment(String align) {
		return align.equalsIgnoreCase("left") ? Lockscreen.Alignment.LEFT : (
				align.equalsIgnoreCase("right") ? Lockscreen.Alignment.RIGHT : (
						align.equalsIgnoreCase("center") ? Lockscreen.Alignment.CENTERH : (
								align.equalsIgnoreCase("top") ? Lockscreen.Alignment.TOP: (
										align.equalsIgnoreCase("bottom") ? Lockscreen.Alignment.BOTTOM : null
										))));
	}

	/**
	 * Null until a Lockscreen end tag has been processed, so this is read after parsing finishes.
	 */
	public Lockscreen getLockscreen() {
		return lockscreen;
	}

	private Unlocker.State createState(Element.Type type) {
		return new Unlocker.State(type);
	}

	private ButtonElement.ButtonState createButtonState(Element.Type type) {
		return new ButtonElement.ButtonState(type);
	}

	private Triggers createTriggersList() {
		return new Triggers();
	}

	/**
	 * Removes every dot and underscore, so "battery_level.value" becomes "batterylevelvalue".
	 * Names and the target, countName and dependency references all pass through here, so they are
	 * compared in the same stripped form.
	 */
	private String getChangedName(String name) {
		name = name.replace(".", "");
		return name.replace("_", "");
	}
}
