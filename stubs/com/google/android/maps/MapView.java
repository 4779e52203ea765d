/*
 * Stand-in for the Maps v1 add-on library (com.google.android.maps). Not a renderer: a plain map
 * that paints a background (one colour for streets, another for satellite), then its overlays,
 * projects positions to pixels and back, and hands touches and taps to its overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private static final int STREET_COLOR = 0xFFE8E4D8;
	private static final int SATELLITE_COLOR = 0xFF35543A;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new Projection(this);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 1;
	private boolean mSatellite = false;
	private boolean mStreetView = false;
	private float mDownX;
	private float mDownY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	void setCenter(GeoPoint center) {
		mCenter = center;
		invalidate();
	}

	public int getZoomLevel() {
		return mZoom;
	}

	int setZoom(int zoom) {
		mZoom = Math.max(0, Math.min(21, zoom));
		invalidate();
		return mZoom;
	}

	/**
	 * This does nothing in this stub, unlike the Maps library, which shows zoom buttons on the
	 * map.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public boolean isSatellite() {
		return mSatellite;
	}

	public void setSatellite(boolean on) {
		mSatellite = on;
		invalidate();
	}

	public boolean isStreetView() {
		return mStreetView;
	}

	/**
	 * This only stores the flag and repaints; the painted map ignores it, unlike the Maps library,
	 * which shows street view coverage.
	 */
	public void setStreetView(boolean on) {
		mStreetView = on;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mSatellite ? SATELLITE_COLOR : STREET_COLOR);
		long when = getDrawingTime();
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, false, when);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			if (mOverlays.get(i).onTouchEvent(e, this)) {
				return true;
			}
		}
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = e.getX();
			mDownY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(e.getX() - mDownX) <= slop && Math.abs(e.getY() - mDownY) <= slop) {
				GeoPoint p = mProjection.fromPixels((int) e.getX(), (int) e.getY());
				for (int i = mOverlays.size() - 1; i >= 0; i--) {
					if (mOverlays.get(i).onTap(p, this)) {
						invalidate();
						break;
					}
				}
			}
		}
		return isClickable();
	}
}
