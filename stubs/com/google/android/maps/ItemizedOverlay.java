/*
 * Stand-in for the Maps v1 add-on library (com.google.android.maps): an overlay of items, each
 * drawn with the default marker; a tap on a marker calls onTap(index).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable mDefaultMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
		if (mDefaultMarker.getBounds().isEmpty()) {
			boundCenterBottom(mDefaultMarker);
		}
	}

	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Nothing is drawn on the shadow pass in this stub, unlike the Maps library, which paints
		// a shadow under each marker then.
		if (shadow) {
			return;
		}
		Point p = new Point();
		for (Item item : mItems) {
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			mDefaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint tapped, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(tapped, null);
		Point p = new Point();
		Rect bounds = mDefaultMarker.getBounds();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(mItems.get(i).getPoint(), p);
			if (bounds.contains(tap.x - p.x, tap.y - p.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
