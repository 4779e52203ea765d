/*
 * Draws a hue ring around a filled disc and turns touches into color events. The disc's paint
 * holds the current color, so setColor, getColor and onDraw all go through it. A touch that starts
 * on the ring picks a color by angle through changeTo and interpolate. A press that starts and
 * ends on the disc reports that color as picked. interpolate and mix are also used by ColorSlider.
 */
package com.mileren.hellotxt.colorwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue wheel around a disc of the current color. Dragging on the wheel changes the color and
 * notifies onColorChanged; a tap on the disc notifies onColorPicked with the current color.
 */
public class ColorCircle extends View {

	/**
	 * Stops of the sweep gradient, spread evenly round the ring. The first and last are equal, so
	 * the ring closes without a seam. interpolate walks the same array, so the reported color
	 * follows the one drawn under the finger.
	 */
	private static final int[] HUES = new int[] {
		0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
	};

	private final Paint mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorChangedListener mListener;
	/**
	 * Set on ACTION_DOWN to whether the gesture began on the disc; while true, later moves leave
	 * the color alone.
	 */
	private boolean mTrackingCenter;

	public ColorCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWheelPaint.setShader(new SweepGradient(0, 0, HUES, null));
		mWheelPaint.setStyle(Paint.Style.STROKE);
		mCenterPaint.setColor(Color.BLACK);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	public int getColor() {
		return mCenterPaint.getColor();
	}

	/** Shows the color; listeners are not told. */
	public void setColor(int color) {
		mCenterPaint.setColor(color);
		invalidate();
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius();
		// Example: a 200 by 300 view gives r 100 and ring 25. The stroke is centred on radius
		// 87.5, so it spans 75 to 100. The disc has radius 50, leaving a gap between the two.
		float ring = r / 4f;
		mWheelPaint.setStrokeWidth(ring);
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		canvas.drawCircle(0, 0, r - ring / 2f, mWheelPaint);
		canvas.drawCircle(0, 0, r / 2f, mCenterPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - getWidth() / 2f;
		float y = event.getY() - getHeight() / 2f;
		// Anything outside the disc counts as a ring touch, including the gap and the corners,
		// because changeTo uses only the angle.
		boolean inCenter = Math.sqrt(x * x + y * y) <= radius() / 2f;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTrackingCenter = inCenter;
			if (!inCenter) {
				changeTo(x, y);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mTrackingCenter) {
				changeTo(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTrackingCenter && inCenter && mListener != null) {
				mListener.onColorPicked(this, getColor());
			}
			break;
		}
		// Always true, so the view keeps receiving the moves and the up of each gesture.
		return true;
	}

	private void changeTo(float x, float y) {
		// The sweep gradient starts on the positive x axis and turns clockwise on screen.
		float unit = (float) (Math.atan2(y, x) / (2 * Math.PI));
		// atan2 gives (-π, π], so unit lies in (-0.5, 0.5], and negatives are moved into [0, 1). A
		// touch straight below the centre gives π/2 and so unit 0.25.
		if (unit < 0) {
			unit += 1;
		}
		// setColor stores and redraws first, so the listener reads the new color through getColor.
		setColor(interpolate(HUES, unit));
		if (mListener != null) {
			mListener.onColorChanged(this, getColor());
		}
	}

	/**
	 * Treats the colors as evenly spaced stops and mixes the two on either side of unit; values at
	 * or past either end are clamped. Example with seven stops: unit 0.25 gives p 1.5, so stops 1
	 * and 2 are mixed half and half. Reaching the mix needs at least two colors.
	 */
	static int interpolate(int[] colors, float unit) {
		if (unit <= 0) {
			return colors[0];
		}
		if (unit >= 1) {
			return colors[colors.length - 1];
		}
		float p = unit * (colors.length - 1);
		int i = (int) p;
		return mix(colors[i], colors[i + 1], p - i);
	}

	/**
	 * Linear blend of each ARGB channel, rounded. f 0 gives from and f 1 gives to; a channel going
	 * from 0 to 255 at f 0.5 gives 127.5, which rounds to 128.
	 */
	static int mix(int from, int to, float f) {
		return Color.argb(
				Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
				Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
				Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
				Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
	}
}
