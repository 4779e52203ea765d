/*
 * Mutable pair of float x and y values; the setters change a point in place, so every holder of
 * the same instance sees the change.
 */
package com.mileren.hellotxt.content;

/**
 * A point on the drawing panel.
 */
public class HTCoordinate {

	private float mX;
	private float mY;

	public HTCoordinate(float x, float y) {
		mX = x;
		mY = y;
	}

	public float getX() {
		return mX;
	}
	public void setX(float x) {
		mX = x;
	}

	public float getY() {
		return mY;
	}
	public void setY(float y) {
		mY = y;
	}
}
