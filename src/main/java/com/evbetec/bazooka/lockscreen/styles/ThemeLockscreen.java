/*
 * Shows a lockscreen from a parsed manifest. onCreate picks the theme's or the app's manifest,
 * creates a view for each Image, Text, DateTime and ButtonElement, and records in maps which
 * Group, MusicControl or unlocker State holds each element. refresh() re-evaluates the engine's
 * variables and lays out every shown element again; it runs once a second from mTick between
 * onResume and onPause, after variable animation frames, and after touches and triggers.
 * Visibility is worked out on each refresh from mHidden, the element's own expression and the
 * visibility of whatever holds it. Dragging an unlocker's start point moves its views, switches
 * its states and unlocks on release over an end point.
 */
package com.evbetec.bazooka.lockscreen.styles;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbetec.bazooka.AlmostNexusSettingsHelper;
import com.evbetec.bazooka.lockscreen.KeyguardBootLoader;
import com.evbetec.bazooka.lockscreen.ScreenContainer;
import com.prinonix.manifestparser.AlphaAnimation;
import com.prinonix.manifestparser.AlphaTextView;
import com.prinonix.manifestparser.ButtonElement;
import com.prinonix.manifestparser.DateTime;
import com.prinonix.manifestparser.Element;
import com.prinonix.manifestparser.ExpressionEvaluator;
import com.prinonix.manifestparser.ExternalCommands;
import com.prinonix.manifestparser.Group;
import com.prinonix.manifestparser.Image;
import com.prinonix.manifestparser.Lockscreen;
import com.prinonix.manifestparser.ManifestParserActivity;
import com.prinonix.manifestparser.Mask;
import com.prinonix.manifestparser.MusicControl;
import com.prinonix.manifestparser.PositionAnimation;
import com.prinonix.manifestparser.RotationImageView;
import com.prinonix.manifestparser.Text;
import com.prinonix.manifestparser.Triggers;
import com.prinonix.manifestparser.Unlocker;
import com.prinonix.manifestparser.Var;
import com.prinonix.manifestparser.animations.ImageAlphaAnimation;
import com.prinonix.manifestparser.animations.ImagePositionListener;
import com.prinonix.manifestparser.animations.LockscreenPositionAnimation;
import com.prinonix.manifestparser.animations.LockscreenRotationAnimation;
import com.prinonix.manifestparser.animations.LockscreenSizeAnimation;
import com.prinonix.manifestparser.animations.LockscreenVariableAnimation;
import com.prinonix.manifestparser.animations.VariableAnimationListener;
import com.prinonix.manifestparser.expressions.IExpression;
import com.prinonix.manifestparser.expressions.IExpressionFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import expr.Expr;

/**
 * The theme lockscreen: shows the elements of the current theme's lockscreen manifest, or of the
 * app's own, animates them and unlocks when the unlocker's start point is dragged onto an end
 * point. Manifest units are scaled to the screen as LockscreenPositionAnimation scales them.
 */
public class ThemeLockscreen extends ScreenContainer implements ImagePositionListener {
	private static final String TAG = "ThemeLockscreen";
	/**
	 * Name of the asset that parse() opens in whichever resources readManifest picks.
	 */
	public static final String MANIFEST_FILE = "lockscreenManifest.xml";
	/**
	 * Theme package name that means no theme: getThemePackageName returns it as the default, and
	 * readManifest then goes straight to the app's own manifest.
	 */
	private static final String DEFAULT_THEME = "9T.Default theme";
	/**
	 * Period of mTick, so the clock variables and DateTime views are updated at most once a
	 * second.
	 */
	private static final long TICK_MS = 1000;
	/**
	 * Matches one printf conversion, with its conversion character in group 1, which format() uses
	 * to choose long, double or string for the next para; in "%02d:%s" it finds d, then s.
	 */
	private static final Pattern FORMAT_CONVERSION =
			Pattern.compile("%[-#+ 0,(]*\\d*(?:\\.\\d+)?([a-zA-Z%])");

	/** The resources the manifest's images are drawables of: the theme's, or the app's own. */
	private Resources mSourceResources;
	/**
	 * Package that mSourceResources belongs to; getIdentifier needs it to find drawables by name.
	 */
	private String mSourcePackage;
	/**
	 * Decoded drawables keyed by name without extension; null results are stored too, so a missing
	 * image is looked up and logged only once.
	 */
	private final HashMap<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();

	/**
	 * Taken in onCreate after ExpressionEvaluator.reset(); every expression and variable in this
	 * screen goes through it.
	 */
	private IExpressionFactory mFactory;
	private FrameLayout mRoot;
	/**
	 * Display size in pixels, read once in onCreate; sx and sy scale manifest units against it.
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	/** Elements laid out on each refresh, in drawing order. */
	private final ArrayList<Element> mShown = new ArrayList<Element>();
	/**
	 * Elements by manifest name, so trigger commands can find their targets; a later element with
	 * the same name replaces an earlier one.
	 */
	private final HashMap<String, Element> mNamed = new HashMap<String, Element>();
	/** The MusicControl an element stands in, placed relative to it. */
	private final HashMap<Element, MusicControl> mControlOf = new HashMap<Element, MusicControl>();
	/** The Group an element is in; it shows while the group does. */
	private final HashMap<Element, Group> mGroupOf = new HashMap<Element, Group>();
	/** The unlocker state an element belongs to; it shows while that state is active. */
	private final HashMap<Element, Unlocker.State> mStateOf = new HashMap<Element, Unlocker.State>();
	/**
	 * Which unlocker owns each state, so isVisible can also require that unlocker to be visible.
	 */
	private final HashMap<Unlocker.State, Unlocker> mUnlockerOf = new HashMap<Unlocker.State, Unlocker>();
	/**
	 * States that showUnlocker chose to show now; an element of any state outside this set is
	 * invisible.
	 */
	private final HashSet<Unlocker.State> mActiveStates = new HashSet<Unlocker.State>();
	/**
	 * Elements forced invisible whatever their own expressions say; updateButton uses it to show
	 * only one of play and pause.
	 */
	private final HashSet<Element> mHidden = new HashSet<Element>();
	/**
	 * Buttons held down right now; layoutButton draws their Pressed state.
	 */
	private final HashSet<ButtonElement> mPressed = new HashSet<ButtonElement>();
	/** What each button's face shows now: its state and its images' sources. */
	private final HashMap<ButtonElement, String> mButtonFaces = new HashMap<ButtonElement, String>();
	/**
	 * Unlockers in manifest order; ACTION_DOWN hit-tests them in this order and the first hit
	 * wins.
	 */
	private final ArrayList<Unlocker> mUnlockers = new ArrayList<Unlocker>();
	/**
	 * Vars with a varAnimation, whose values startVariableAnimations drives.
	 */
	private final ArrayList<Var> mAnimatedVars = new ArrayList<Var>();
	/**
	 * Triggers of every ExternalCommands element, run on resume and on pause.
	 */
	private final ArrayList<Triggers.Trigger> mExternalTriggers = new ArrayList<Triggers.Trigger>();

	/**
	 * Unlocker being dragged, from an ACTION_DOWN inside its start point until UP or CANCEL, and
	 * null otherwise.
	 */
	private Unlocker mDragged;
	/**
	 * Where the drag's touch began; each move's offset is measured from here.
	 */
	private float mDownX, mDownY;
	private final Handler mHandler = new Handler();
	/**
	 * Refreshes and reposts itself every TICK_MS; onResume posts it and onPause removes it, so it
	 * only runs while the screen is in front.
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			refresh();
			mHandler.postDelayed(this, TICK_MS);
		}
	};
	/**
	 * One-shot refresh; animation frames remove it and post it again, so several frames before the
	 * next message turn become a single refresh.
	 */
	private final Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here; sx and sy use these values for the whole life of the activity.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
		mRoot = new FrameLayout(this);
		setContentView(mRoot);

		Lockscreen lockscreen = readManifest();
		// Neither the theme nor the app has a readable manifest, so there is nothing to show and
		// the activity ends.
		if (lockscreen == null) {
			finish();
			return;
		}
		// The evaluator is reset and given the manifest's size before any element's expression is
		// created; a size of zero or less falls back to KeyguardBootLoader's defaults.
		ExpressionEvaluator.reset();
		mFactory = ExpressionEvaluator.getExpressionFactory();
		ExpressionEvaluator.setManifestAttributes(
				lockscreen.screenWidth > 0 ? lockscreen.screenWidth : KeyguardBootLoader.MANIFEST_DEFAULT_WIDTH,
				lockscreen.screenHeight > 0 ? lockscreen.screenHeight : KeyguardBootLoader.MANIFEST_DEFAULT_HEIGHT);
		// Engine variables are set before elements are added, since adding compiles their
		// expressions and evaluates const Vars at once.
		updateEngineVariables();

		// Adding recurses through groups, music controls and unlocker states, filling mShown and
		// the lookup maps.
		for (Element element : lockscreen.elementList) {
			addElement(element, null);
		}
		// The first refresh runs layoutImage, which sets each image's imgx and imgy before the
		// image animations below start.
		refresh();
		// Only images start their animations here; texts and date times started theirs when they
		// were added.
		for (Element element : mShown) {
			if (element instanceof Image) {
				startImageAnimations((Image) element);
			}
		}
		startVariableAnimations();
		// Touches that no button view consumes reach the root and drive the unlocker drag.
		mRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onUnlockerTouch(event);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// RESUME triggers run before the tick is posted; they refresh once themselves when any of
		// them ran.
		runTriggers(mExternalTriggers, Triggers.Trigger.Action.RESUME);
		mHandler.post(mTick);
	}

	@Override
	protected void onPause() {
		// The tick is removed before PAUSE triggers run, so no timed refresh follows them;
		// runTriggers still refreshes once when any ran.
		mHandler.removeCallbacks(mTick);
		runTriggers(mExternalTriggers, Triggers.Trigger.Action.PAUSE);
		super.onPause();
	}

	/**
	 * Gives the current theme's lockscreen manifest, or the app's own where the theme has none.
	 */
	private Lockscreen readManifest() {
		String theme = AlmostNexusSettingsHelper.getThemePackageName(this, DEFAULT_THEME);
		// Resources and package are set only after parse succeeds, so a theme without a readable
		// manifest leaves them to the app's own below.
		if (!DEFAULT_THEME.equals(theme)) {
			try {
				Resources resources = getPackageManager().getResourcesForApplication(theme);
				Lockscreen lockscreen = parse(resources);
				mSourceResources = resources;
				mSourcePackage = theme;
				return lockscreen;
			} catch (Exception e) {
				Log.v(TAG, "No lockscreen manifest in theme " + theme + ": " + e);
			}
		}
		mSourceResources = getResources();
		mSourcePackage = getPackageName();
		try {
			return parse(getResources());
		} catch (Exception e) {
			Log.e(TAG, "Unreadable default lockscreen manifest: " + e);
			return null;
		}
	}

	/**
	 * Parses the manifest in the assets of those resources, as ManifestParserActivity parses.
	 */
	private static Lockscreen parse(Resources resources) throws Exception {
		// try-with-resources closes the asset stream whether parsing returns or throws.
		try (InputStream in = resources.getAssets().open(MANIFEST_FILE)) {
			return ManifestParserActivity.parse(in);
		}
	}

	/**
	 * Sets the variables the engine owns: the manifest's screen size and the time.
	 */
	private void updateEngineVariables() {
		mFactory.setVariable("screenwidth", ExpressionEvaluator.MANIFEST_DEFAULT_WIDTH);
		mFactory.setVariable("screenheight", ExpressionEvaluator.MANIFEST_DEFAULT_HEIGHT);
		Calendar now = Calendar.getInstance();
		// Calendar.HOUR runs from 0 to 11, so midnight and noon give 0 and are set as 12, as on a
		// 12-hour clock; hourintheday keeps the 0 to 23 value.
		int hour = now.get(Calendar.HOUR);
		mFactory.setVariable("hour", hour == 0 ? 12 : hour);
		mFactory.setVariable("hourintheday", now.get(Calendar.HOUR_OF_DAY));
		mFactory.setVariable("MINUTE", now.get(Calendar.MINUTE));
		mFactory.setVariable("second", now.get(Calendar.SECOND));
	}

	private void addElement(Element element, MusicControl control) {
		// Every named element is recorded whatever its type, so triggers can also reach groups,
		// unlockers and music controls by name.
		if (element.name != null) {
			mNamed.put(element.name, element);
		}
		// control is passed by addMusicControl and down through groups, so every element under a
		// music control is tied to it.
		if (control != null) {
			mControlOf.put(element, control);
		}
		switch (element.getType()) {
			case IMAGE:
				addImage((Image) element);
				break;
			case TEXT:
				// Position, size, alpha and rotation are compiled once here; each refresh only
				// evaluates them.
				Text text = (Text) element;
				text.expX = exp(text.x);
				text.expY = exp(text.y);
				text.expSize = exp(text.size);
				text.expAlpha = exp(text.alpha);
				text.expRotation = exp(text.rotation);
				// The view is added to the root now, so texts keep their manifest order among the
				// other views.
				text.tView = addTextView(text.color);
				startTextAnimations(text.tView, text.posAnim, text.alphaAnim);
				mShown.add(text);
				break;
			case DATETIME:
				DateTime dateTime = (DateTime) element;
				dateTime.expX = exp(dateTime.x);
				dateTime.expY = exp(dateTime.y);
				dateTime.expSize = exp(dateTime.size);
				dateTime.expAlpha = exp(dateTime.alpha);
				dateTime.expRotation = exp(dateTime.rotation);
				dateTime.dateView = addTextView(dateTime.color);
				startTextAnimations(dateTime.dateView, dateTime.posAnim, null);
				mShown.add(dateTime);
				break;
			case UNLOCKER:
				addUnlocker((Unlocker) element);
				break;
			case BUTTON:
				addButton((ButtonElement) element, control);
				break;
			case MUSICCONTROL:
				addMusicControl((MusicControl) element);
				break;
			case VAR:
				setVar((Var) element);
				break;
			case GROUP:
				// The parser already added the group's x and y to its elements.
				for (Element child : ((Group) element).elementList) {
					mGroupOf.put(child, (Group) element);
					addElement(child, control);
				}
				break;
			case EXTERNALCOMMANDS:
				// Kept for onResume and onPause; nothing is shown for these commands.
				mExternalTriggers.addAll(((ExternalCommands) element).triggerList);
				break;
			default:
				// Time, VarArray, VariableBinders, FrameRateController and VirtualScreen have no
				// meaning here: they are parsed and left alone.
				break;
		}
	}

	private void addImage(Image img) {
		img.expX = exp(img.x);
		img.expY = exp(img.y);
		img.expW = exp(img.w);
		img.expH = exp(img.h);
		img.expAlpha = exp(img.alpha);
		img.expAngle = exp(img.angle);
		img.expCenterX = exp(img.centerX);
		img.expCenterY = exp(img.centerY);
		img.imgView = new RotationImageView(this);
		// WRAP_CONTENT for now; layoutImage sets the margins on each refresh and, for
		// nine-patches, the size.
		img.mparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mRoot.addView(img.imgView, img.mparams);
		// Shows the static src first; a source animation changes it later through updateImage.
		showSource(img, img.src);
		mShown.add(img);
	}

	private AlphaTextView addTextView(String color) {
		AlphaTextView view = new AlphaTextView(this);
		// White unless the manifest gives a colour that Color.parseColor accepts; a bad one is
		// logged and white stays.
		int textColor = Color.WHITE;
		try {
			if (color != null) {
				textColor = Color.parseColor(color);
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Bad color " + color);
		}
		view.setTextColor(textColor);
		mRoot.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	private void addUnlocker(Unlocker unlocker) {
		mUnlockers.add(unlocker);
		// Each state's elements are added like top-level ones but tagged with their state, so they
		// show only while that state is active.
		if (unlocker.startPoint != null) {
			addStates(unlocker, unlocker.startPoint.normal, unlocker.startPoint.pressed,
					unlocker.startPoint.reached);
		}
		for (Unlocker.EndPoint endPoint : unlocker.endPoint) {
			addStates(unlocker, endPoint.normal, endPoint.pressed, endPoint.reached);
		}
		// Activates one state per point, by the unlocker's current unlockingState and with no end
		// point reached, before the first refresh.
		showUnlocker(unlocker, null);
	}

	private void addStates(Unlocker unlocker, Unlocker.State... states) {
		for (Unlocker.State state : states) {
			// A point may lack its pressed or reached state.
			if (state == null) {
				continue;
			}
			mUnlockerOf.put(state, unlocker);
			for (Element element : state.elementList) {
				mStateOf.put(element, state);
				addElement(element, null);
			}
		}
	}

	private void addButton(ButtonElement button, MusicControl control) {
		button.expX = exp(button.x);
		button.expY = exp(button.y);
		button.expW = exp(button.w);
		button.expH = exp(button.h);
		button.btnView = new ImageView(this);
		// Size 0 by 0 until layoutButton sets it from w and h or from the first image that loads.
		mRoot.addView(button.btnView, new FrameLayout.LayoutParams(0, 0));
		// Each button consumes its own touches, so a touch on a button never starts an unlocker
		// drag.
		button.btnView.setOnTouchListener(new ButtonTouch(button, control));
		if (control != null) {
			// The control's buttons are redrawn whenever an image of theirs changes source.
			AnimationSet sources = linearSet();
			// The images of both states are scanned because either can be on show; the mSrcAnim
			// set here is also what sourceOf reads to pick the image shown now.
			for (ButtonElement.ButtonState state : new ButtonElement.ButtonState[] { button.normal, button.pressed }) {
				for (Element element : (state == null) ? new ArrayList<Element>() : state.elementList) {
					if (element instanceof Image && ((Image) element).srcAnim != null) {
						Image img = (Image) element;
						img.mSrcAnim = new LockscreenSourceAnimation(img.srcAnim, true, this, control);
						sources.addAnimation(img.mSrcAnim);
					}
				}
			}
			if (!sources.getAnimations().isEmpty()) {
				button.btnView.startAnimation(sources);
			}
		}
		// Buttons join mShown so that every refresh lays them out too.
		mShown.add(button);
	}

	private void addMusicControl(MusicControl control) {
		control.expX = exp(control.x);
		control.expY = exp(control.y);
		// A control without a play state counts as stopped, so updateButton shows play and hides
		// pause.
		if (control.playState == null) {
			control.playState = MusicControl.PlaybackState.STOPPED;
		}
		// Covers, texts and buttons are added with this control, which puts them relative to its x
		// and y and ties their visibility to its own.
		for (Image cover : control.albumCover) {
			addElement(cover, control);
		}
		for (Text text : control.txtList) {
			addElement(text, control);
		}
		for (ButtonElement button : control.buttonList) {
			addElement(button, control);
		}
		// flag is true so play and pause visibility is set before the first layout.
		updateButton(control, true);
	}

	/**
	 * Sets a Var through the factory: a number or a string by its type, evaluated once when it
	 * is const, otherwise on each read. An animated Var follows its animation.
	 */
	private void setVar(Var var) {
		// An unnamed Var cannot be read by any expression, so it is skipped.
		if (var.name == null) {
			return;
		}
		if (var.varAnimation != null) {
			mAnimatedVars.add(var);
			// Seeded with its value at time 0, so expressions read a value before the first
			// animation frame.
			mFactory.setVariable(var.name, var.getValueAtTime(0, mFactory));
		} else if (var.varConst) {
			// Evaluated now against the variables set so far; later changes to what it reads do
			// not reach the stored value.
			IExpression value = mFactory.createExpression(var.expression);
			if (var.type == Var.VarType.STRING) {
				mFactory.setVariable(var.name, value.evaluateString());
			} else {
				mFactory.setVariable(var.name, value.evaluate());
			}
		} else {
			// The expression text itself is stored, typed as string or double by the Var's type.
			mFactory.setVariable(var.name, var.expression, var.type == Var.VarType.STRING
					? Expr.ExprType.STRING_EXPRESSION : Expr.ExprType.DOUBLE_EXPRESSION);
		}
	}

	private void startVariableAnimations() {
		if (mAnimatedVars.isEmpty()) {
			return;
		}
		AnimationSet set = linearSet();
		for (final Var var : mAnimatedVars) {
			// Each frame writes the Var's value for the animation's time and asks for one
			// coalesced refresh through mRefresh.
			LockscreenVariableAnimation animation = new LockscreenVariableAnimation(
					new VariableAnimationListener() {
						@Override
						public void invalidateDisplay(float time) {
							mFactory.setVariable(var.name, var.getValueAtTime(time, mFactory));
							mHandler.removeCallbacks(mRefresh);
							mHandler.post(mRefresh);
						}
					}, (long) var.varAnimation.getDuration());
			// Repeats forever, each round lasting as long as the Var's own animation.
			animation.setRepeatCount(Animation.INFINITE);
			set.addAnimation(animation);
		}
		// View animations only advance on a view that is attached and drawn, so an empty 1 by 1
		// view is added just to run the set.
		View clock = new View(this);
		mRoot.addView(clock, new FrameLayout.LayoutParams(1, 1));
		clock.startAnimation(set);
	}

	/**
	 * Gives a set whose animations run their keyframes linearly with the clock.
	 */
	private static AnimationSet linearSet() {
		// shareInterpolator is true, so every child animation runs with the linear interpolator
		// set below.
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new LinearInterpolator());
		return set;
	}

	/**
	 * Runs an image's animations together: position (through this screen), rotation, size,
	 * alpha and the sources of the image and its mask.
	 */
	private void startImageAnimations(Image img) {
		// Images under a music control move with it, and each animation is told so.
		boolean musicRelative = mControlOf.containsKey(img);
		AnimationSet set = linearSet();
		if (img.posAnim != null) {
			set.addAnimation(new LockscreenPositionAnimation(mRoot, img, true, musicRelative, this));
		}
		if (img.rotAnim != null) {
			// -1 stands for no centre when the image has none; otherwise the centre is evaluated
			// once, now, and scaled to pixels.
			set.addAnimation(new LockscreenRotationAnimation(img.rotAnim,
					img.centerX == null ? -1 : sx(eval(img.centerX, 0)),
					img.centerY == null ? -1 : sy(eval(img.centerY, 0))));
		}
		// showSource sets no bitmap for nine-patches or missing sources, so those images get no
		// size animation.
		if (img.sizeAnim != null && img.bitmap != null) {
			set.addAnimation(new LockscreenSizeAnimation(this, img.sizeAnim, -1, -1,
					img.bitmap.getWidth(), img.bitmap.getHeight()));
		}
		if (img.alphaAnim != null) {
			set.addAnimation(new ImageAlphaAnimation(img.alphaAnim));
		}
		if (img.srcAnim != null) {
			img.mSrcAnim = new LockscreenSourceAnimation(img.srcAnim, img, this, true, false, musicRelative);
			set.addAnimation(img.mSrcAnim);
		}
		// The mask's source animation is kept on the mask, where showSource reads its current
		// source.
		if (img.mask != null && img.mask.srcAnim != null) {
			img.mask.mSrcAnim = new LockscreenSourceAnimation(img.mask.srcAnim, img, this, true, true, musicRelative);
			set.addAnimation(img.mask.mSrcAnim);
		}
		// An empty set is not started, so images without animations carry none.
		if (!set.getAnimations().isEmpty()) {
			img.imgView.startAnimation(set);
		}
	}

	private void startTextAnimations(TextView view, PositionAnimation posAnim,
			AlphaAnimation alphaAnim) {
		AnimationSet set = linearSet();
		if (posAnim != null) {
			// Texts take only position and alpha animations; their rotation and size come from
			// expressions on each refresh.
			set.addAnimation(new LockscreenPositionAnimation(mRoot, posAnim));
		}
		if (alphaAnim != null) {
			set.addAnimation(new ImageAlphaAnimation(alphaAnim));
		}
		if (!set.getAnimations().isEmpty()) {
			view.startAnimation(set);
		}
	}

	/**
	 * Evaluates the engine's variables and lays every element out again.
	 */
	private void refresh() {
		// Clock variables are updated first, so every expression in one refresh sees the same
		// time.
		updateEngineVariables();
		// Elements are laid out in the order they were added; Vars, groups and music controls are
		// not in mShown and have no view of their own.
		for (Element element : mShown) {
			if (element instanceof Image) {
				layoutImage((Image) element);
			} else if (element instanceof Text) {
				layoutText((Text) element);
			} else if (element instanceof DateTime) {
				layoutDateTime((DateTime) element);
			} else if (element instanceof ButtonElement) {
				layoutButton((ButtonElement) element);
			}
		}
	}

	/**
	 * Compiles the string anew on every call; the IExpression overload below reuses one compiled
	 * earlier.
	 */
	private double eval(String expression, double def) {
		return expression == null ? def : mFactory.createExpression(expression).evaluate();
	}

	private double eval(IExpression expression, double def) {
		return expression == null ? def : expression.evaluate();
	}

	private IExpression exp(String expression) {
		return expression == null ? null : mFactory.createExpression(expression);
	}

	/** Manifest units to pixels across. */
	private int sx(double x) {
		// Were MANIFEST_DEFAULT_WIDTH 480 and the screen 720 pixels wide, x = 100 would give
		// round(100 * 720 / 480) = 150.
		return (int) Math.round(x * mScreenWidth / ExpressionEvaluator.MANIFEST_DEFAULT_WIDTH);
	}

	/** Manifest units to pixels down. */
	private int sy(double y) {
		return (int) Math.round(y * mScreenHeight / ExpressionEvaluator.MANIFEST_DEFAULT_HEIGHT);
	}

	/** Gives where a box of that size starts so that its aligned edge or centre is at the point. */
	private static int aligned(int at, int size, Lockscreen.Alignment alignment) {
		// For at 200 and size 60: RIGHT or BOTTOM gives 140, CENTERH or CENTERV gives 170, and any
		// other alignment gives 200.
		if (alignment == Lockscreen.Alignment.RIGHT || alignment == Lockscreen.Alignment.BOTTOM) {
			return at - size;
		} else if (alignment == Lockscreen.Alignment.CENTERH || alignment == Lockscreen.Alignment.CENTERV) {
			return at - size / 2;
		}
		return at;
	}

	private boolean isVisible(Element element) {
		if (mHidden.contains(element)) {
			return false;
		}
		// The visibility expression is compiled on first need and cached on the element;
		// runTriggers replaces it when a trigger sets visibility.
		if (element.expVis == null && element.visibility != null) {
			element.expVis = exp(element.visibility);
		}
		// Only a value of exactly 0 hides; any other value, or no expression, shows.
		if (element.expVis != null && element.expVis.evaluate() == 0) {
			return false;
		}
		Unlocker.State state = mStateOf.get(element);
		// An element of a state shows only while that state is active and its unlocker is visible
		// as well.
		if (state != null && !(mActiveStates.contains(state) && isVisible(mUnlockerOf.get(state)))) {
			return false;
		}
		// The checks recurse up through group, state and control, so hiding a container hides
		// everything it holds.
		Group group = mGroupOf.get(element);
		if (group != null && !isVisible(group)) {
			return false;
		}
		MusicControl control = mControlOf.get(element);
		return control == null || isVisible(control);
	}

	private void layoutImage(Image img) {
		RotationImageView view = img.imgView;
		// Nothing to show, as when neither resource set has the source; GONE takes the view out of
		// layout.
		if (view.getDrawable() == null) {
			view.setVisibility(View.GONE);
			return;
		}
		MusicControl control = mControlOf.get(img);
		int width = view.getDrawable().getIntrinsicWidth();
		int height = view.getDrawable().getIntrinsicHeight();
		// Only nine-patches are sized through layout params; other images were scaled into their
		// bitmap by showSource, so their intrinsic size is already w by h.
		if (img.isNinePatch) {
			width = img.expW == null ? width : sx(eval(img.expW, 0));
			height = img.expH == null ? height : sy(eval(img.expH, 0));
			img.mparams.width = width;
			img.mparams.height = height;
		}
		// The image's x plus its control's x, in manifest units, is scaled and then aligned: align
		// RIGHT at 300 pixels with width 100 starts at 200.
		int left = aligned(sx(eval(img.expX, 0) + (control == null ? 0 : eval(control.expX, 0))), width, img.align);
		int top = aligned(sy(eval(img.expY, 0) + (control == null ? 0 : eval(control.expY, 0))), height, img.alignV);
		// With a rotation, the view's getNewLeft and getNewTop after setRotation replace the
		// position just computed.
		if (img.expAngle != null) {
			view.setPosition(left, top);
			view.setRotation(img.src, (float) eval(img.expAngle, 0), sx(eval(img.expCenterX, 0)),
					sy(eval(img.expCenterY, 0)));
			left = view.getNewLeft();
			top = view.getNewTop();
		}
		// imgx and imgy keep the base position, and tx and ty add the animated offset;
		// updateImagePosition reapplies that offset between refreshes.
		img.imgx = left;
		img.imgy = top;
		img.mparams.leftMargin = left + Math.round(img.tx);
		img.mparams.topMargin = top + Math.round(img.ty);
		// Alpha defaults to 255 and is clamped to 0..255, so 300 gives 255 and -5 gives 0.
		view.setImageAlpha((int) Math.max(0, Math.min(255, eval(img.expAlpha, 255))));
		// INVISIBLE rather than GONE keeps a hidden image's place and size.
		view.setVisibility(isVisible(img) ? View.VISIBLE : View.INVISIBLE);
		view.requestLayout();
	}

	private void layoutText(Text txt) {
		String content;
		// textExp takes precedence over format, and format over the fixed text.
		if (txt.textExp != null) {
			if (txt.textExpExpr == null) {
				txt.textExpExpr = exp(txt.textExp);
			}
			content = txt.textExpExpr.evaluateString();
		} else if (txt.format != null) {
			content = format(txt);
		} else {
			content = txt.text;
		}
		txt.tView.setText(content);
		MusicControl control = mControlOf.get(txt);
		// Like images, a music control's texts are offset by the control's x and y.
		placeText(txt.tView, eval(txt.expX, 0) + (control == null ? 0 : eval(control.expX, 0)),
				eval(txt.expY, 0) + (control == null ? 0 : eval(control.expY, 0)), txt.expSize,
				txt.expAlpha, txt.expRotation, txt.align, txt.alignV, isVisible(txt));
	}

	private void layoutDateTime(DateTime dateTime) {
		// Formatted again on every refresh, so with the one-second tick the shown time lags by at
		// most about a second.
		dateTime.dateView.setText(android.text.format.DateFormat.format(
				dateTime.format == null ? "kk:mm" : dateTime.format, System.currentTimeMillis()));
		placeText(dateTime.dateView, eval(dateTime.expX, 0), eval(dateTime.expY, 0), dateTime.expSize,
				dateTime.expAlpha, dateTime.expRotation, dateTime.align, dateTime.alignV, isVisible(dateTime));
	}

	private void placeText(TextView view, double x, double y, IExpression size, IExpression alpha, IExpression angle,
			Lockscreen.Alignment align, Lockscreen.Alignment alignV, boolean visible) {
		if (size != null) {
			// Text size is scaled across, like x, and set in pixels so no further density scaling
			// applies.
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sx(eval(size, 0)));
		}
		// Measured with no constraint to get the text's natural size, which alignment needs before
		// layout.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		params.leftMargin = aligned(sx(x), view.getMeasuredWidth(), align);
		params.topMargin = aligned(sy(y), view.getMeasuredHeight(), alignV);
		// Manifest alpha runs from 0 to 255 and View alpha from 0 to 1, so 128 gives about 0.5.
		view.setAlpha((float) Math.max(0, Math.min(255, eval(alpha, 255))) / 255f);
		view.setRotation((float) eval(angle, 0));
		view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		view.requestLayout();
	}

	/**
	 * Fills the text's format with the values of its paras, each taken as its conversion asks:
	 * a whole number, a number or a string.
	 */
	private String format(Text txt) {
		// Without paras the format is shown as it stands, conversions and all.
		if (txt.paras == null) {
			return txt.format;
		}
		// Compiled paras are cached per text, keyed by their trimmed source.
		if (txt.parasEx == null) {
			txt.parasEx = new HashMap<String, IExpression>();
		}
		String[] paras = splitParas(txt.paras);
		ArrayList<Object> values = new ArrayList<Object>();
		Matcher conversion = FORMAT_CONVERSION.matcher(txt.format);
		int next = 0;
		// Stops at the last conversion or the last para, whichever comes first; extra paras go
		// unused, and a conversion left without a para makes String.format throw, which is caught
		// below.
		while (conversion.find() && next < paras.length) {
			char kind = conversion.group(1).charAt(0);
			// %% and %n take no argument, so they use up no para.
			if (kind == '%' || kind == 'n') {
				continue;
			}
			String para = paras[next++].trim();
			IExpression value = txt.parasEx.get(para);
			if (value == null) {
				value = exp(para);
				txt.parasEx.put(para, value);
			}
			// Integer conversions get a long, so the double is truncated and 3.9 gives 3; float
			// conversions get the double, and anything else, such as s, gets the string value.
			if ("dxXoc".indexOf(kind) >= 0) {
				values.add((long) value.evaluate());
			} else if ("feEgGaA".indexOf(kind) >= 0) {
				values.add(value.evaluate());
			} else {
				values.add(value.evaluateString());
			}
		}
		try {
			// When formatting fails, the raw format is shown instead of empty text.
			return String.format(txt.format, values.toArray());
		} catch (RuntimeException e) {
			Log.e(TAG, "Bad format " + txt.format + ": " + e);
			return txt.format;
		}
	}

	/**
	 * Splits paras at the commas between them, not at those inside parentheses or quotes.
	 */
	private static String[] splitParas(String paras) {
		// "max(a, b), 'x, y', c" splits into "max(a, b)", " 'x, y'" and " c", which format()
		// trims; an empty string gives one empty para.
		ArrayList<String> split = new ArrayList<String>();
		int depth = 0, start = 0;
		boolean quoted = false;
		for (int i = 0; i < paras.length(); i++) {
			char c = paras.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && (c == '(' || c == ')')) {
				depth += (c == '(') ? 1 : -1;
			} else if (!quoted && depth == 0 && c == ',') {
				split.add(paras.substring(start, i));
				start = i + 1;
			}
		}
		split.add(paras.substring(start));
		return split.toArray(new String[0]);
	}

	/**
	 * Gives the bitmap of a drawable named as the manifest names it, extension and ".9" left
	 * off, from the theme or else the app; null when neither has it.
	 */
	private Bitmap loadBitmap(String src) {
		if (src == null) {
			return null;
		}
		// Strips a trailing extension and an optional .9 before it, so "dial.9.png" and "dial.png"
		// both become "dial".
		String name = src.replaceFirst("(\\.9)?\\.[A-Za-z]+$", "");
		if (mBitmaps.containsKey(name)) {
			return mBitmaps.get(name);
		}
		Bitmap bitmap = null;
		// getIdentifier returns 0 when the package has no drawable of that name.
		int id = mSourceResources.getIdentifier(name, "drawable", mSourcePackage);
		if (id != 0) {
			bitmap = BitmapFactory.decodeResource(mSourceResources, id);
		} else {
			// Falls back to the app's own drawables, so a theme may supply only some of the
			// images.
			id = getResources().getIdentifier(name, "drawable", getPackageName());
			bitmap = (id == 0) ? null : BitmapFactory.decodeResource(getResources(), id);
		}
		if (bitmap == null) {
			Log.e(TAG, "No image " + src);
		}
		mBitmaps.put(name, bitmap);
		return bitmap;
	}

	/**
	 * Shows the image's source, sized to the image's w and h, through its mask where it has one.
	 */
	private void showSource(Image img, String src) {
		// Nine-patches are taken as drawables, not bitmaps, and stretch with FIT_XY to the size
		// layoutImage sets; src is looked up as given, extension and all, and no mask applies.
		if (img.isNinePatch) {
			int id = mSourceResources.getIdentifier(src, "drawable", mSourcePackage);
			if (id != 0) {
				img.imgView.setScaleType(ImageView.ScaleType.FIT_XY);
				img.imgView.setImageDrawable(mSourceResources.getDrawable(id));
			}
			return;
		}
		Bitmap bitmap = loadBitmap(src);
		if (bitmap == null) {
			return;
		}
		// Scaled once per source change, not on each refresh, to w and h as they evaluate now;
		// each side is at least 1 pixel, and a missing w or h keeps the bitmap's own size.
		if (img.expW != null || img.expH != null) {
			int width = img.expW == null ? bitmap.getWidth() : Math.max(1, sx(eval(img.expW, 0)));
			int height = img.expH == null ? bitmap.getHeight() : Math.max(1, sy(eval(img.expH, 0)));
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		img.bitmap = bitmap;
		// Cleared so that an image whose mask fails to load shows the plain bitmap.
		img.result = null;
		if (img.mask != null) {
			// The mask's animated source, when there is one, is used instead of its static src.
			String maskSrc = img.mask.mSrcAnim != null
					? ((LockscreenSourceAnimation) img.mask.mSrcAnim).getSource() : img.mask.src;
			Bitmap mask = loadBitmap(maskSrc);
			if (mask != null) {
				img.result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				img.canvasimg = new Canvas(img.result);
				// The mask's position is relative to the image unless ABSOLUTE, where the image's
				// x and y are subtracted: a mask at x 120 on an image at x 100 lands 20 units in,
				// both scaled.
				int maskX = sx(eval(img.mask.x, 0));
				int maskY = sy(eval(img.mask.y, 0));
				if (img.mask.align == Mask.Align.ABSOLUTE) {
					maskX -= sx(eval(img.expX, 0));
					maskY -= sy(eval(img.expY, 0));
				}
				// The image is drawn into the mask: where the mask is transparent, so is the image.
				img.canvasimg.save();
				// The rotation turns only the mask, around its centre offset from its position;
				// restore leaves the image itself unrotated.
				img.canvasimg.rotate((float) eval(img.mask.angle, 0), maskX + sx(eval(img.mask.centerX, 0)),
						maskY + sy(eval(img.mask.centerY, 0)));
				img.canvasimg.drawBitmap(mask, maskX, maskY, null);
				img.canvasimg.restore();
				Paint paint = new Paint();
				// With SRC_IN the result's alpha is the image's times the mask's, and its colour
				// comes from the image alone.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				img.canvasimg.drawBitmap(bitmap, 0, 0, paint);
			}
		}
		img.imgView.setImageBitmap(img.result != null ? img.result : bitmap);
	}

	/**
	 * Shows the source the image's source animation now gives (with the mask's, through the
	 * mask); musicRelative images stand relative to their MusicControl.
	 */
	public void updateImage(Image img, boolean update, boolean mask, boolean musicRelative) {
		// A null image, or one whose view has not been made, is ignored.
		if (img == null || img.imgView == null) {
			return;
		}
		String src = img.mSrcAnim != null ? ((LockscreenSourceAnimation) img.mSrcAnim).getSource() : img.src;
		// Falls back to the static src when the animation gives no source.
		showSource(img, src != null ? src : img.src);
		// Without update only the picture changes, and its position waits for the next refresh.
		if (update) {
			layoutImage(img);
			img.imgView.invalidate();
		}
	}

	@Override
	public void updateImagePosition(Image image, boolean update, boolean musicRelative) {
		// The position animation is given this screen as its listener; this reapplies tx and ty to
		// the base position layoutImage stored, without evaluating any expression.
		image.mparams.leftMargin = (int) image.imgx + Math.round(image.tx);
		image.mparams.topMargin = (int) image.imgy + Math.round(image.ty);
		if (update) {
			image.imgView.requestLayout();
		}
	}

	/**
	 * Redraws the control's buttons from their images' current sources; with flag, first shows
	 * play or pause by the control's play state.
	 */
	public void updateButton(MusicControl musicControl, boolean flag) {
		for (ButtonElement button : musicControl.buttonList) {
			if (flag) {
				// Buttons are matched by name: one containing pause shows only while playing, one
				// containing play but not pause only while not, so "playpause" counts as a pause
				// button.
				String name = (button.name == null) ? "" : button.name.toLowerCase();
				boolean playing = musicControl.playState == MusicControl.PlaybackState.PLAYING;
				if (name.contains("pause")) {
					setHidden(button, !playing);
				} else if (name.contains("play")) {
					setHidden(button, playing);
				}
			}
			// Every button of the control is laid out, so changed sources are redrawn even when
			// flag is false.
			layoutButton(button);
		}
	}

	private void setHidden(Element element, boolean hidden) {
		if (hidden) {
			mHidden.add(element);
		} else {
			mHidden.remove(element);
		}
	}

	/**
	 * Draws the button's state, Pressed while held, else Normal: its images at their places in
	 * the button.
	 */
	private void layoutButton(ButtonElement button) {
		if (button.btnView == null) {
			return;
		}
		MusicControl control = mControlOf.get(button);
		// Pressed is drawn only when the button has one; otherwise Normal stays while the button
		// is held.
		ButtonElement.ButtonState state = (mPressed.contains(button) && button.pressed != null)
				? button.pressed : button.normal;
		// A width or height of 0 means unset; the first image whose bitmap loads then gives both.
		int width = button.expW == null ? 0 : sx(eval(button.expW, 0));
		int height = button.expH == null ? 0 : sy(eval(button.expH, 0));
		ArrayList<Element> elements = (state == null) ? new ArrayList<Element>() : state.elementList;
		// The face is drawn again only when the state or one of its sources changed.
		StringBuilder face = new StringBuilder(state == button.pressed ? "pressed" : "normal");
		// A Normal state with one image whose source is now btn_play gives the face
		// "normal|btn_play".
		for (Element element : elements) {
			Bitmap bitmap = (element instanceof Image) ? loadBitmap(sourceOf((Image) element)) : null;
			if (bitmap != null && width == 0) {
				width = bitmap.getWidth();
				height = bitmap.getHeight();
			}
			face.append('|').append(element instanceof Image ? sourceOf((Image) element) : "");
		}
		// put runs only for a positive size; it stores the new face and returns the old one, and a
		// bitmap is drawn only when they differ.
		if (width > 0 && height > 0 && !face.toString().equals(mButtonFaces.put(button, face.toString()))) {
			Bitmap drawn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(drawn);
			for (Element element : elements) {
				if (element instanceof Image) {
					Image img = (Image) element;
					Bitmap bitmap = loadBitmap(sourceOf(img));
					if (bitmap != null) {
						// Each image sits at its own x and y inside the button, scaled, and is
						// stretched to w and h when they are given; these expressions are compiled
						// on every redraw.
						int left = sx(eval(img.x, 0));
						int top = sy(eval(img.y, 0));
						int right = img.w == null ? left + bitmap.getWidth() : left + sx(eval(img.w, 0));
						int bottom = img.h == null ? top + bitmap.getHeight() : top + sy(eval(img.h, 0));
						canvas.drawBitmap(bitmap, null, new Rect(left, top, right, bottom), null);
					}
				}
			}
			button.btnView.setImageBitmap(drawn);
		}
		// Size and position are set on every call, even when the face is unchanged, so a button
		// follows its control's x and y.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.btnView.getLayoutParams();
		params.width = width;
		params.height = height;
		params.leftMargin = sx(eval(button.expX, 0) + (control == null ? 0 : eval(control.expX, 0)));
		params.topMargin = sy(eval(button.expY, 0) + (control == null ? 0 : eval(control.expY, 0)));
		button.btnView.setVisibility(isVisible(button) ? View.VISIBLE : View.INVISIBLE);
		button.btnView.requestLayout();
	}

	private static String sourceOf(Image img) {
		// The animated source, when there is one, wins over the static src, the same choice
		// updateImage makes.
		String src = img.mSrcAnim != null ? ((LockscreenSourceAnimation) img.mSrcAnim).getSource() : null;
		return src != null ? src : img.src;
	}

	/**
	 * Runs the triggers of that action: each Command sets its target element's visibility, each
	 * VariableCommand a variable, where its condition holds.
	 */
	private void runTriggers(List<Triggers.Trigger> triggers, Triggers.Trigger.Action action) {
		boolean ran = false;
		for (Triggers.Trigger trigger : triggers) {
			// Only triggers whose action matches run; the others are skipped.
			if (trigger.action != action) {
				continue;
			}
			for (Triggers.Command command : trigger.commandList) {
				// A command runs only when its condition holds, and a missing condition counts as
				// holding.
				if (holds(command.condition) && command.target != null) {
					// The parser leaves "name.visibility" as "namevisibility".
					String name = command.target.endsWith("visibility")
							? command.target.substring(0, command.target.length() - "visibility".length())
							: command.target;
					// Unknown target names are ignored.
					Element target = mNamed.get(name);
					if (target != null) {
						// Both the source text and the compiled expression are replaced, so
						// isVisible uses the new one from the next refresh on.
						target.visibility = command.value;
						target.expVis = exp(command.value);
					}
				}
			}
			for (Triggers.VariableCommand command : trigger.varCommandList) {
				if (holds(command.condition) && command.name != null) {
					IExpression value = exp(command.expression);
					if (command.type == Var.VarType.STRING) {
						// A missing expression sets an empty string or 0.
						mFactory.setVariable(command.name, value == null ? "" : value.evaluateString());
					} else {
						mFactory.setVariable(command.name, eval(value, 0));
					}
				}
			}
			// Counts a matching trigger even when none of its commands' conditions held.
			ran = true;
		}
		// One refresh after all the triggers, rather than one per command.
		if (ran) {
			refresh();
		}
	}

	private boolean holds(String condition) {
		// A condition that evaluates to 0 fails; a missing one, or any non-zero value, passes.
		return condition == null || eval(condition, 1) != 0;
	}

	/**
	 * Handles one button: raw down, up and cancel events press and release it and run their
	 * triggers, while the GestureDetector, fed every event, reports long presses and double taps.
	 */
	private class ButtonTouch extends GestureDetector.SimpleOnGestureListener
			implements View.OnTouchListener {
		private final ButtonElement mButton;
		private final MusicControl mControl;
		private final GestureDetector mDetector;

		ButtonTouch(ButtonElement button, MusicControl control) {
			mButton = button;
			mControl = control;
			mDetector = new GestureDetector(ThemeLockscreen.this, this);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every event reaches the detector first, so it sees whole gestures.
			mDetector.onTouchEvent(event);
			// A button without triggers gets an empty list, so pressing and releasing still redraw
			// it.
			List<Triggers.Trigger> triggers = (mButton.triggers == null)
					? new ArrayList<Triggers.Trigger>() : mButton.triggers.triggers;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mPressed.add(mButton);
				layoutButton(mButton);
				runTriggers(triggers, Triggers.Trigger.Action.DOWN);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				mPressed.remove(mButton);
				layoutButton(mButton);
				runTriggers(triggers, Triggers.Trigger.Action.UP);
				// Only a music control's buttons send media keys, and only on release.
				if (mControl != null) {
					sendMediaKey(mButton, mControl);
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				mPressed.remove(mButton);
				layoutButton(mButton);
				runTriggers(triggers, Triggers.Trigger.Action.CANCEL);
			}
			// Always consumes the event, so this button keeps the rest of the gesture.
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (mButton.triggers != null) {
				runTriggers(mButton.triggers.triggers, Triggers.Trigger.Action.LONG);
			}
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mButton.triggers != null) {
				runTriggers(mButton.triggers.triggers, Triggers.Trigger.Action.DOUBLE);
			}
			return true;
		}
	}

	/**
	 * Sends the media key a music button's name names: play, pause, next or previous.
	 */
	private void sendMediaKey(ButtonElement button, MusicControl control) {
		String name = (button.name == null) ? "" : button.name.toLowerCase();
		int keyCode;
		// Tested in this order, so a name holding both pause and play counts as pause, as in
		// updateButton.
		if (name.contains("pause")) {
			keyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
			// The play state follows the button pressed, not any reply from the player.
			control.playState = MusicControl.PlaybackState.STOPPED;
		} else if (name.contains("play")) {
			keyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
			control.playState = MusicControl.PlaybackState.PLAYING;
		} else if (name.contains("next")) {
			keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
		} else if (name.contains("prev")) {
			keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
		} else {
			return;
		}
		AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		// A down and an up event together make one key press.
		audio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		audio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// Redraws with flag set, so play and pause swap visibility.
		updateButton(control, true);
	}

	/** Gives the on-screen box of an unlocker point. */
	private Rect box(String x, String y, String w, String h) {
		// Compiles x, y, w and h on each call: x 10 and w 50 on a screen twice the manifest width
		// give left 20 and right 120.
		int left = sx(eval(x, 0));
		int top = sy(eval(y, 0));
		return new Rect(left, top, left + sx(eval(w, 0)), top + sy(eval(h, 0)));
	}

	/**
	 * Shows each point of the unlocker in its state: the start point Pressed while held, an end
	 * point Reached while the start point is over it, Pressed while dragging, else Normal.
	 */
	private void showUnlocker(Unlocker unlocker, Unlocker.EndPoint over) {
		Unlocker.StartPoint start = unlocker.startPoint;
		// Any state other than NORMAL counts as held, PRESSED and REACHED alike.
		boolean held = unlocker.unlockingState != Unlocker.UnlockingState.NORMAL;
		if (start != null) {
			// Reached wins over Pressed, and Pressed over Normal, each falling back to the next
			// when the point lacks it.
			Unlocker.State shown = (over != null && start.reached != null) ? start.reached
					: (held && start.pressed != null) ? start.pressed : start.normal;
			activate(shown, start.normal, start.pressed, start.reached);
		}
		for (Unlocker.EndPoint endPoint : unlocker.endPoint) {
			// Each end point's currentState records the same choice: REACHED only for over,
			// otherwise PRESSED while held or NORMAL.
			endPoint.currentState = (endPoint == over) ? Unlocker.UnlockingState.REACHED
					: held ? Unlocker.UnlockingState.PRESSED : Unlocker.UnlockingState.NORMAL;
			Unlocker.State shown = (endPoint == over && endPoint.reached != null) ? endPoint.reached
					: (held && endPoint.pressed != null) ? endPoint.pressed : endPoint.normal;
			activate(shown, endPoint.normal, endPoint.pressed, endPoint.reached);
		}
		// Exposes the drag to expressions as the unlocker's name followed by attribmovex,
		// attribmovey, attribmovedist and attribstate, the last being the UnlockingState ordinal.
		if (unlocker.name != null) {
			mFactory.setVariable(unlocker.name + "attribmovex", unlocker.move_x);
			mFactory.setVariable(unlocker.name + "attribmovey", unlocker.move_y);
			mFactory.setVariable(unlocker.name + "attribmovedist", unlocker.move_dist);
			mFactory.setVariable(unlocker.name + "attribstate", unlocker.unlockingState.ordinal());
		}
	}

	/**
	 * Clears all of a point's states and then adds the chosen one, so at most one state per point
	 * is active.
	 */
	private void activate(Unlocker.State shown, Unlocker.State... states) {
		for (Unlocker.State state : states) {
			if (state != null) {
				mActiveStates.remove(state);
			}
		}
		if (shown != null) {
			mActiveStates.add(shown);
		}
	}

	/**
	 * Drags an unlocker's start point: pressed inside it, moved with the finger (along an end
	 * point's path within its tolerance), released over an end point it unlocks.
	 */
	private boolean onUnlockerTouch(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The first visible unlocker whose start box holds the touch takes it; a touch
				// anywhere else is not consumed.
				for (Unlocker unlocker : mUnlockers) {
					Unlocker.StartPoint start = unlocker.startPoint;
					if (start != null && isVisible(unlocker)
							&& box(start.x, start.y, start.w, start.h).contains((int) x, (int) y)) {
						mDragged = unlocker;
						mDownX = x;
						mDownY = y;
						unlocker.unlockingState = Unlocker.UnlockingState.PRESSED;
						showUnlocker(unlocker, null);
						refresh();
						// Consuming the DOWN makes the root receive the MOVE and UP that follow.
						return true;
					}
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (mDragged != null) {
					// The offset is measured from the down point, not from the last move.
					drag(mDragged, x - mDownX, y - mDownY);
				}
				return mDragged != null;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragged == null) {
					return false;
				}
				Unlocker unlocker = mDragged;
				mDragged = null;
				Unlocker.EndPoint over = reachedEndPoint(unlocker);
				// Only an UP over an end point unlocks; a CANCEL, or an UP anywhere else, puts the
				// start point back at rest.
				if (over != null && event.getAction() == MotionEvent.ACTION_UP) {
					unlock(over);
				} else {
					// A zero offset clears the translations and the move values, so expressions
					// read a move of 0 again.
					moveStartPoint(unlocker, 0, 0);
					unlocker.unlockingState = Unlocker.UnlockingState.NORMAL;
					showUnlocker(unlocker, null);
					refresh();
				}
				return true;
		}
		return false;
	}

	private void drag(Unlocker unlocker, float dx, float dy) {
		Unlocker.StartPoint start = unlocker.startPoint;
		Rect startBox = box(start.x, start.y, start.w, start.h);
		// Only the first end point with a path of two or more positions constrains the drag; later
		// ones are not consulted.
		for (Unlocker.EndPoint endPoint : unlocker.endPoint) {
			Unlocker.Path path = endPoint.path;
			if (path == null || path.posArray.size() < 2) {
				continue;
			}
			// The wanted centre is the start box's centre plus the offset, projected onto the
			// path.
			float[] onPath = nearestOnPath(path, startBox.exactCenterX() + dx, startBox.exactCenterY() + dy);
			double off = Math.hypot(onPath[0] - startBox.exactCenterX() - dx,
					onPath[1] - startBox.exactCenterY() - dy);
			// Beyond the tolerance, scaled across, the move is dropped and the point stays where
			// it was, while a negative tolerance sets no limit; with tolerance 20 on a screen as
			// wide as the manifest, a finger 25 pixels off the path is ignored.
			if (path.tolerance >= 0 && off > sx(path.tolerance)) {
				return;
			}
			// Within tolerance the offset snaps to the nearest point on the path.
			dx = onPath[0] - startBox.exactCenterX();
			dy = onPath[1] - startBox.exactCenterY();
			break;
		}
		moveStartPoint(unlocker, dx, dy);
		// The state is REACHED while the centre is over an end point and PRESSED otherwise.
		Unlocker.EndPoint over = reachedEndPoint(unlocker);
		unlocker.unlockingState = (over != null) ? Unlocker.UnlockingState.REACHED
				: Unlocker.UnlockingState.PRESSED;
		showUnlocker(unlocker, over);
		refresh();
	}

	/** Gives the point of the path nearest to (x, y), in pixels. */
	private float[] nearestOnPath(Unlocker.Path path, float x, float y) {
		float[] best = null;
		double bestDistance = Double.MAX_VALUE;
		// Path positions are relative to the path's x and y, all in manifest units.
		double originX = eval(path.x, 0);
		double originY = eval(path.y, 0);
		for (int i = 1; i < path.posArray.size(); i++) {
			Unlocker.PathPosition from = path.posArray.get(i - 1);
			Unlocker.PathPosition to = path.posArray.get(i);
			float ax = sx(originX + eval(from.x, 0)), ay = sy(originY + eval(from.y, 0));
			float bx = sx(originX + eval(to.x, 0)), by = sy(originY + eval(to.y, 0));
			float lengthSquared = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
			// t is where (x, y) projects onto segment a-b, clamped to 0..1 so the point stays on
			// the segment, and a zero-length segment gives its one point; with a at (0,0), b at
			// (100,0) and (x, y) at (150,40), t clamps to 1 and the point is (100,0).
			float t = (lengthSquared == 0) ? 0
					: Math.max(0, Math.min(1, ((x - ax) * (bx - ax) + (y - ay) * (by - ay)) / lengthSquared));
			float px = ax + t * (bx - ax), py = ay + t * (by - ay);
			double distance = Math.hypot(px - x, py - y);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = new float[] { px, py };
			}
		}
		// Cannot be null here, since drag only calls this for paths of two or more positions.
		return best;
	}

	/** Moves the start point's views by the drag, and keeps move_x, move_y, move_dist. */
	private void moveStartPoint(Unlocker unlocker, float dx, float dy) {
		Unlocker.StartPoint start = unlocker.startPoint;
		// Every state's views move, not only the one showing, so switching state mid-drag keeps
		// the position.
		for (Unlocker.State state : new Unlocker.State[] { start.normal, start.pressed, start.reached }) {
			for (Element element : (state == null) ? new ArrayList<Element>() : state.elementList) {
				// Only Image and Text views are translated.
				View view = (element instanceof Image) ? ((Image) element).imgView
						: (element instanceof Text) ? ((Text) element).tView : null;
				if (view != null) {
					view.setTranslationX(dx);
					view.setTranslationY(dy);
				}
			}
		}
		// Pixels back to manifest units, the inverse of sx and sy: 150 pixels on a screen 1.5
		// times the manifest width give 100, and move values of 30 and 40 give a move_dist of 50.
		unlocker.move_x = dx * ExpressionEvaluator.MANIFEST_DEFAULT_WIDTH / mScreenWidth;
		unlocker.move_y = dy * ExpressionEvaluator.MANIFEST_DEFAULT_HEIGHT / mScreenHeight;
		unlocker.move_dist = Math.hypot(unlocker.move_x, unlocker.move_y);
	}

	/** Gives the end point the dragged start point's centre is over, or null. */
	private Unlocker.EndPoint reachedEndPoint(Unlocker unlocker) {
		Unlocker.StartPoint start = unlocker.startPoint;
		Rect startBox = box(start.x, start.y, start.w, start.h);
		// move_x and move_y are scaled back to pixels, so the centre tested is where the drag left
		// it, give or take rounding.
		int centerX = startBox.centerX() + sx(unlocker.move_x);
		int centerY = startBox.centerY() + sy(unlocker.move_y);
		// End points are tested in manifest order, and the first whose box holds the centre wins.
		for (Unlocker.EndPoint endPoint : unlocker.endPoint) {
			if (box(endPoint.x, endPoint.y, endPoint.w, endPoint.h).contains(centerX, centerY)) {
				return endPoint;
			}
		}
		return null;
	}

	/**
	 * Starts the end point's Intent where it has one, and leaves the lockscreen.
	 */
	private void unlock(Unlocker.EndPoint endPoint) {
		if (endPoint.intent != null) {
			try {
				// NEW_TASK lets the activity start from here in a task of its own; when no
				// activity matches, the error is logged and the lockscreen still closes.
				startActivity(new Intent(endPoint.intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (ActivityNotFoundException e) {
				Log.e(TAG, "No activity for " + endPoint.intent);
			}
		}
		// Runs whether or not an activity was started.
		finish();
	}
}
