/*
 * Keeps a list of map markers for a Google Maps itemized overlay and draws each one with the
 * selected or the normal bitmap, according to the item's pointer state. Tapping a marker makes it
 * the selected one and passes its POI to the map activity. A press that the GestureDetector
 * recognizes as a long press reverse-geocodes the pressed point and adds a user point, first
 * removing any earlier one. draw stores the MapView that onLongPress later uses for projection,
 * and addOverlay calls populate so the base class sees each new item.
 */
package com.mileren.hellotxt.overlay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.activities.MyMapActivity;
import com.mileren.hellotxt.content.HTPOI;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MyOverlay extends ItemizedOverlay<MyOverlayItem> implements
		GestureDetector.OnGestureListener {
	/**
	 * Created only by the three-argument constructor, with this overlay as its listener;
	 * onTouchEvent feeds it events.
	 */
	private GestureDetector gestureDetector;
	private static final String TAG = "MyOverlay";
	/**
	 * createItem and size both read this list, so the base class's item indexes match its order.
	 */
	private ArrayList<MyOverlayItem> mOverlays = new ArrayList<MyOverlayItem>();
	private Drawable mMarkerSel;
	private Drawable mMarkerNor;
	/**
	 * Cast to MyMapActivity in onTap and onLongPress, and also used as the Context for the
	 * Geocoder and the Toast.
	 */
	private Activity mActivity;
	/**
	 * Set on every draw call; onLongPress needs it to turn touch pixels into a GeoPoint.
	 */
	private MapView mMapView;
	/**
	 * Event times of the most recent down and up, compared in onTouchEvent.
	 */
	private long startTime;
	private long endTime;

	public MyOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));

	}

	public MyOverlay(Drawable markerSel, Drawable markerNor,
			Activity mapActivity) {

		super(markerNor);
		this.mActivity = mapActivity;
		this.mMarkerSel = markerSel;
		this.mMarkerNor = markerNor;
		// Long press stays enabled so the detector can call onLongPress.
		gestureDetector = new GestureDetector(this);
		gestureDetector.setIsLongpressEnabled(true);

	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
			long when) {
		// The base overlay draws first, and the bitmaps below are drawn over it.
		super.draw(canvas, mapView, shadow);
		// Both markers must be BitmapDrawables for these casts.
		Bitmap bmpMarkerSel = ((BitmapDrawable) mMarkerSel).getBitmap();
		Bitmap bmpMarkerNor = ((BitmapDrawable) mMarkerNor).getBitmap();
		mMapView = mapView;
		for (MyOverlayItem myOverlayItem : mOverlays) {
			Point screenPts = new Point();
			GeoPoint gPoint = myOverlayItem.getPoint();
			mapView.getProjection().toPixels(gPoint, screenPts);
			
			// Each bitmap is offset so its bottom centre sits on the point: a 20x30 bitmap at
			// pixel (100,200) is drawn at (90,170). Items in any other pointer state are not drawn
			// by this loop.
			if(myOverlayItem.getmGraphPointer()==MyApplication.PointerType.PT_SELECTED)
			canvas.drawBitmap(bmpMarkerSel, screenPts.x - bmpMarkerSel.getWidth()/ 2,
					screenPts.y - bmpMarkerSel.getHeight(), null);
			else if(myOverlayItem.getmGraphPointer()==MyApplication.PointerType.PT_NORMAL)
			canvas.drawBitmap(bmpMarkerNor, screenPts.x - bmpMarkerNor.getWidth()/ 2,
					screenPts.y - bmpMarkerNor.getHeight(), null);
		}
		return true;
	}

	@Override
	protected MyOverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	public void addOverlay(MyOverlayItem overlay) {
		mOverlays.add(overlay);
		// populate makes the base class rebuild its items through size and createItem; without it,
		// the new marker would not be known to the base class.
		populate();
	}

	@Override
	protected boolean onTap(int index) {
		MyOverlayItem item = mOverlays.get(index);
		
		((MyMapActivity) mActivity)
				.setSelectedPOI(item.GetPoi());
		// Every item is reset to normal before the tapped one is marked, so the tapped item ends
		// up selected and all others normal; returning true consumes the tap.
		for (MyOverlayItem poi : mOverlays) {
			poi.setGraphPointer(MyApplication.PointerType.PT_NORMAL);
		}
		item.setGraphPointer(MyApplication.PointerType.PT_SELECTED);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		if(e.getAction()==MotionEvent.ACTION_DOWN){
			startTime=e.getEventTime();
		}
		else if(e.getAction()==MotionEvent.ACTION_UP){
			endTime=e.getEventTime();
		}
		
		// a press held longer than a second is consumed here
		if(endTime-startTime>1000)
			return true;
		
		return gestureDetector.onTouchEvent(e);
	}

	/**
	 * The gesture callbacks other than onLongPress only log and return false.
	 */
	public boolean onDown(MotionEvent e) {
		Log.e(TAG, "onDown");
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.e(TAG, "onFling");
		return false;
	}

	public void onLongPress(MotionEvent e) {
		Log.e(TAG, "onLongPress");
		String poiTitle = "UserZK";
		String poiDesc = "";
		// GestureDetector passes the press's initial down event to onLongPress, so this branch
		// runs for a detected long press.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			GeoPoint p = mMapView.getProjection().fromPixels((int) e.getX(),
					(int) e.getY());
			Geocoder geoCoder = new Geocoder(mActivity, Locale.getDefault());
			try {
				Log.e(TAG, "Geocode ");
				// E6 values are divided by 1e6 to give degrees (45500000 becomes 45.5), and at
				// most one result is requested.
				List<Address> addresses = geoCoder.getFromLocation(p.getLatitudeE6()/1e6, 
						p.getLongitudeE6()/1e6, 1);

				String add = "";
				if(addresses.size()>0){
					// Joins every address line of the first result, each followed by a newline.
					for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++)
					add += addresses.get(0).getAddressLine(i) + "\n";

				}
				
				poiDesc=add;

				// fall back to the coordinates when no address was found
				if(poiDesc=="")
				poiDesc = String.valueOf(p.getLatitudeE6()/1e6) + ";" + String.valueOf(p.getLongitudeE6()/1e6);

			} catch (IOException e1) {

				// If the lookup throws, poiDesc stays empty and the user point is still added.
				e1.printStackTrace();
			}

			// drop the previous user point and deselect the others
			Iterator<MyOverlayItem> iterator = mOverlays.iterator();
			while (iterator.hasNext()) {
				MyOverlayItem poi = iterator.next();
				 // Items that pass the title check are removed through the iterator itself,
				 // because removing from mOverlays inside the loop would break the iteration;
				 // continue skips resetting them.
				 if(poi.getTitle()==poiTitle){
					 iterator.remove();
				 	continue;
				 }
				poi.setGraphPointer(MyApplication.PointerType.PT_NORMAL);
			}
			
			
			Toast.makeText(mActivity, poiDesc, Toast.LENGTH_SHORT).show();
			
			// The new point is marked PT_SELECTED, so draw shows it with the selected bitmap, and
			// addOverlay then repopulates the overlay.
			HTPOI userPoi = new HTPOI(poiTitle,poiDesc,
		    BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.blinko_big),0.0,p.getLatitudeE6()/1e6,p.getLongitudeE6()/1e6,MyApplication.PointerType.PT_SELECTED,MyApplication.GEOLOCATION_PROVIDER_USER);
			addOverlay(new MyOverlayItem(userPoi));
			((MyMapActivity) mActivity).setSelectedPOI(userPoi);

		}
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.e(TAG, "onScroll");
		return false;
	}

	public void onShowPress(MotionEvent e) {
		Log.e(TAG, "onShowPress");

	}

	public boolean onSingleTapUp(MotionEvent e) {
		Log.e(TAG, "onSingleTapUp");
		return false;
	}
}
