/*
 * A parsed music control panel: lists of buttons, texts and album cover images, a position with
 * its expressions, an auto-show flag, a playback state and an optional spectrum visualizer.
 */
package com.prinonix.manifestparser;

import com.prinonix.manifestparser.expressions.IExpression;

import java.util.ArrayList;

public class MusicControl extends Element {
	public static enum PlaybackState {STOPPED, PLAYING};
	/**
	 * The spectrum visualizer, with panel, dot bar and shadow image sources, a position and an
	 * alignment; its constructor is package-private.
	 */
	public static class SpectrumVisualizer extends Element {
		public String panelSrc;
		public String dotbarSrc;
		public String shadowSrc;
		public String x;
		public String y;
		public Lockscreen.Alignment align;
		
		SpectrumVisualizer () {
			super (Type.SPECTRUMVISUALIZER);
		}
		
	}
	
	public ArrayList<ButtonElement> buttonList = new ArrayList<ButtonElement>();
	public ArrayList<Text> txtList = new ArrayList<Text>();
	public ArrayList<Image> albumCover = new ArrayList<Image>();
		
	public String x;
	public String y;
	public boolean autoShow;
	public PlaybackState playState;
	public SpectrumVisualizer spectrumVisualizer;
	
	public IExpression expX, expY;
	
	public MusicControl() {
		super(Type.MUSICCONTROL);	
	}
}
