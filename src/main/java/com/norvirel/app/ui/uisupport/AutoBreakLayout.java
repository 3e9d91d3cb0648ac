package com.norvirel.app.ui.uisupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new row when the next child does not fit.
 */
public class AutoBreakLayout extends ViewGroup {
	private static final int SPACING_DP = 8;
	private final int mSpacing;

	public AutoBreakLayout(Context context) {
		this(context, null);
	}

	public AutoBreakLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8 dp in pixels, used between children and between rows.
		mSpacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Children get the parent's width spec and an unlimited height, so they take their natural
		// height.
		measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = place(width, false) + getPaddingBottom();
		// The rows' height, bounded by the parent's height spec.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The same pass as measuring, so layout matches the measured height.
		place(r - l, true);
	}

	/**
	 * Places the measured children in rows within the width, laying them out when asked; returns
	 * the bottom of the last row.
	 */
	private int place(int width, boolean layout) {
		int right = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Wraps only when the row already has a child, so a child wider than the row sits
			// alone and overflows.
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			// Spacing follows every child but is not counted in the fit test. Width 300 with
			// children of 140 places two per row: 148 + 140 = 288 fits, and 296 + 140 does not.
			x += w + mSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
		// With no visible children this is just the top padding.
		return y + rowHeight;
	}
}
