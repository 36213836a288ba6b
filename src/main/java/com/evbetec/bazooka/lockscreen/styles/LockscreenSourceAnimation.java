/*
 * Drives frame-by-frame image changes on a ThemeLockscreen. The animation applies no visual
 * transformation itself; it uses the animation clock to pick the current Source from a timed list.
 * The constructors copy the frames and set the duration and repeat mode. On each tick,
 * applyTransformation finds the frame for the current time and, when its src differs from the last
 * one seen, asks the lockscreen to refresh a music button or an image.
 */
package com.evbetec.bazooka.lockscreen.styles;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;

import com.prinonix.manifestparser.Image;
import com.prinonix.manifestparser.MusicControl;
import com.prinonix.manifestparser.Source;
import com.prinonix.manifestparser.SourceAnimation;

import java.util.ArrayList;

public class LockscreenSourceAnimation extends Animation {

	private ArrayList<Source> mSrcArr = new ArrayList<Source>();
	private String mSrc;
	private ThemeLockscreen mLockscreen;
	private boolean mImgMask = false;
	private boolean mUpdate;
	private Image mImg;
	private ImageButton imgButton;
	/**
	 * A last frame timed at or beyond this value marks a play-once animation.
	 */
	private Double deadLineTime = new Double("1000000000000");
	private int threshold = 10;
    private boolean musicRelative = false;
    private MusicControl musicControl;

	private void createData(SourceAnimation srcAnim){
	
		
		int len = srcAnim.srcArray.size();
		
		if(len > 0){
			mSrc = srcAnim.srcArray.get(0).src;
		
		}
		for( int i = 0; i < len; i++){
			mSrcArr.add(srcAnim.srcArray.get(i));
		}
		
		if(len > 0){
			float duration = srcAnim.srcArray.get(len - 1).time;
			// A last frame at the deadline time holds the previous frame instead of looping
			if((duration >= deadLineTime.floatValue()) && (len >= 2)){
				// Example: frames at 100, 200 and 1e12 give a duration of 200 + 10 = 210 ms, held
				// at the end; frames at 100, 200 and 300 give a 300 ms loop that repeats forever.
				duration = (int)srcAnim.srcArray.get(len - 2).time + threshold;
				setFillAfter(true);
			} else {
				setRepeatCount(Animation.INFINITE);
			}
			setDuration((long)duration);
		}
	}
	
	public LockscreenSourceAnimation(SourceAnimation srcAnim, ThemeLockscreen ls, boolean update) {
		mLockscreen = ls;
		
		mUpdate = update;
		
		createData(srcAnim);
	
	}

	public LockscreenSourceAnimation(SourceAnimation srcAnim, Image img, ThemeLockscreen ls, boolean update) {
		this(srcAnim, ls, update);
		mImg = img;
	}
	
	public LockscreenSourceAnimation(SourceAnimation srcAnim, Image img, ThemeLockscreen ls, boolean update, boolean mask) {
		this(srcAnim, img, ls, update);
		mImgMask = mask;	
	}

    public LockscreenSourceAnimation(SourceAnimation srcAnim, boolean update, ThemeLockscreen ls, MusicControl musicControl) {
        this(srcAnim, ls, update);
        this.musicControl = musicControl;
    }
	
	public LockscreenSourceAnimation(SourceAnimation srcAnim, Image img, ThemeLockscreen ls, boolean update, boolean mask, boolean musicRelative) {
		this(srcAnim, img, ls, update, mask);
		this.musicRelative = musicRelative;
	}


	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
	    long totalTime = getDuration();
	    // With a 300 ms duration and an interpolated time of 0.5, currTime is 150, and the loop
	    // stops at the first frame timed 150 or later; past the last frame it stays on the last
	    // one.
	    float currTime = interpolatedTime * totalTime;
	    Source currSrc = null;
	    for(int i = 0, len = mSrcArr.size(); i < len; i++){
	    	currSrc = mSrcArr.get(i);
			if(currTime <= currSrc.time ){
			    break;
			}
		}
		
		// mSrc is null only for an empty frame list, which suppresses all updates; otherwise a
		// refresh happens once per frame change, not on every tick.
		if( (currSrc != null) && (mSrc != null) && !mSrc.equals(currSrc.src) ){
			mSrc = currSrc.src;
			if(mLockscreen != null){
			    if(musicControl != null){
			        mLockscreen.updateButton(musicControl, false);
		        }
				// A masked image is refreshed even when mImg is null; an unmasked one only when
				// mImg is set.
				if(mImgMask){
					mLockscreen.updateImage(mImg, mUpdate, mImgMask, musicRelative);	
				} else if( (mImg != null)  ){
					mLockscreen.updateImage(mImg, mUpdate, mImgMask, musicRelative);	
				} 
			} 
		}

		super.applyTransformation(interpolatedTime, t);
	}

	public boolean willChangeBounds() {
	    return false;
	}
	
	public boolean willChangeTransformationMatrix() {
	    return false;
	}
	
	public String getSource(){
		return mSrc;
	}


}
