/*
 * Shows a map the user can pan, zoom, switch between satellite and street modes and search by
 * address, then hands a snapshot of it back as a bitmap. On creation it centers on the
 * application's current POI. When there is none, it registers a network-provider location listener
 * whose first fix, or failure, centers the map and unregisters the listener. Address search runs
 * the geocoder on a worker thread and moves the map on the UI thread. The use label stores the
 * map's drawing cache in the application and finishes with RESULT_OK, while back finishes with
 * RESULT_CANCELED.
 */
package com.mileren.hellotxt.activities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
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
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Needs a layout holding the map, the search panel, search field and button, and the use label;
 * every handler looks its views up again by id instead of keeping them in fields.
 */
public class MyMapActivityForBmp extends MapActivity {

    private static final String TAG = "MyMapActivityForBmp";
    
    /**
     * Tells the map framework that no route is drawn on this map.
     */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mymap);
        TextView tvUse = (TextView)findViewById(R.id.tvUse);
        tvUse.setOnClickListener(mButtonListener);
        Button btSearch = (Button)findViewById(R.id.btSearch_button);
        btSearch.setOnClickListener(mButtonListener);
        MapView mapView = (MapView) findViewById(R.id.myMap);
        // Built-in zoom controls and clickability let the user pan and zoom before the snapshot is
        // taken.
        mapView.setBuiltInZoomControls(true);
        mapView.setClickable(true);
        
        // The application object holds the shared POI; when it is set, no location listener is
        // registered here at all.
        MyApplication myApp = (MyApplication) this.getApplication();
        HTPOI currPOI = myApp.getCurrPOI();
        
        // Without a known position, ask the network provider for one
        if(currPOI == null)
            tryingToGetLocation();
        else
            goToMyLocation(currPOI);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_map, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rVal = false;
        
        // Each of the three map items returns true once handled; any other id is answered by the
        // superclass.
        switch(item.getItemId()) {
            case R.id.menu_map_satellite:
                switchStateSat();
                rVal = true;
                break;
            case R.id.menu_map_street:
                switchStateStreet();                
                rVal = true;
                break;
            case R.id.menu_map_search:
                openSearch();
                rVal = true;
                break;
            default:
                rVal = super.onOptionsItemSelected(item);
                break;
        }
        return rVal;
    }
    
    private void switchStateSat() {
        MapView mapView = (MapView) findViewById(R.id.myMap);
        // Change the Satellite view
        // Toggle 
        mapView.setSatellite(!mapView.isSatellite());
    }

    private void switchStateStreet() {
        MapView mapView = (MapView) findViewById(R.id.myMap);
        // Change the Street view
        // Toggle 
        mapView.setStreetView(!mapView.isStreetView());
        // Invalidate forces a redraw so the street layer change shows at once.
        mapView.invalidate();
    }

    private void openSearch() {
        // Gone becomes visible, and any other state becomes gone; both the search key and a
        // successful search go through this toggle.
        if(((RelativeLayout)findViewById(R.id.rlSearch)).getVisibility() == View.GONE)
            ((RelativeLayout)findViewById(R.id.rlSearch)).setVisibility(View.VISIBLE);
        else
            ((RelativeLayout)findViewById(R.id.rlSearch)).setVisibility(View.GONE);
    }

    private void saveMap() {
        MyApplication myApp = (MyApplication) this.getApplication();
        
        // The previous bitmap is cleaned before the new one is stored.
        myApp.cleanDoodleBitmap();
        
        // Save thumbnail for later use
        MapView mapView = (MapView) findViewById(R.id.myMap);
        // The drawing cache must be enabled before getDrawingCache can return the rendered map;
        // the bitmap handed to the application is that cache, requested with autoScale set to
        // true.
        mapView.setDrawingCacheEnabled(true);
        myApp.setDoodleBitmap(mapView.getDrawingCache(true));
        
    }
    
    // Hide the on screen keyboard
    private void hideVirtualKeyboard() {
        EditText etSearch = (EditText)findViewById(R.id.etSearch_address);
        // The keyboard is closed through the search field's window token, so the field must be in
        // the current layout.
        InputMethodManager inputManager = 
            (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hide the keyboard
        inputManager.hideSoftInputFromWindow(etSearch.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    private void searchLocation() {
        EditText etSearch = (EditText)findViewById(R.id.etSearch_address);
        final String toSearch = etSearch.getText().toString();
        
        // An empty field does nothing: the keyboard stays, no lookup starts and no message
        // appears.
        if(!toSearch.equals("")) {
            // Get the virtual keyboard off
            hideVirtualKeyboard(); 
            // Start geo-localization, off the UI thread; the answer is shown on it
            final Geocoder geoCoder = new Geocoder(this, Locale.getDefault());
            new Thread(new Runnable() {
                public void run() {
                    // Only the first match is requested. On an IOException the trace is printed,
                    // the map stays where it is and the user is told.
                    List<Address> found = null;
                    try {
                        found = geoCoder.getFromLocationName(toSearch, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The result is copied to a final local so the inner UI runnable can read it.
                    final List<Address> addresses = found;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Null here means only that the lookup threw; an empty list means the
                            // lookup worked but matched nothing.
                            if (addresses == null) {
                                Toast.makeText(MyMapActivityForBmp.this, getResources().getString(R.string.mex_error_generic_body), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            MapView mapView = (MapView) findViewById(R.id.myMap);
                            MapController mc = mapView.getController();
                            if (addresses.size() > 0) {
                                // GeoPoint takes integer microdegrees, so a latitude of 12.5
                                // becomes 12500000; the cast drops anything past six decimals.
                                GeoPoint p = new GeoPoint((int)(addresses.get(0).getLatitude() * 1E6), 
                                        (int) (addresses.get(0).getLongitude() * 1E6)); 
                                
                                // Only the center moves; the current zoom level is kept.
                                mc.animateTo(p); 
                                mapView.invalidate();
                                
                                // Close the search panel
                                openSearch();
                            } else {
                                Toast.makeText(MyMapActivityForBmp.this, getResources().getString(R.string.not_find_location), Toast.LENGTH_SHORT).show();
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
    
    private final View.OnClickListener mButtonListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Dispatches on the clicked view's id; an id with no case does nothing.
            int id = v.getId();
            
            switch(id) {
                case R.id.tvUse:
                    // Save the map as doodle
                    saveMap();
                    // The result code is set before finishing so the caller sees RESULT_OK along
                    // with the bitmap stored in the application.
                    setResult(RESULT_OK);
                    goHome();
                    break;
                case R.id.imgHome:
                    setResult(RESULT_CANCELED);
                    goHome();
                    break;
                case R.id.btSearch_button:
                    searchLocation();
                    break;
            }
        }
    };
    
    @Override
    public void onStop() {
        super.onStop();
        // Stopping drops the location listener so no fixes arrive while the activity is hidden;
        // nothing in this class registers it again on restart.
        removeLocationListener();
    }
    
    // Location Listener to know the current location (wifi)
    private final LocationListener mWifiLocationListener = new LocationListener() {
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
            // A disabled network provider is treated like an unknown position.
            goToMyLocation(null);
        }

        public void onLocationChanged(Location location) {
            // Called when a new location is found by the network location
            // provider.
            if (location != null) {
                // Each fix becomes a new POI tagged with the wifi provider constant; it is not
                // stored in the application.
                HTPOI currPOI = new HTPOI("POI for map", 
                        location.getLatitude(), location.getLongitude(), 
                        MyApplication.GEOLOCATION_PROVIDER_WIFI);
                // Center to the current position
                goToMyLocation(currPOI);
            } else {
                goToMyLocation(null);
            }
        }
    };
    
    private void removeLocationListener() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        LocationProvider wifiProvider = lm
                .getProvider(LocationManager.NETWORK_PROVIDER);

        // Removal is skipped when the device has no network provider, the same provider that
        // updates are requested from.
        if (wifiProvider != null)
            lm.removeUpdates(mWifiLocationListener);
    }
    
    private void goToMyLocation(HTPOI currPOI) {
        // Removing the listener first makes the first fix, or failure, the only one that moves the
        // map.
        removeLocationListener();
        
        MapView mapView = (MapView) findViewById(R.id.myMap);
        MapController mc = mapView.getController();
        // Known positions are shown at zoom 17, and the fallback point at 0,0 is shown at zoom 0,
        // the widest view.
        int zoom = 17;
        
        if(currPOI == null) {
            Toast.makeText(
                getApplicationContext(),
                this.getString(R.string.mex_location_position_unknown),
                Toast.LENGTH_SHORT).show();
            // Get the default position
            String defDescription = this.getString(R.string.location_default_position_description);
            currPOI = new HTPOI(defDescription, 0.0, 0.0, MyApplication.GEOLOCATION_PROVIDER_USER);
            zoom = 0;
        }
        
        // Degrees are scaled to microdegrees for GeoPoint; for example -33.25 becomes -33250000,
        // the cast truncating toward zero.
        int latitude = (int)(currPOI.getLatitude() * 1e6);
        int longitude = (int)(currPOI.getLongitude() * 1e6);
        GeoPoint p = new GeoPoint(latitude, longitude); 
        Log.v(TAG, "Centering @ " + currPOI.getLatitude() + "\ufffd & " + 
                currPOI.getLongitude() + "\ufffd");
        
        mc.animateTo(p); 
        mc.setZoom(zoom);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search and back keys report true, marking the key as consumed; other keys take the
        // superclass answer.
        boolean needToPropagate = true;
        
        switch(keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                needToPropagate = true;
                openSearch();
                break;
            case KeyEvent.KEYCODE_BACK:
                needToPropagate = true;
                // Back finishes with RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                goHome();
                break;
            default:
                needToPropagate = super.onKeyDown(keyCode, event);
        }
        
        return needToPropagate;
    }
    
    private void tryingToGetLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Updates are asked for at most every 1000 ms with no minimum distance; goToMyLocation
        // removes the listener on the first callback that moves the map.
        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0.0f,
                mWifiLocationListener);

    }
}
