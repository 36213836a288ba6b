/*
 * Activity that reads a lockscreen manifest from a fixed storage path, parses it with SAX into a
 * Lockscreen tree and logs it. onCreate calls parseLockscreenManifest, which opens the file and
 * passes the stream to the static parse. The display methods write element attributes to the error
 * log, and each calls the next level down for nested masks, animations, states and paths.
 */
package com.prinonix.manifestparser;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ManifestParserActivity extends Activity {
	public String TAG = "ManifestParserActivity";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any failure in opening or parsing the file, including a missing file, is printed, and
		// the activity carries on with no parsed result.
		try {
			parseLockscreenManifest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void parseLockscreenManifest() throws Exception {
		// try-with-resources closes the stream whether parsing succeeds or throws; the exception
		// still reaches the caller.
		try (InputStream in = new FileInputStream(new File("/sdcard/lockscreenManifest.xml"))) {
			/** Get our parsed Lockcreen element. */
			Lockscreen ls = parse(in);
			displayElements(ls);
		}
	}

	/**
	 * Gives the Lockscreen element a manifest describes. ThemeLockscreen parses its manifests so
	 * too.
	 */
	public static Lockscreen parse(InputStream in) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness and the features below must be set before the parser is created,
		// because a parser takes the factory's settings when it is made.
		spf.setNamespaceAware(true);
		// The manifest comes from shared storage; do not resolve external entities
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// setFeature throws if the SAX implementation lacks a feature, so parse then fails before
		// reading any input.
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser sp = spf.newSAXParser();
		LockScreenHandler handler = new LockScreenHandler();
		// The handler builds elements as SAX events arrive; its Lockscreen is read only after
		// parse returns.
		sp.parse(in, handler);
		return handler.getLockscreen();
	}

	public void displayMask(final Mask aMask) {
		Log.e(TAG, " Mask x : " + aMask.x + " y : " + aMask.y
				+ " centerx : " + aMask.centerX + " centerY : " + aMask.centerY
				+ " src : " + aMask.src + " align : " + aMask.align + " angle : " + aMask.angle);
		
		// Only one animation is logged, chosen in this order: position, then rotation, then
		// source.
		if (aMask.posAnim != null) {
			displayPosAnim(aMask.posAnim);
		} else if (aMask.rotAnim != null) {
			displayRotAnim(aMask.rotAnim);
		} else if (aMask.srcAnim != null) {
			displaySrcAnim(aMask.srcAnim);
		}
	}
	
	/**
	 * Logs each keyframe in array order; an empty array logs only the header.
	 */
	public void displayPosAnim(final PositionAnimation aPosAnim) {
		Log.e(TAG, " PositionAnimation ");
		Position pos = null;
		int len = aPosAnim.posArray.size();
		for (int i = 0; i < len; i++) {
			pos = aPosAnim.posArray.get(i);
			Log.e(TAG, " Position x : " + pos.x + " y : " + pos.y + " time : " + pos.time);	
		}
	}

	public void displayRotAnim(final RotationAnimation aRotAnim) {
		Log.e(TAG, " RotationAnimation ");
		Rotation rot = null;
		int len = aRotAnim.rotArray.size();
		for (int i = 0; i < len; i++) {
			rot = aRotAnim.rotArray.get(i);
			Log.e(TAG, " Rotation angle : " + rot.angle + " time : " + rot.time);	
		}
	}
	
	public void displaySizeAnim(final SizeAnimation aSizeAnim) {
		Log.e(TAG, " SizeAnimation ");
		Size size = null;
		int len = aSizeAnim.sizeArray.size();
		for (int i = 0; i < len; i++) {
			size = aSizeAnim.sizeArray.get(i);
			Log.e(TAG, " Size w : " + size.width + " h : " + size.height + " time : " + size.time);	
		}
	}
	
	public void displayAlphaAnim(final AlphaAnimation aAlphaAnm) {
		Log.e(TAG, " AlphaAnimation ");
		Alpha alpha = null;
		int len = aAlphaAnm.alphaArray.size();
		for (int i = 0; i < len; i++) {
			alpha = aAlphaAnm.alphaArray.get(i);
			Log.e(TAG, " Alpha alpha : " + alpha.alpha + " time : " + alpha.time);	
		}
	}
	
	public void displaySrcAnim(final SourceAnimation aSrcAnm) {
		Log.e(TAG, " PositionAnimation ");
		Source src = null;
		int len = aSrcAnm.srcArray.size();
		for (int i = 0; i < len; i++) {
			src = aSrcAnm.srcArray.get(i);
			Log.e(TAG, " Source x : " + src.x + " y : " + src.y + " src : " + src.src + " time : " + src.time);	
		}
	}
	
	public void displayImage(final Image aImg) {
		if (aImg != null) {
			Log.e(TAG, 
					" Image x : " + aImg.x + " y : " + aImg.y + " w : " + aImg.w + " h : " + aImg.h
					+ " centerx : " + aImg.centerX + " centerY : " + aImg.centerY
					+ " src : " + aImg.src + " angle : " + aImg.angle + " alpha : " + aImg.alpha
					+ " antialias : " + aImg.antiAlias + " srcid : " + aImg.srcId);

			// Unlike displayMask, every animation present is logged, not just the first one; a
			// null image logs nothing at all.
			if (aImg.mask != null) {
				displayMask(aImg.mask);
			}

			if (aImg.posAnim != null) {
				displayPosAnim(aImg.posAnim);
			}
			
			if (aImg.rotAnim != null) {
				displayRotAnim(aImg.rotAnim);
			}
			
			if (aImg.sizeAnim != null) {
				displaySizeAnim(aImg.sizeAnim);
			}
			
			if (aImg.alphaAnim != null){
				displayAlphaAnim(aImg.alphaAnim);
			}
			
			if (aImg.srcAnim != null) {
				displaySrcAnim(aImg.srcAnim);
			}
		}
	}
	

	public void displayNormalState(final Unlocker.State aState) {
		if (aState != null) {
			Log.e(TAG, " NormalState ");
		}
	}

	public void displayPressedState(final Unlocker.State aState) {
		if (aState != null) {
			Log.e(TAG, " PressedState ");
		}
	}

	public void displayReachedState(final Unlocker.State aState) {
		if (aState != null) {
			Log.e(TAG, " ReachedState ");
		}
	}

	public void displayStartPoint(final Unlocker.StartPoint aStartPoint) {
		
		Log.e(TAG, "StartPoint x : " + aStartPoint.x + " y : " + aStartPoint.y
				+ " w : " + aStartPoint.w + " h : " + aStartPoint.h);
		
		// Each state method checks for null itself, so missing states are skipped.
		displayNormalState(aStartPoint.normal);
		displayPressedState(aStartPoint.pressed);
		displayReachedState(aStartPoint.reached);
	}
	
	public void displayEndPoint(final Unlocker.EndPoint aEndPoint) {
		
		Log.e(TAG, "EndPoint x : " + aEndPoint.x + " y : " + aEndPoint.y
				+ " w : " + aEndPoint.w + " h : " + aEndPoint.h);
		
		displayNormalState(aEndPoint.normal);
		displayPressedState(aEndPoint.pressed);
		displayReachedState(aEndPoint.reached);
		// displayPath skips a null path.
		displayPath(aEndPoint.path);
	}
	
	public void displayPath(final Unlocker.Path aPath) {
		if (aPath != null) {
			Log.e(TAG, "Path x : " + aPath.x + " y : " + aPath.y + " tolearance : "
					+ aPath.tolerance);
			
			int len = aPath.posArray.size();
			Unlocker.PathPosition pos = null;
			for (int i = 0; i < len; i++) {
				pos = aPath.posArray.get(i);
				Log.e(TAG, " Position x : " + pos.x + " y : " + pos.y);
			}
		}
	}

	public void displayUnlocker(final Unlocker aUnlocker) {
		Log.e(TAG, "Unlocker name : " + aUnlocker.name);
		displayStartPoint(aUnlocker.startPoint);
		// The end points are logged in list order, after the start point.
		int len = aUnlocker.endPoint.size();
		for (int i = 0; i < len; i++) {
			displayEndPoint(aUnlocker.endPoint.get(i));
		}
	}
	
	/**
	 * Logs only the root's version, frame rate and desktop flag; elementList is not walked.
	 */
	public void displayElements(Lockscreen ls) {	
			Log.e(TAG, "LockScreen version : " + ls.version + " frameRate : " + ls.framerate
					+ " displayDesktop : " + ls.displayDesktop);
	}
}
