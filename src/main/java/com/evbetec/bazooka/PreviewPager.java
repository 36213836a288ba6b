package com.evbetec.bazooka;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A row of dots, one per page, the current one in a colour of its own. The row is centred, or
 * starts at the left when left aligned.
 */
public class PreviewPager extends View {
	private static final int DOT_COLOR = 0x66FFFFFF;
	private static final int CURRENT_DOT_COLOR = Color.WHITE;

	private int mTotalItems;
	private int mCurrentItem;
	private boolean mLeftAligned;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PreviewPager(Context context) {
		super(context);
	}

	public void setTotalItems(int items) {
		mTotalItems = items;
		invalidate();
	}

	public void setCurrentItem(int item) {
		mCurrentItem = item;
		invalidate();
	}

	public void setLeftAligned(boolean leftAligned) {
		mLeftAligned = leftAligned;
		invalidate();
	}

	/**
	 * Each dot takes a square as tall as the view, its circle half as wide.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int size = getHeight();
		float radius = size / 4f;
		int left = mLeftAligned ? 0 : (getWidth() - size * mTotalItems) / 2;
		for (int i = 0; i < mTotalItems; i++) {
			mPaint.setColor(i == mCurrentItem ? CURRENT_DOT_COLOR : DOT_COLOR);
			canvas.drawCircle(left + size * i + size / 2f, size / 2f, radius, mPaint);
		}
	}
}
