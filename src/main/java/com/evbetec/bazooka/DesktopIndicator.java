/*
 * Shows the current desktop page either as a thin rounded bar (the inner SliderIndicator) or as a
 * PreviewPager child, picked by mIndicatorType. Construction loads the bar color, builds the child
 * and may pin the type from the indicator_type attribute. setType swaps the child and rebuilds
 * FrameLayout params for gravity and margins. indicate and fullIndicate move the child and restart
 * a delayed fade-out, and the end of that fade hides the view. mItems and mCurrent are kept here
 * so that a rebuilt child gets the same count and position.
 */
package com.evbetec.bazooka;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class DesktopIndicator extends ViewGroup implements Animation.AnimationListener {
	private Context mContext = null;
	
	/**
	 * Every switch below branches on two groups of these values: slider (0, 2, 3) and pager (1, 4,
	 * 5).
	 */
	public static final int INDICATOR_TYPE_SLIDER = 0;
	public static final int INDICATOR_TYPE_PAGER = 1;
	public static final int INDICATOR_TYPE_SLIDER_TOP = 2;
	public static final int INDICATOR_TYPE_SLIDER_BOTTOM = 3;
	public static final int INDICATOR_TYPE_PAGER_BOTTOM = 4;
	public static final int INDICATOR_TYPE_PAGER_BOTTOM_LEFT = 5;

	// default color for slide indicators
	private static final int INDICATOR_DEFAULT_COLOR = 0x99FFFFFF;
	

	private int mIndicatorType = INDICATOR_TYPE_PAGER;
	private View mIndicator;
	private int mItems = 5;
	private int mCurrent = 0;
	

	private int mIndicatorColor = INDICATOR_DEFAULT_COLOR;
	/**
	 * Milliseconds from the last indicate or fullIndicate call until the fade-out starts; -1 turns
	 * auto-hide off.
	 */
	private int mVisibleTime = 300;
	private Handler mHandler = new Handler();
	
	/**
	 * Set when the layout supplies indicator_type; setType then keeps that type and ignores its
	 * argument.
	 */
	private boolean mOverrideIndicatorType = false;

	/**
	 * Loads the fade animation once and reuses it, and a rerun first cancels an unfinished run.
	 * NoSuchMethodError is swallowed so that the fade still starts where hasEnded or cancel is not
	 * available at runtime.
	 */
	private Runnable mAutoHide = new Runnable() {
		@Override
		public void run() {
			if (mAnimation == null) {
				mAnimation = AnimationUtils.loadAnimation(
						DesktopIndicator.this.getContext(),
						R.anim.fade_out_fast);
				mAnimation.setAnimationListener(DesktopIndicator.this);
			}else{
				try{
					if(!mAnimation.hasEnded()){
						mAnimation.cancel();
					}
				}catch(NoSuchMethodError e){}
			}
			DesktopIndicator.this.startAnimation(mAnimation);
		}
	};
	private Animation mAnimation;

	public DesktopIndicator(Context context) {
		super(context);
		mContext = context;
		// The color must be loaded before initIndicator, because SliderIndicator copies
		// mIndicatorColor into its paint only when it is constructed.
		loadThemeColors(context);
		initIndicator(context);
	}

	public DesktopIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		loadThemeColors(context);
		// initIndicator runs while the type is still the default pager, so the child for an
		// attribute type is built only when setType runs, and its pinned branch always rebuilds.
		// setItems and indicate cast the child by type, so setType has to come first.
		initIndicator(context);
		
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DesktopIndicator);
		// A value of -1 marks the attribute as absent, which leaves the type free for setType.
		int value  = a.getInteger(R.styleable.DesktopIndicator_indicator_type, -1);
		a.recycle();
		if(value != -1){
			Log.v("DesktopIndicator","value ++"+value);
			mOverrideIndicatorType = true;
			mIndicatorType = value;
		}
	}
	
	public DesktopIndicator (Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		mContext = context;
		loadThemeColors(context);
		initIndicator(context);
		
		  TypedArray a = context.obtainStyledAttributes(attrs,
		            R.styleable.DesktopIndicator, defStyle, 0);
		        
		  int value  = a.getInteger(R.styleable.DesktopIndicator_indicator_type, -1);
		  a.recycle();
		  if(value != -1){
				Log.v("DesktopIndicator","value ++"+value);  
			  mOverrideIndicatorType = true;
			  mIndicatorType = value;
		  }
	}

	/**
	 * Builds the child for the current type. A pager gets the stored count and position, plus left
	 * alignment for type 5; a new slider keeps its own count of five until setItems runs.
	 */
	private void initIndicator(Context context) {
		switch (mIndicatorType) {
			case INDICATOR_TYPE_SLIDER:
			case INDICATOR_TYPE_SLIDER_TOP:
			case INDICATOR_TYPE_SLIDER_BOTTOM:
				mIndicator = new SliderIndicator(context);
				break;

			case INDICATOR_TYPE_PAGER:
			case INDICATOR_TYPE_PAGER_BOTTOM:
				mIndicator = new PreviewPager(context);
				((PreviewPager) mIndicator).setTotalItems(mItems);
				((PreviewPager) mIndicator).setCurrentItem(mCurrent);
				break;
			case INDICATOR_TYPE_PAGER_BOTTOM_LEFT:
				mIndicator = new PreviewPager(context);
				((PreviewPager) mIndicator).setLeftAligned(true);
				((PreviewPager) mIndicator).setTotalItems(mItems);
				((PreviewPager) mIndicator).setCurrentItem(mCurrent);
				break;
				
		}
		// Callers that change the type remove the old child first, so one child stays attached.
		addView(mIndicator);
	}

	/**
	 * For pagers, the stored position is applied again after the count changes.
	 */
	public void setItems(int items) {
		mItems = items;
		switch (mIndicatorType) {
			case INDICATOR_TYPE_SLIDER:
			case INDICATOR_TYPE_SLIDER_TOP:
			case INDICATOR_TYPE_SLIDER_BOTTOM:
				((SliderIndicator) mIndicator).setTotalItems(mItems);
				break;

			case INDICATOR_TYPE_PAGER:
			case INDICATOR_TYPE_PAGER_BOTTOM:
			case INDICATOR_TYPE_PAGER_BOTTOM_LEFT:
			((PreviewPager) mIndicator).setTotalItems(mItems);
			((PreviewPager) mIndicator).setCurrentItem(mCurrent);
			break;
			
		}
	}
	
	public int getItemsCount(){
		return mItems;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Slider types stay SliderIndicator.INDICATOR_HEIGHT tall. Pager types use the height from
		// settings.
		int realHeight = SliderIndicator.INDICATOR_HEIGHT;
		int realHeightMeasurespec = 0;
		switch(mIndicatorType){
			case INDICATOR_TYPE_SLIDER:
			case INDICATOR_TYPE_SLIDER_TOP:
			case INDICATOR_TYPE_SLIDER_BOTTOM:
				mIndicator.measure(getWidth(), realHeight);
				break;
			case INDICATOR_TYPE_PAGER:
			case INDICATOR_TYPE_PAGER_BOTTOM:
			case INDICATOR_TYPE_PAGER_BOTTOM_LEFT:
				realHeight = AlmostNexusSettingsHelper.getPreviewPagerHeight(this.getContext());
				mIndicator.measure(getWidth(), realHeight);
				break;
		}
		// This view's own height becomes an EXACTLY spec of the chosen height, for example 4 px
		// for a slider, while the parent's width spec passes through unchanged.
		realHeightMeasurespec = MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY);
		
		super.onMeasure(widthMeasureSpec, realHeightMeasurespec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// Each branch places the child at the top-left, filling this view's width, with either the
		// slider's fixed 4 px height or the pager height from settings.
		switch (mIndicatorType) {
			case INDICATOR_TYPE_SLIDER:{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				mIndicator.measure(getWidth(), SliderIndicator.INDICATOR_HEIGHT);
				mIndicator.setLayoutParams(params);
				getPadding();
				mIndicator.layout(0, 0, getWidth(), SliderIndicator.INDICATOR_HEIGHT);
				break;
			}

			case INDICATOR_TYPE_PAGER:
			case INDICATOR_TYPE_PAGER_BOTTOM:
			case INDICATOR_TYPE_PAGER_BOTTOM_LEFT: {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				int realHeight = AlmostNexusSettingsHelper.getPreviewPagerHeight(this
						.getContext());
				mIndicator.measure(getWidth(), realHeight);
				mIndicator.setLayoutParams(params);
				mIndicator.layout(0, 0, getWidth(), realHeight);
				break;
			}
			case INDICATOR_TYPE_SLIDER_TOP:
			case INDICATOR_TYPE_SLIDER_BOTTOM:{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				mIndicator.measure(getWidth(), SliderIndicator.INDICATOR_HEIGHT);
				mIndicator.setLayoutParams(params);
				mIndicator.layout(0, 0, getWidth(), SliderIndicator.INDICATOR_HEIGHT);
				break;
			}
		}

	}

	private int getPadding(){
	    return getContext().getResources()
	            .getDimensionPixelSize(R.dimen.workspace_divider_padding_left);
	}
	
	public void indicate(float percent) {
		setVisibility(VISIBLE);
		// percent is used as a fraction of the whole range: with 5 items and percent 0.5, position
		// is Math.round(2.5) = 3.
		int position = Math.round(mItems * percent);

		switch (mIndicatorType) {
			case INDICATOR_TYPE_SLIDER_TOP:
			case INDICATOR_TYPE_SLIDER:
			case INDICATOR_TYPE_SLIDER_BOTTOM:{
				// The bar's left edge sits at the same fraction of this view's width, measured
				// from the child's left; for a 400 px view at 0.5 with the child at 0, offset is
				// 200.
				int offset = (int) (getWidth() * percent) - mIndicator.getLeft();
				((SliderIndicator) mIndicator).setOffset(offset);
				mIndicator.invalidate();
				break;
			}
			case INDICATOR_TYPE_PAGER:
			case INDICATOR_TYPE_PAGER_BOTTOM:
			case INDICATOR_TYPE_PAGER_BOTTOM_LEFT:
				((PreviewPager) mIndicator).setCurrentItem(position);
				break;

		}

		// The pending hide is removed first so that only the latest call's timer runs, and the
		// view stays shown while calls keep arriving.
		mHandler.removeCallbacks(mAutoHide);
		if (mVisibleTime > 0) {
			mHandler.postDelayed(mAutoHide, mVisibleTime);
		}
		// Stored so that setItems and a rebuilt pager restore this position.
		mCurrent = position;
	}
	
	/**
	 * Takes a page index instead of a fraction. Slider types only become visible and restart the
	 * hide timer; their bar does not move.
	 */
	public void fullIndicate(int position) {
		setVisibility(VISIBLE);

		switch (mIndicatorType) {
			case INDICATOR_TYPE_SLIDER_TOP:
			case INDICATOR_TYPE_SLIDER:
			case INDICATOR_TYPE_SLIDER_BOTTOM:
				break;
			case INDICATOR_TYPE_PAGER:
			case INDICATOR_TYPE_PAGER_BOTTOM:
			case INDICATOR_TYPE_PAGER_BOTTOM_LEFT:
				((PreviewPager) mIndicator).setCurrentItem(position);
				break;

		}

		mHandler.removeCallbacks(mAutoHide);
		if (mVisibleTime > 0) {
			mHandler.postDelayed(mAutoHide, mVisibleTime);
		}
		mCurrent = position;

	}

	/**
	 * With no pinned type, a different type rebuilds params and child, and the same type does
	 * nothing. With a pinned type, the argument is ignored and the pinned type's params and child
	 * are rebuilt on every call.
	 */
	public void setType(int type) {
		if(!mOverrideIndicatorType){
		if (type != mIndicatorType) {
			// Copies the current params, so getLayoutParams must not be null. Only gravity and
			// some margins change; other types keep the copied margins.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					getLayoutParams());
			if (type == INDICATOR_TYPE_SLIDER_BOTTOM
					|| type == INDICATOR_TYPE_PAGER_BOTTOM || type ==INDICATOR_TYPE_PAGER_BOTTOM_LEFT) {
				// Bottom types sit at the bottom. The plain slider is also moved there below, with
				// side margins from the divider padding dimension.
				lp.gravity = Gravity.BOTTOM;
			} else {
				lp.gravity = Gravity.TOP;
			}
			if(type == INDICATOR_TYPE_PAGER_BOTTOM){
				lp.setMargins(0, 0, 0, AlmostNexusSettingsHelper.getIndicatorBottomMargin(mContext));
			}else if(type == INDICATOR_TYPE_PAGER_BOTTOM_LEFT){
				lp.setMargins(0, 0, 0, AlmostNexusSettingsHelper.getIndicatorBottomMargin(mContext));
			}else if(type == INDICATOR_TYPE_SLIDER){
				lp.gravity = Gravity.BOTTOM;
				int leftMargin = getPadding();
				lp.setMargins(leftMargin, 0, leftMargin, AlmostNexusSettingsHelper.getIndicatorBottomMargin(mContext));
			}
			setLayoutParams(lp);
			// The type is set before initIndicator because that method switches on it to pick the
			// child class.
			mIndicatorType = type;
			removeView(mIndicator);
			initIndicator(getContext());
		}
		}else{
			// Same params logic as above, but driven by the pinned type.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					getLayoutParams());
			if (mIndicatorType == INDICATOR_TYPE_SLIDER_BOTTOM
					|| mIndicatorType == INDICATOR_TYPE_PAGER_BOTTOM || mIndicatorType ==INDICATOR_TYPE_PAGER_BOTTOM_LEFT) {
				lp.gravity = Gravity.BOTTOM;
			} else {
				lp.gravity = Gravity.TOP;
			}
			if(mIndicatorType == INDICATOR_TYPE_PAGER_BOTTOM){
				lp.setMargins(0, 0, 0, AlmostNexusSettingsHelper.getIndicatorBottomMargin(mContext));
			}else if(mIndicatorType == INDICATOR_TYPE_PAGER_BOTTOM_LEFT){
				lp.setMargins(0, 0, 0, AlmostNexusSettingsHelper.getIndicatorBottomMargin(mContext));
			}else if(mIndicatorType == INDICATOR_TYPE_SLIDER){
				lp.gravity = Gravity.BOTTOM;
				int leftMargin = getPadding();
				lp.setMargins(leftMargin, 0, leftMargin, AlmostNexusSettingsHelper.getIndicatorBottomMargin(mContext));
			}
			setLayoutParams(lp);
			removeView(mIndicator);
			initIndicator(getContext());
		}
	}

	/**
	 * Turning auto-hide on hides the view until the next indicate. Turning it off shows the view
	 * for good, because an mVisibleTime of -1 skips posting the hide.
	 */
	public void setAutoHide(boolean autohide) {
		if (autohide) {
			mVisibleTime = 300;
			setVisibility(INVISIBLE);
		} else {
			mVisibleTime = -1;
			setVisibility(VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Reached when the fade started by mAutoHide finishes.
		setVisibility(INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Draws only a rounded rectangle with corner radius 2, whose horizontal span is set by
	 * setOffset; it starts at 0 to 5 px.
	 */
	private class SliderIndicator extends View {
		public static final int INDICATOR_HEIGHT = 4;
		private int mTotalItems = 5;
		private Paint mPaint = new Paint();
		private RectF mRect;

		public SliderIndicator(Context context) {
			super(context);
			mPaint.setColor(mIndicatorColor);
			mRect = new RectF(0, 0, 5, INDICATOR_HEIGHT);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawRoundRect(mRect, 2, 2, mPaint);
		}

		public void setTotalItems(int items) {
			mTotalItems = items;
		}

		/**
		 * Bar width is the view width divided by the item count: 400 px with 5 items gives 80 px,
		 * so offset 200 draws from 200 to 280. With zero items the rect is left as it is, which
		 * avoids a division by zero.
		 */
		public void setOffset(int offset) {
			if (mTotalItems > 0) {
				int pos = getWidth() / mTotalItems;
				mRect.left = offset;
				mRect.right = offset + pos;
			}
		}
		
	}

	public void hide(){
		setVisibility(INVISIBLE);
	}
	
	/**
	 * Acts only when auto-hide is off; with auto-hide on, the view appears through indicate
	 * instead.
	 */
	public void show(){
		if(mVisibleTime < 0){
			setVisibility(VISIBLE);
		}
	}
	
	/**
	 * Starts from holo blue light, keeping the default translucent white if that lookup fails,
	 * then lets a selected theme package override it.
	 */
	private void loadThemeColors(Context context) {
		try {
			mIndicatorColor = getContext().getResources().getColor(
					android.R.color.holo_blue_light);
			Log.v("NoResource", "mIndicatorColor " + mIndicatorColor);
		} catch (Resources.NotFoundException ex) {
			Log.v("NoResource", "Resource not found " + mIndicatorColor);
		}

		String themePackage = AlmostNexusSettingsHelper.getThemePackageName(
				context, "9T.Default theme");

		// The same name is the default passed above, so an unset theme skips the package lookup.
		if (!themePackage.equals("9T.Default theme")) {
			PackageManager pm = context.getPackageManager();
			try {

				Resources themeResources = pm
						.getResourcesForApplication(themePackage);

				int desktop_indicator_color_id = themeResources.getIdentifier(
						"slide_indicator_color", "color", themePackage);

				// getIdentifier returns 0 when the theme lacks slide_indicator_color, and the
				// current color then stays, just as it does when the package is not found.
				if (desktop_indicator_color_id != 0) {
					mIndicatorColor = themeResources
							.getColor(desktop_indicator_color_id);
				}

			} catch (PackageManager.NameNotFoundException e) {
			}
		}

	}
	
}
