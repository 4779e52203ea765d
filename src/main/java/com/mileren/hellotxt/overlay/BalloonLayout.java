/*
 * Draws a speech-balloon background behind this layout's children: a translucent white rounded
 * body over the top two thirds of the view and a triangular tip pointing down to the bottom edge.
 * The children are drawn afterwards, on top of that shape.
 */
package com.mileren.hellotxt.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BalloonLayout extends LinearLayout {

	public BalloonLayout(Context context) {
		super(context);
	}

	public BalloonLayout(Context context, AttributeSet as) {
		super(context, as);

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		final Paint rectPaint = new Paint();
		// Alpha 0 makes this full-size rounded rect invisible, so the area outside the body and
		// tip stays see-through.
		rectPaint.setARGB(0, 0, 0, 0);
		RectF panel = new RectF();
		panel.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		canvas.drawRoundRect(panel, 5, 5, rectPaint);
		RectF balloon_body = new RectF();
		// Integer division happens before the multiply, so a height of 100 gives 33 * 2 = 66 for
		// the body's bottom edge.
		balloon_body.set(0, 0, getMeasuredWidth(), getMeasuredHeight() / 3 * 2);
		rectPaint.setARGB(230, 255, 255, 255);
		canvas.drawRoundRect(balloon_body, 10, 10, rectPaint);
		// balloon tip pointing down from the body
		Path path = new Path();
		// The tip's base spans 5/8 to 3/4 of the width and its apex is at half the width on the
		// bottom edge; a width of 160 gives a base from 100 to 120 and the apex at 80.
		path.moveTo(getMeasuredWidth() / 8 * 5, getMeasuredHeight() / 3 * 2);
		path.lineTo(getMeasuredWidth() / 2, getMeasuredHeight());
		path.lineTo(getMeasuredWidth() / 4 * 3, getMeasuredHeight() / 3 * 2);
		canvas.drawPath(path, rectPaint);
		// Children are drawn last so they sit over the balloon.
		super.dispatchDraw(canvas);
	}
}
