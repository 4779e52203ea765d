/*
 * This map screen shows the application's POI list plus one selected marker at MyApplication's
 * current POI, and returns a selection to the caller. onCreate reads the list once and calls
 * GoToMyLocation, which centers the map at zoom 17 on getCurrPOI and builds the selected marker.
 * showPOIOnMap then adds all markers to a single MyOverlay. The "use it" view stores mSelectedPOI
 * as the application's current POI with RESULT_OK, or sets RESULT_CANCELED when none is set; the
 * back key always cancels. A search bar, toggled from the menu or the search key, geocodes typed
 * text on a background thread and moves the map.
 */
package com.mileren.hellotxt.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTPOI;
import com.mileren.hellotxt.overlay.MyOverlay;
import com.mileren.hellotxt.overlay.MyOverlayItem;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MyMapActivity extends MapActivity {

	private static final String TAG = "MyMapActivity";

	/**
	 * This is read from the application in onCreate. If it is null, only the selected marker is
	 * drawn.
	 */
	private List<HTPOI> mCurrentList = null;
	/**
	 * Starts null and is set by GoToMyLocation during onCreate. Its value at the time tvUse is
	 * pressed decides the result returned.
	 */
	private HTPOI mSelectedPOI;

	/**
	 * MapActivity requires this override; false reports that no route is displayed.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	private final View.OnClickListener mButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.tvUse:
				MyApplication mApp = (MyApplication) getApplication();
				// The result must be set before goHome finishes the activity, or the caller would
				// not receive it.
				if (mSelectedPOI == null) {
					setResult(RESULT_CANCELED);
				} else {
					mApp.setCurrPOI(mSelectedPOI); 
					setResult(RESULT_OK);
				}
				goHome();
				break;
			case R.id.btSearch_button:
				searchLocation();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymap);
		TextView useIt = (TextView) findViewById(R.id.tvUse); 
		useIt.setText(getString(R.string.use_it));
		useIt.setOnClickListener(mButtonListener);

		((Button) findViewById(R.id.btSearch_button))
				.setOnClickListener(mButtonListener);

		MapView myMapView = (MapView) findViewById(R.id.myMap);
		myMapView.setBuiltInZoomControls(true);
		myMapView.setClickable(true);
		// Reset here, then set again by GoToMyLocation. showPOIOnMap must come after that call,
		// since it adds a marker for mSelectedPOI.
		mSelectedPOI = null;

		// On a new instance the field is still null, so the list always comes from MyApplication
		// at creation.
		if (mCurrentList == null) {
			MyApplication mApp = (MyApplication) getApplication();
			mCurrentList = mApp.getListOfPOI();
		}

		GoToMyLocation();
		showPOIOnMap();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_map, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.menu_map_satellite:
			switchStateSat(); 
			handled = true;
			break;
		case R.id.menu_map_street:
			switchStateStreet(); 
			handled = true;
			break;
		case R.id.menu_map_search:
			openSearch();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	/**
	 * Each call flips satellite mode from its current state.
	 */
	private void switchStateSat() { 
		MapView mapView = (MapView) findViewById(R.id.myMap);
		mapView.setSatellite(!mapView.isSatellite());
	}

	/**
	 * Each call flips street view from its current state.
	 */
	private void switchStateStreet() { 
		MapView mapView = (MapView) findViewById(R.id.myMap);
		mapView.setStreetView(!mapView.isStreetView());
	}

	/**
	 * Toggles rlSearch between GONE and VISIBLE. INVISIBLE counts as not GONE, so from that state
	 * it becomes GONE.
	 */
	private void openSearch() { 
		if (((RelativeLayout) findViewById(R.id.rlSearch)).getVisibility() == View.GONE) 
			((RelativeLayout) findViewById(R.id.rlSearch)).setVisibility(View.VISIBLE); 
		else 
			((RelativeLayout) findViewById(R.id.rlSearch)).setVisibility(View.GONE); 
	}

	private void hideVirtualKeyboard() {
		EditText editText = (EditText) findViewById(R.id.etSearch_address);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void searchLocation() {
		EditText editText = (EditText) findViewById(R.id.etSearch_address);
		final String addressToSearch = editText.getText().toString(); 
		// Empty text does nothing. Only the first geocoder match is requested and used. The lookup
		// runs off the UI thread and its answer is shown on it. On an IOException the trace is
		// printed, the map stays where it is and the user is told.
		if (addressToSearch.length() > 0) {
			hideVirtualKeyboard();
			final Geocoder gc = new Geocoder(this, Locale.getDefault());
			new Thread(new Runnable() {
				public void run() {
					List<Address> found = null;
					try {
						found = gc.getFromLocationName(addressToSearch, 1);
					} catch (IOException e) {
						e.printStackTrace(); 
					}
					final List<Address> addresses = found;
					runOnUiThread(new Runnable() {
						public void run() {
							if (addresses == null) {
								Toast.makeText(MyMapActivity.this, getResources().getString(R.string.mex_error_generic_body), Toast.LENGTH_SHORT).show();
								return;
							}
							MapView mapview = (MapView) findViewById(R.id.myMap);
							MapController mc = mapview.getController();
							if (addresses.size() > 0) {
								// Degrees are converted to integer microdegrees by multiplying by
								// 1E6 and truncating. For example, 9.1737341 becomes 9173734.
								GeoPoint p = new GeoPoint(
										(int) (addresses.get(0).getLatitude() * 1E6), 
										(int) (addresses.get(0).getLongitude() * 1E6)); 
								mc.animateTo(p);
								mapview.invalidate();
								// openSearch toggles, so this hides the search bar after a
								// successful move when it is showing.
								openSearch(); 
							} else {
								Toast.makeText(MyMapActivity.this, getResources().getString(R.string.not_find_location), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
		}
	}

	private void goHome() {
		finish();
	}

	/**
	 * getCurrPOI must not return null. The marker takes the current point's description and
	 * coordinates, the title "UserZK", the default avatar and PT_SELECTED. The setters below
	 * repeat the values already passed to the constructor.
	 */
	private void GoToMyLocation() {

		MapView mapview = (MapView) findViewById(R.id.myMap);
		MapController mc = mapview.getController();
		MyApplication mApp = (MyApplication) getApplication();

		GeoPoint p = new GeoPoint((int) (mApp.getCurrPOI().getLatitude() * 1E6),
				(int) (mApp.getCurrPOI().getLongitude() * 1E6));

		mc.animateTo(p);
		// Zoom level 17 is applied after the animation toward the current point starts.
		mc.setZoom(17);

		Bitmap IconBar = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.default_avatar);

		HTPOI MyActPoi = new HTPOI("UserZK", mApp.getCurrPOI().getDesc(), IconBar,
				0.0, mApp.getCurrPOI().getLatitude(), mApp.getCurrPOI()
				.getLongitude(), MyApplication.PointerType.PT_SELECTED,
				MyApplication.GEOLOCATION_PROVIDER_USER);

		MyActPoi.setDistance(0.0);
		MyActPoi.setDesc(mApp.getCurrPOI().getDesc());
		MyActPoi.setLatitude(mApp.getCurrPOI().getLatitude());
		MyActPoi.setLongitude( mApp.getCurrPOI().getLongitude());
		MyActPoi.setTitle("UserZK");
		MyActPoi.setGraphPointer(MyApplication.PointerType.PT_SELECTED);
		
		setSelectedPOI(MyActPoi);

	}

	/**
	 * All list markers and the selected marker share one overlay, and the selected one is added
	 * last. Each call appends another overlay to the map, which is why it runs only once, from
	 * onCreate.
	 */
	private void showPOIOnMap() {

		MapView mapview = (MapView) findViewById(R.id.myMap);
		mapview.setBuiltInZoomControls(true);

		List<Overlay> mapOverlays = mapview.getOverlays();
		Drawable drawableSel = this.getResources().getDrawable(R.drawable.pin_icon_40_big);
		Drawable drawableNor = this.getResources().getDrawable(R.drawable.poi_icon_small);

		MyOverlay itemizedoverlay = new MyOverlay(drawableSel, drawableNor, this);

		if (mCurrentList != null) {
			for (HTPOI inPOI : mCurrentList) {
				MyOverlayItem overlayitem = new MyOverlayItem(inPOI);
				itemizedoverlay.addOverlay(overlayitem);
			}
		}

		final HTPOI actPoi = mSelectedPOI;
		
		MyOverlayItem overlayitem = new MyOverlayItem(actPoi);
		itemizedoverlay.addOverlay(overlayitem);

		mapOverlays.add(itemizedoverlay);

	}

	/**
	 * Back cancels and finishes, and search toggles the bar. Any other key returns false without
	 * calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			goHome();
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			openSearch();
			handled = true;
		}

		return handled;
	}

	/**
	 * This is public, so code outside this class can replace the point that tvUse returns.
	 */
	public void setSelectedPOI(HTPOI selectedPOI) {
		mSelectedPOI = selectedPOI;
	}

	public HTPOI getSelectedPOI() {
		return mSelectedPOI;
	}

}
