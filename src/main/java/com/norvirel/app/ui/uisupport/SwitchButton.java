/*
 * Draws a round-ended switch whose track color, thumb side and label all follow isChecked().
 * CompoundButton holds the checked state and toggles it on click, which setClickable enables.
 * onMeasure asks for 72 by 30 dp unless the parent's spec decides otherwise, and onDraw derives
 * all geometry from the actual size.
 */
package com.norvirel.app.ui.uisupport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.norvirel.app.R;

/**
 * A two-state switch drawn as a track with a round thumb: the thumb sits right when checked,
 * left when not, and the free side names the state (switch_on, switch_off). A tap toggles it.
 */
public class SwitchButton extends CompoundButton {
	/**
	 * Track color when checked; COLOR_OFF is the track color when unchecked.
	 */
	private static final int COLOR_ON = 0xFFD81B60;
	private static final int COLOR_OFF = 0xFF1E88E5;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrack = new RectF();
	/**
	 * Multiplier from dp to pixels.
	 */
	private final float mDensity;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 12 sp, so the text follows the user's font scale.
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the preferred size unless the spec is EXACTLY or a smaller AT_MOST. At
		// density 2 the preference is 144 by 60 px.
		setMeasuredDimension(resolveSize((int) (72 * mDensity), widthMeasureSpec),
				resolveSize((int) (30 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// A corner radius of half the height gives round ends, and the thumb's center sits r from
		// one end.
		float r = h / 2f;
		boolean on = isChecked();
		mTrack.set(0, 0, w, h);
		mPaint.setColor(on ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mTrack, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		// The thumb radius is 2 dp smaller than r, leaving a rim of track around it.
		canvas.drawCircle(on ? w - r : r, r, r - 2 * mDensity, mPaint);
		String label = getContext().getString(on ? R.string.switch_on : R.string.switch_off);
		// Centers the label in the w - h part the thumb leaves free. With w = 144 and h = 60,
		// checked puts it at 42 and unchecked at 102.
		float labelX = on ? (w - h) / 2f : h + (w - h) / 2f;
		// ascent is negative and descent positive, so subtracting half their sum from r centers
		// the glyphs vertically.
		canvas.drawText(label, labelX, r - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
	}
}
