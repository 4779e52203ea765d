/*
 * Wraps an HTPOI as a map OverlayItem, converting its degree coordinates to a microdegree
 * GeoPoint. It keeps a mutable pointer state, copied from the POI, that MyOverlay changes and
 * reads to choose the marker.
 */
package com.mileren.hellotxt.overlay;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.content.HTPOI;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class MyOverlayItem extends OverlayItem {

	 HTPOI mPoi;
	private MyApplication.PointerType mgraphPointer;

	public MyOverlayItem(HTPOI poi) {
		// Degrees times 1e6 are cast to int, so 45.5 becomes 45500000.
		super(new GeoPoint((int)(poi.getLatitude()*1e6),(int)( poi.getLongitude()*1e6)),
				poi.getTitle(), poi.getDesc());
		this.mgraphPointer = poi.getGraphPointer();
		mPoi=poi;
	}
	
	public HTPOI GetPoi() {
		return mPoi;
	}
	
	public void setGraphPointer(MyApplication.PointerType graphPointer) {
		this.mgraphPointer = graphPointer;
	}
	
	public MyApplication.PointerType getmGraphPointer() {
		return mgraphPointer;
	}

}
