/*
 * Shows a vertical gradient between the two colors given to setColors, and reports the color under
 * the finger while it presses or drags. It keeps no chosen color of its own: each touch is mapped
 * through ColorCircle.interpolate with the two ends as stops.
 */
package com.mileren.hellotxt.colorwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical gradient from a top to a bottom color. Dragging on it notifies onColorChanged with
 * the color under the finger.
 */
public class ColorSlider extends View {

	private final Paint mPaint = new Paint();
	private OnColorChangedListener mListener;
	private int mTop = 0xFFFFFFFF;
	private int mBottom = 0xFF000000;

	public ColorSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	public void setColors(int top, int bottom) {
		mTop = top;
		mBottom = bottom;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The shader is rebuilt on every draw, so it follows the current height and the latest
		// colors.
		mPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), mTop, mBottom, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// A zero height gives 0 and so the top color. A touch above or below the view gives a
			// unit outside [0, 1], which interpolate clamps to the nearest end. Example: height
			// 200 and y 50 give 0.25.
			float unit = getHeight() > 0 ? event.getY() / getHeight() : 0;
			int color = ColorCircle.interpolate(new int[] { mTop, mBottom }, unit);
			if (mListener != null) {
				mListener.onColorChanged(this, color);
			}
		}
		return true;
	}
}
