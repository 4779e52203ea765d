/*
 * Stand-in for the Maps v1 add-on library (com.google.android.maps): Web Mercator between the
 * map's positions and its view's pixels, 256 pixels of world at zoom 0.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Maps pixels and positions around the MapView's center; in Maps v1 Projection is an interface
 * that also has metersToEquatorPixels, which this stub class lacks.
 */
public class Projection {

	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, mMapView.getZoomLevel());
	}

	private double worldX(double longitude) {
		return (longitude + 180.0) / 360.0 * worldSize();
	}

	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint c = mMapView.getMapCenter();
		out.x = (int) Math.round(worldX(in.getLongitudeE6() / 1e6) - worldX(c.getLongitudeE6() / 1e6) + mMapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in.getLatitudeE6() / 1e6) - worldY(c.getLatitudeE6() / 1e6) + mMapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mMapView.getMapCenter();
		double wx = worldX(c.getLongitudeE6() / 1e6) + x - mMapView.getWidth() / 2.0;
		double wy = worldY(c.getLatitudeE6() / 1e6) + y - mMapView.getHeight() / 2.0;
		double longitude = wx / worldSize() * 360.0 - 180.0;
		double n = Math.PI - 2 * Math.PI * wy / worldSize();
		double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
	}
}
