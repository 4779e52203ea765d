/*
 * Runs the screen for writing and sending a post: text with a character limit, an optional picture
 * from camera, gallery or doodle, and an optional location found through the network or GPS
 * provider. Draft text, picture bitmap, target networks and current HTPOI are kept in
 * MyApplication, so other screens and later visits see them, while flags and per-provider search
 * states go through the instance-state bundle. Each provider moves through SHARE_OFF,
 * SHARE_LOADING and SHARE_DONE; its listener reverse-geocodes a fix into an HTPOI, and
 * onGoodLocation decides whether it replaces the application's POI. sendPost reads those shared
 * values and calls RemoteApiManager. A long press, or a shake once enableShakingListener has run,
 * offers to fetch a funny text into the post.
 */
package com.mileren.hellotxt.activities;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mileren.hellotxt.ContextMenuDialog;
import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.adapter.NetworksIconAdapter;
import com.mileren.hellotxt.content.HTApplicationNetwork;
import com.mileren.hellotxt.content.HTNetworkHelper;
import com.mileren.hellotxt.content.HTPOI;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.LocalManager;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.RemoteApiManager;
import com.mileren.hellotxt.res.ImageUtils;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The picture, location and search state set here is read back by sendPost from the application
 * object, not from these views.
 */
public class PostActivity extends BaseActivity {

	/**
	 * Item ids for the options menu built in onPrepareOptionsMenu and dispatched in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_ACTION_SELECT_NETWORKS = 101;
	private static final int MENU_ACTION_PICTURE = 102;
	private static final int MENU_ACTION_LOCATION = 103;
	private static final int MENU_ACTION_CLEAR_TEXT = 104;
	private static final int MENU_ACTION_CLEAR_ALL = 105;

	/**
	 * Bundle keys. onSaveInstanceState writes them, and both setupActivity and
	 * onRestoreInstanceState read them back with casts, so a key's value type must match in all
	 * three places.
	 */
	private static final String ID_POST_TEXT = "ID_POST_TEXT";
	private static final String ID_PICTURE_PRESENT = "ID_PICTURE_PRESENT";
	private static final String ID_GEOLOCATION_OPENED = "GEOLOCATION_OPENED";
	private static final String ID_GEOLOCATION_LATITUDE = "GEOLOCATION_LATITUDE";
	private static final String ID_GEOLOCATION_LONGITUDE = "GEOLOCATION_LONGITUDE";
	private static final String ID_POST_CHANGED = "POST_CHANGED";
	private static final String ID_WIFI_SHARE_MOMENT = "ID_WIFI_SHARE_MOMENT";
	private static final String ID_WIFI_POSITION_TEXT = "ID_WIFI_POSITION_TEXT";
	private static final String ID_GPS_SHARE_MOMENT = "ID_GPS_SHARE_MOMENT";
	private static final String ID_LOCATION_SHARED = "ID_LOCATION_SHARED";
	private static final String ID_GPS_POSITION_TEXT = "ID_GPS_POSITION_TEXT";
	private ImageButton imgCameraPresent;
	private ImageButton imgCameraAbsent;
	private ImageButton imgGeolocationPresent;
	private ImageButton imgGeolocationAbsent;
	private ImageView imgPicture;
	private ToggleButton btSharingToggle;
	private ToggleButton btWifiToggle;
	private ToggleButton btGPSToggle;
	private TextView tvWifiPosition;
	private TextView tvGPSPosition;
	private ProgressBar pbGPSLocation;
	private ProgressBar pbWifiLocation;
	private TextView tvCharsCount;
	private List<HTApplicationNetwork> mPostableNetworks;
	private NetworksIconAdapter mNetIconAdapter;
	private GridView mGridview;
	private RelativeLayout rlLocation;
	private RelativeLayout rlSharingWay;
	private EditText etPost;
	private RelativeLayout rlCurrentPosition;
	private RelativeLayout rlLocationActionShowOnMap;
	/**
	 * True once the user has touched or filled the post text; sendPost refuses to send while it is
	 * false.
	 */
	private boolean postChanged = false;
	private boolean geolocationOpened = false;
	/**
	 * Tracks whether a picture is attached; it picks the camera icon shown and the menu label
	 * "add" or "remove" picture.
	 */
	private boolean mImgPresent;
	/**
	 * Comes from the user's saved "position shared" setting on a fresh start, and opens the
	 * location panel with a network search at once.
	 */
	private boolean mLocationShared = false;
	/**
	 * Last fix from either location listener; it is reset to 0.0 and kept in the bundle, but
	 * sendPost takes its coordinates from the application's HTPOI.
	 */
	private double longitude;
	private double latitude;
	/**
	 * Post length limit read from R.integer.max_post_chars in setupActivity.
	 */
	private int mMaxCharsCount = 0;
	/**
	 * Characters still allowed, recomputed on every text change; it starts at Integer.MAX_VALUE
	 * until the first change.
	 */
	private int mCurrCharsCount = Integer.MAX_VALUE;
	/**
	 * Position built by the last location callback or picked on the map; onGoodLocation copies it
	 * to the application only when allowed.
	 */
	private HTPOI mCurrPOI = null;
	private Location currLocation;

	/**
	 * Same remaining-count value as mCurrCharsCount, but only updated while it is positive, and it
	 * is the one shown in tvCharsCount.
	 */
	private int currCharsCount = 0;

	/**
	 * Search state of the network and GPS providers, each one of SHARE_OFF, SHARE_LOADING or
	 * SHARE_DONE.
	 */
	private int mWifiShareMoment;
	private int mGPSShareMoment;
	/**
	 * Text shown under each provider's row; kept in fields so it can be written to the bundle and
	 * shown again after recreation.
	 */
	private String mWifiPositionText;
	private String mGPSPositionText;

	/** worry about only times with a difference of 100ms */
	private static int SHAKING_INTERVAL =100;

	/**
	 * Time of the last accelerometer sample that was evaluated; samples arriving sooner than
	 * SHAKING_INTERVAL after it are ignored.
	 */
	private long mLastUpdateTime;
	private float mLastXValue=0;
	private float mLastYValue=0;
	private float mLastZValue=0;
	
	/**
	 * Per-provider search states: not searching, waiting for a fix, and fix received.
	 */
	private static final int SHARE_OFF = 201;
	private static final int SHARE_LOADING = 202;
	private static final int SHARE_DONE = 203;
	
	/**
	 * Readable name of a share state for log lines; any int other than the three states gives
	 * "SHARE is UNKNOWN".
	 */
	public static final String shareMomentToString(int state) {
		String status;
		switch (state) {
		case SHARE_OFF:
			status = "SHARE_OFF";
			break;
		case SHARE_LOADING:
			status = "SHARE_LOADING";
			break;
		case SHARE_DONE:
			status = "SHARE_DONE";
			break;
		default:
			status = "SHARE is UNKNOWN";
		}
		return status;		
	}

	/**
	 * Only assigned by enableShakingListener, and only used by disableShakingListener when
	 * mShakerEnabled is set.
	 */
	private SensorManager mSensorManager;

	/**
	 * True only while mShakingListener is registered; it also gates the funny prompt inside the
	 * sensor callback.
	 */
	private boolean mShakerEnabled=false;
	
	/**
	 * Threshold for the squared acceleration magnitude; 40 is replaced by R.integer.shaking_level
	 * each time enableShakingListener registers.
	 */
	private float mShakingLevel=40;
	
	private static final String TAG = "PostActivity";

	
	/**
	 * The layout must be set before setupActivity, since setupActivity looks up every view by id.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post);
		setupActivity(savedInstanceState);
	}// onCreate

	
	/**
	 * Fills the state fields either fresh or from the bundle, then binds the views. The location
	 * views are set up before the text views because setupLocationView may already start a network
	 * search.
	 */
	private void setupActivity(Bundle savedInstanceState) {
		MyApplication myApp = ((MyApplication) getApplication());
		
		mMaxCharsCount = getResources().getInteger(R.integer.max_post_chars);

		// A fresh start reads the user's saved settings; a recreated activity takes everything
		// from the bundle instead.
		if (savedInstanceState == null) {
			postChanged = false;
			
			// LocalManager is initialised with the current user's key here, before its settings
			// are read.
			LocalManager lm = LocalManager.getHandle();
			lm.init( myApp.getCurrentUser().getUserKey(), this);
			mLocationShared = lm.isPositionShared();
			
			// With sharing on by default, the panel opens and the network search is marked as
			// loading; setupLocationView then registers the network listener.
			if(mLocationShared){
				geolocationOpened = true;
				mWifiShareMoment = SHARE_LOADING;
				mGPSShareMoment = SHARE_OFF;
			}
			else{
				// With sharing off, any position left in the application from an earlier post is
				// dropped so it cannot be sent.
				geolocationOpened = false;
				mWifiShareMoment = SHARE_OFF;
				mGPSShareMoment = SHARE_OFF;
				myApp.setCurrPOI(null);
			}
			longitude = 0.0;
			latitude = 0.0;
			mImgPresent = false;
		} else {
			// Each value is cast from Bundle.get, so every key written in onSaveInstanceState must
			// still be written there.
			postChanged = (Boolean) savedInstanceState.get(ID_POST_CHANGED);
			geolocationOpened = (Boolean) savedInstanceState.get(ID_GEOLOCATION_OPENED);
			latitude = (Double) savedInstanceState.get(ID_GEOLOCATION_LATITUDE);
			longitude = (Double) savedInstanceState.get(ID_GEOLOCATION_LONGITUDE);
			mImgPresent = (Boolean) savedInstanceState.get(ID_PICTURE_PRESENT);
			mWifiShareMoment = (Integer) savedInstanceState.get(ID_WIFI_SHARE_MOMENT);
			mGPSShareMoment = (Integer) savedInstanceState.get(ID_GPS_SHARE_MOMENT);
			mWifiPositionText = (String) savedInstanceState.get(ID_WIFI_POSITION_TEXT);
			mGPSPositionText = (String) savedInstanceState.get(ID_GPS_POSITION_TEXT);
			// Also read again near the end of setup and in onResume, so a list changed on the
			// networks screen is picked up.
			mPostableNetworks = myApp.getNetworksListToBePosted();
			mLocationShared = (Boolean) savedInstanceState.get(ID_LOCATION_SHARED);
		}

		TextView tvTemp = (TextView) findViewById(R.id.tvPost);
		tvTemp.setOnClickListener(mButtonListener);

		ImageView imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setOnClickListener(mButtonListener);

		tvWifiPosition = (TextView) findViewById(R.id.tvWifiPosition);
		tvGPSPosition = (TextView) findViewById(R.id.tvGPSPosition);
		tvCharsCount = (TextView) findViewById(R.id.tvCharsCount);
		imgPicture = (ImageView) findViewById(R.id.imgPicture);
		pbGPSLocation = (ProgressBar) findViewById(R.id.pbGPSLocation);
		pbWifiLocation = (ProgressBar) findViewById(R.id.pbWifiLocation);
		rlLocation = (RelativeLayout) findViewById(R.id.rlLocation);
		rlSharingWay = (RelativeLayout) findViewById(R.id.rlSharingWay);
		rlCurrentPosition = (RelativeLayout) findViewById(R.id.rlCurrentPosition);
		rlLocationActionShowOnMap = (RelativeLayout) findViewById(R.id.rlLocationActionShowOnMap);
		btSharingToggle = (ToggleButton) findViewById(R.id.btSharingToggle);
		btWifiToggle = (ToggleButton) findViewById(R.id.btWifi);
		btGPSToggle = (ToggleButton) findViewById(R.id.btGPS);
		imgGeolocationPresent = (ImageButton) findViewById(R.id.imgGeolocationPresent);
		imgGeolocationAbsent = (ImageButton) findViewById(R.id.imgGeolocationAbsent);
		imgCameraAbsent = (ImageButton) findViewById(R.id.imgImageAbsent);
		imgCameraPresent = (ImageButton) findViewById(R.id.imgImagePresent);
		etPost = (EditText) findViewById(R.id.etPost);

		// Both geolocation icons are wired here; showLocationFields makes only one of them visible
		// at a time.
		imgGeolocationPresent.setOnClickListener(mButtonListener);
		imgGeolocationAbsent.setOnClickListener(mButtonListener);
		rlLocationActionShowOnMap.setOnClickListener(mButtonListener);
		setupLocationView();

		imgCameraAbsent.setOnClickListener(mButtonListener);
		imgCameraPresent.setOnClickListener(mButtonListener);
		// Exactly one of the two camera icons is shown, depending on whether a picture is
		// attached.
		if (mImgPresent) {
			imgCameraAbsent.setVisibility(View.INVISIBLE);
			imgCameraPresent.setVisibility(View.VISIBLE);
		} else {
			imgCameraAbsent.setVisibility(View.VISIBLE);
			imgCameraPresent.setVisibility(View.INVISIBLE);
		}

		ImageButton button = (ImageButton) findViewById(R.id.imgHandwriting);
		button.setOnClickListener(mButtonListener);

		// Must run after etPost is looked up above, since it attaches listeners to that field.
		setupEditPostView();

		// A default drawable is shown here; onResume then replaces it with the attached bitmap or
		// calls removeImage.
		imgPicture.setVisibility(View.VISIBLE);
		imgPicture.setImageResource(R.drawable.bebo_small);
		
		mPostableNetworks = myApp.getNetworksListToBePosted();

	}

	/**
	 * Attaches the click, text, focus and long-click behaviour of the post field, then restores
	 * any draft text held by the application.
	 */
	private void setupEditPostView() {

		MyApplication myApp = ((MyApplication) getApplication());

		// The first tap on an untouched post empties the field and marks the post as changed. The
		// rlPost background is forced into the focused state to match.
		etPost.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlPost);
				rl.getBackground().setState(new int[] { android.R.attr.state_focused, android.R.attr.state_window_focused, android.R.attr.state_enabled });
				if (!postChanged) {
					postChanged = true;
					etPost.setText("");
				}
			}
		});

		// Enforces the character limit and keeps the remaining-count label up to date while the
		// user types.
		etPost.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				Log.v("PostActivity", "afterTextChanged()");
				postChanged = true;

				Log.v("PostActivity", "Editable: [" + s.toString() + "]");

				if (postChanged) {
					// Worked example with a limit of 140: 25 typed characters give 115, which is
					// shown. At 142 characters the else branch deletes positions 140 to 142,
					// leaving 140.
					mCurrCharsCount = mMaxCharsCount - etPost.getText().length();
					if (mCurrCharsCount > 0) {

						currCharsCount = mMaxCharsCount - etPost.getText().length();
						String text = String.valueOf(currCharsCount);
						tvCharsCount.setText(text);
					} else {

						// Changing the Editable inside afterTextChanged makes Android call this
						// watcher again, with the shorter text.
						s.delete(mMaxCharsCount, s.length());
						Log.e("PostActivity", "Editable cleaned: [" + s + "]");
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.v("PostActivity", "beforeTextChanged()");
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.v("PostActivity", "onTextChanged()");
			}
		});

		// Losing focus hides the keyboard and shows the plain background; gaining focus shows the
		// focused one.
		etPost.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				Log.e("PostActivity", "etPost.onFocusChange(" + hasFocus + ")");

				if (hasFocus == false) {
					hideVirtualKeyboard(etPost);
				}

				if (hasFocus) {
					RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlPost);
					rl.getBackground().setState(new int[] { android.R.attr.state_focused, android.R.attr.state_window_focused, android.R.attr.state_enabled });
				} else {
					RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlPost);
					rl.getBackground().setState(new int[] { android.R.attr.state_enabled });
				}
			}
		});

		// Returning true consumes the long press, so the field's own long-press action does not
		// also run.
		etPost.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				wouldYouLikeAFunny();
				return true;
			}
		});

		// A draft saved by goHome comes back here; setting it also runs the text watcher, which
		// refreshes the counter.
		String currMex = myApp.getCurrPost();
		if (!"".equals(currMex)) {
			postChanged = true;
			etPost.setText(currMex);
		}
		// The grid is only stored here; updateNetworksList in onResume gives it an adapter.
		mGridview = (GridView) findViewById(R.id.gridview);
	}
	
	
	
	/**
	 * Shared by the long press on the post field and by the shake detector. It shows the
	 * confirmation dialog with mFunny as its click listener.
	 */
	private void wouldYouLikeAFunny() {
		
		showConfirmFunnyDialog(mFunny);
		
	}


	/**
	 * Brings the toggles and search rows in line with the restored state. If the panel is open
	 * with sharing checked, a network search starts through showLocationFields.
	 */
	private void setupLocationView() {
		Log.v("PostActivity", "setupLocationView()");
		MyApplication myApp = ((MyApplication) getApplication());

		btWifiToggle.setOnClickListener(mToggleListener);
		btGPSToggle.setOnClickListener(mToggleListener);
		btSharingToggle.setOnClickListener(mToggleListener);

		// The second setChecked overrides this one, so the sharing toggle ends up matching
		// geolocationOpened.
		btSharingToggle.setChecked(mLocationShared);
		Log.e("PostActivity", "634 btSharingToggle now is "+btSharingToggle.isChecked());
		btSharingToggle.setChecked(geolocationOpened);

		// If the panel is closed, the application's POI is cleared so a stale position cannot be
		// posted.
		if (!btSharingToggle.isChecked() || !geolocationOpened) {
			myApp.setCurrPOI(null);
		}
		// Refreshes the rows first, then checks each provider toggle whose state is not SHARE_OFF,
		// so a restored search shows as on.
		checkWifiShareMoment();
		checkGPSShareMoment();
		if (mGPSShareMoment != SHARE_OFF)
			btGPSToggle.setChecked(true);
		if (mWifiShareMoment != SHARE_OFF)
			btWifiToggle.setChecked(true);

		// All'inizio i campi della posizione sono invisibili se non sono
		// aperti
		showLocationFields(geolocationOpened);

		Log.v("PostActivity", "- - - - - - - - - - - - - - - - - - - - - - - - ");
		Log.v("PostActivity", "- - - Sharing toggle: " + btSharingToggle.isChecked());
		Log.v("PostActivity", "- - - Wifi toggle: " + btWifiToggle.isChecked());
		Log.v("PostActivity", "- - - Now mWifiShareMoment is " + shareMomentToString(mWifiShareMoment));
		Log.v("PostActivity", "- - - GPS toggle: " + btGPSToggle.isChecked());
		Log.v("PostActivity", "- - - Now mGPSShareMoment is " + shareMomentToString(mGPSShareMoment));
		Log.v("PostActivity", "- - - - - - - - - - - - - - - - - - - - - - - - ");

	}

	// Show fields for geolocation and sharing
	private void showLocationFields(boolean show) {
		// When the panel opens with sharing checked, showSharingView restarts a network search.
		// Closing it runs hideSharingView, which stops both providers and clears the POI.
		Log.e("PostActivity", "showLocationFields(" + show + ")");
		if (show) {
			showSharingToggle();
			if (btSharingToggle.isChecked()) {
				Log.e("PostActivity", "btSharingToggle is checked");
				showSharingView();
			} else {
				Log.e("PostActivity", "btSharingToggle is NOT checked");
				hideSharingView();
			}
			rlLocation.setVisibility(View.VISIBLE);
			imgGeolocationAbsent.setVisibility(View.INVISIBLE);
			imgGeolocationPresent.setVisibility(View.VISIBLE);
		} else {
			hideSharingToggle();
			hideSharingView();
			rlLocation.setVisibility(View.INVISIBLE);
			imgGeolocationAbsent.setVisibility(View.VISIBLE);
			imgGeolocationPresent.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Maps mWifiShareMoment onto the network row. While the GPS text is visible, the network text
	 * is left alone, so only one position text is shown.
	 */
	private void checkWifiShareMoment() {
		Log.v("PostActivity", "Now mWifiShareMoment is " + shareMomentToString(mWifiShareMoment));
		switch (mWifiShareMoment) {
		case SHARE_OFF:
			pbWifiLocation.setVisibility(View.INVISIBLE);
			tvWifiPosition.setVisibility(View.INVISIBLE);
			break;

		case SHARE_LOADING:
			pbWifiLocation.setVisibility(View.VISIBLE);
			// Example: during a network search with the GPS row hidden, the row shows the
			// "searching" string and stores it in mWifiPositionText.
			if(tvGPSPosition.getVisibility()!=View.VISIBLE){
				// If GPS is NOT showing
				mWifiPositionText = getString(R.string.location_searching);
				tvWifiPosition.setVisibility(View.VISIBLE);
				tvWifiPosition.setText(mWifiPositionText);
			}			
			break;

		case SHARE_DONE:
			pbWifiLocation.setVisibility(View.INVISIBLE);
			if(tvGPSPosition.getVisibility()!=View.VISIBLE){
				// If GPS is NOT showing
				tvWifiPosition.setVisibility(View.VISIBLE);
				tvWifiPosition.setText(mWifiPositionText);
			}			
			break;

		default:
			break;
		}
	}// checkWifiShareMoment

	/**
	 * Maps mGPSShareMoment onto the GPS row. A GPS result wins the shared space by hiding the
	 * network text.
	 */
	private void checkGPSShareMoment() {
		Log.v("PostActivity", "Now mGPSShareMoment is " + shareMomentToString(mGPSShareMoment));
		switch (mGPSShareMoment) {
		case SHARE_OFF:
			pbGPSLocation.setVisibility(View.INVISIBLE);
			tvGPSPosition.setVisibility(View.GONE);
			break;

		case SHARE_LOADING:
			pbGPSLocation.setVisibility(View.VISIBLE);
			// While a network search is running or done, the GPS row stays hidden during its own
			// search; it only takes over once it has a fix.
			if(mWifiShareMoment==SHARE_OFF){
				// If WIFI is NOT searching
				tvGPSPosition.setVisibility(View.VISIBLE);
				tvGPSPosition.setText(getString(R.string.location_searching));
			}
			break;

		case SHARE_DONE:
			pbGPSLocation.setVisibility(View.INVISIBLE);
			tvGPSPosition.setVisibility(View.VISIBLE);
			tvGPSPosition.setText(mGPSPositionText);
			tvWifiPosition.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}// checkGPSShareMoment

	/**
	 * The camera URI is not placed in the bundle. It is parked in the application and read back in
	 * onRestoreInstanceState, so a camera result that arrives after recreation still finds its
	 * reserved image row.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean(ID_POST_CHANGED, postChanged);
		savedInstanceState.putBoolean(ID_GEOLOCATION_OPENED, geolocationOpened);
		savedInstanceState.putDouble(ID_GEOLOCATION_LATITUDE, latitude);
		savedInstanceState.putDouble(ID_GEOLOCATION_LONGITUDE, longitude);
		savedInstanceState.putBoolean(ID_PICTURE_PRESENT, mImgPresent);
		savedInstanceState.putString(ID_POST_TEXT, etPost.getText().toString());
		savedInstanceState.putInt(ID_WIFI_SHARE_MOMENT, mWifiShareMoment);
		savedInstanceState.putInt(ID_GPS_SHARE_MOMENT, mGPSShareMoment);
		savedInstanceState.putString(ID_WIFI_POSITION_TEXT, mWifiPositionText);
		savedInstanceState.putString(ID_GPS_POSITION_TEXT, mGPSPositionText);
		savedInstanceState.putBoolean(ID_LOCATION_SHARED, mLocationShared);

		MyApplication myApp = ((MyApplication) getApplication());
		myApp.setUriCameraProvider(mUriCameraProvider);

		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}// onSaveInstanceState

	/**
	 * Runs after onCreate has already read the same keys from the bundle; it also restores the
	 * camera URI and puts the saved texts back into the position rows.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);

		postChanged = (Boolean) savedInstanceState.get(ID_POST_CHANGED);
		geolocationOpened = (Boolean) savedInstanceState.get(ID_GEOLOCATION_OPENED);
		latitude = (Double) savedInstanceState.get(ID_GEOLOCATION_LATITUDE);
		longitude = (Double) savedInstanceState.get(ID_GEOLOCATION_LONGITUDE);
		mImgPresent = (Boolean) savedInstanceState.get(ID_PICTURE_PRESENT);
		mWifiShareMoment = (Integer) savedInstanceState.get(ID_WIFI_SHARE_MOMENT);
		mGPSShareMoment = (Integer) savedInstanceState.get(ID_GPS_SHARE_MOMENT);
		mWifiPositionText = (String) savedInstanceState.get(ID_WIFI_POSITION_TEXT);
		mGPSPositionText = (String) savedInstanceState.get(ID_GPS_POSITION_TEXT);
		mLocationShared = (Boolean) savedInstanceState.get(ID_LOCATION_SHARED);

		MyApplication myApp = ((MyApplication) getApplication());
		mUriCameraProvider = myApp.getUriCameraProvider();

		tvWifiPosition.setText(mWifiPositionText);
		tvGPSPosition.setText(mGPSPositionText);

		Log.v("PostActivity", "Restore: WIFI is " + mWifiShareMoment + " and " + btWifiToggle.isChecked() + " with " + mWifiPositionText);
		Log.v("PostActivity", "Restore: GPS is " + mGPSShareMoment + " and " + btGPSToggle.isChecked() + " with " + mGPSPositionText);

	}// onRestoreInstanceState

	/**
	 * Sends only when checkPost accepts the text and the user has changed it; otherwise it shows a
	 * "post not good" toast.
	 */
	private void sendPost() {
		hideVirtualKeyboard(etPost);
		if (checkPost(etPost.getText().toString()) && postChanged) {
			showLoadingDialog();
			RemoteApiManager api = RemoteApiManager.getHandle();
			api.init(this);
			// On success the send is counted as a FlurryAgent event, the draft is wiped from this
			// activity and the application, and the screen closes.
			OnContentResultListener<HTRsp> listener = new OnContentResultListener<HTRsp>() {
				public void onError(int reason, String message) {
					Log.v("PostActivity", "onError()");
					handleGenericError(reason, message);

				}

				public void onResult(HTRsp result) {
					Log.v("PostActivity", "onResult()");
					hideLoadingDialog();

					MyApplication myApp = (MyApplication) getApplication();
					if (myApp.getPictureBitmap() != null) {
						FlurryAgent.onEvent(getString(R.string.flurry_attachment));
					} else {
						FlurryAgent.onEvent(getString(R.string.flurry_message));
					}

					cleanPostData();

					finish();
				}
			};
			MyApplication myApp = (MyApplication) getApplication();

			String tmpMessage = ((EditText) findViewById(R.id.etPost)).getText().toString();
			Log.v(TAG, "tmpMessage: " + tmpMessage);
			// The plain text is turned into HTML, so characters such as & or < reach the server as
			// HTML entities.
			String postMessage = Html.toHtml(Spannable.Factory.getInstance().newSpannable(tmpMessage));
			Log.v(TAG, "postMessage: " + postMessage);

			List<HTApplicationNetwork> networks = myApp.getNetworksListToBePosted();

			// Builds "netId-code" pairs joined by commas, then cuts the trailing comma. Example:
			// networks (3, "fb") and (7, "tw") give "3-fb,7-tw".
			String networksBlock = "";
			for (HTApplicationNetwork net : networks) {
				networksBlock += net.getNetId() + "-" + net.getCode() + ",";
			}
			networksBlock = networksBlock.substring(0, networksBlock.length() - 1);
			Log.v(TAG, "Networks: " + networksBlock);

			// The position is sent only if the application holds a POI; otherwise all three values
			// go as null.
			String poiLat = null;
			String poiLong = null;
			String poiName = null;

			HTPOI currPosition = myApp.getCurrPOI();
			if (currPosition != null) {
				// Somehow the geolocation is being set..
				poiLat = String.valueOf(currPosition.getLatitude());
				poiLong = String.valueOf(currPosition.getLongitude());
				poiName = currPosition.getDesc();
				Log.e("PostActivity", "Post will have the position (" + poiLat + ";" + poiLong + ";" + poiName);
			} else {
				Log.e("PostActivity", "Post will not have the position");
			}

			// The argument order is positional; the side comments name each slot of callUserPost.
			api.callUserPost(myApp.getCurrentUser().getUserKey(), // hhuid,
					postMessage, // message,
					null, // easypost rss,
					networksBlock, // networks
					poiLat, // poiLat
					poiLong, // poiLong
					poiName, // POI
					myApp.getPictureBitmap(), // picture
					listener);
			return;
		}
		Toast.makeText(getApplicationContext(), getString(R.string.mex_post_no_good), Toast.LENGTH_SHORT).show();

	}
	
	

	/**
	 * Resets every part of the draft: flags, search states, text, the application's picture and
	 * the POI. A later visit to this screen then starts empty.
	 */
	private void cleanPostData() {

		postChanged = false;
		geolocationOpened = false;
		longitude = 0.0;
		latitude = 0.0;
		mImgPresent = false;

		mWifiShareMoment = SHARE_OFF;
		mGPSShareMoment = SHARE_OFF;

		// clearText also empties the draft copy held by the application, not only the field.
		clearText();

		MyApplication myApp = (MyApplication) getApplication();
		myApp.cleanPictureBitmap();

		mCurrPOI = null;
		myApp.setCurrPOI(mCurrPOI);
	}

	/**
	 * Keeps the current text as the application's draft, so setupEditPostView can restore it next
	 * time. It then brings HomeActivity forward with CLEAR_TOP and SINGLE_TOP, which reuses an
	 * existing home instance and closes whatever is above it.
	 */
	private void goHome() {
		MyApplication myApp = ((MyApplication) getApplication());
		myApp.setCurrPost(etPost.getText().toString());

		finish();

		Intent myIntent = new Intent(PostActivity.this, HomeActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(myIntent);
	}

	/**
	 * Back goes through goHome first, so the draft text is saved.
	 */
	@Override
	public void onBackPressed() {
		goHome();
		super.onBackPressed();
	}

	/**
	 * The action ids are also stored in the application before the dialog is shown.
	 */
	private void addImage() {

		// These ids must match the cases in mChooseImageListener, and the dialog id must match the
		// one passed to hideContextMenuDialog there.
		int[] ctxMenuActions = { CTX_POST_MENU_ACTION_USE_CAMERA,// ctx menu action id: take a picture
				CTX_POST_MENU_ACTION_SELECT_PHOTO_FROM_GALLERY, // ctx menu action id: choose from gallery
		};

		MyApplication myApp = (MyApplication) getApplication();
		myApp.setCtxMenuActions(ctxMenuActions);
		showCtxMenuDialog(DIALOG_IMAGE_MENU, ctxMenuActions, mChooseImageListener);
	}
	
	
	/**
	 * Detaches the picture: it hides the preview, drops the application's bitmap and shows the "no
	 * picture" icon.
	 */
	private void removeImage() {

		imgPicture.setVisibility(View.GONE);
		mImgPresent = false;
		MyApplication myApp = (MyApplication) getApplication();
		myApp.cleanPictureBitmap();

		notifyOnPictureAdded(false);

	}
	

	/**
	 * Marks the panel open, then showLocationFields and layoutGeolocationFields both call
	 * showSharingView, which starts a network search.
	 */
	private void openGeolocation() {
		imgGeolocationAbsent.setVisibility(View.INVISIBLE);
		imgGeolocationPresent.setVisibility(View.VISIBLE);
		rlLocation.setVisibility(View.VISIBLE);
		geolocationOpened = true;
		showLocationFields(geolocationOpened);
		layoutGeolocationFields(true);

	}

	/**
	 * Closing clears the POI in both this activity and the application, and hiding the sharing
	 * view stops both location listeners.
	 */
	private void closeGeolocation() {
		imgGeolocationPresent.setVisibility(View.INVISIBLE);
		imgGeolocationAbsent.setVisibility(View.VISIBLE);
		rlLocation.setVisibility(View.INVISIBLE);
		geolocationOpened = false;

		MyApplication myApp = (MyApplication) getApplication();
		// NB: cancello sia l'oggetto che la descrizione
		mCurrPOI = null;
		myApp.setCurrPOI(mCurrPOI);

		showLocationFields(geolocationOpened);
		layoutGeolocationFields(false);

	}

	/**
	 * Reserves a MediaStore image row first and passes its URI as EXTRA_OUTPUT, so the camera
	 * writes the photo there; onActivityResult then reads the file path back from that row.
	 */
	private void openCameraForImage() {

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.TITLE, "title");
		values.put(MediaStore.Images.ImageColumns.BUCKET_ID, "test");
		values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "Hello txt image");
		try {

			mUriCameraProvider = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Log.e("PostActivity", "mUriCameraProvider: " + mUriCameraProvider);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriCameraProvider);
			startActivityForResult(intent, MyApplication.REQUEST_FOR_CAMERA_FOR_IMAGE);
		} catch (UnsupportedOperationException e) {
			Toast.makeText(this, getString(R.string.mex_sd_card_needed), Toast.LENGTH_SHORT).show();

		} catch (ActivityNotFoundException e) {
			Log.e("PostActivity", "ActivityNotFoundException for Camera");
			getContentResolver().delete(mUriCameraProvider, null, null);
			Toast.makeText(this, getString(R.string.mex_error_generic_body), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Lets the user pick any image; onActivityResult turns the returned URI into a file path.
	 */
	private void openGalleryForImage() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, MyApplication.REQUEST_FOR_GALLERY_FOR_IMAGE);

	}// openGalleryForImage

	/**
	 * Accedo alla rubrica delle Reti
	 */
	private void addNetwork() {
		// Sets the application flag that makes the networks list show usernames, then opens that
		// list.
		Intent myIntent = new Intent(this, UserServicesListActivity.class);
		((MyApplication) getApplication()).setNetworkListWithUsername(true);
		startActivity(myIntent);

	}

	/**
	 * Clears the text on screen and in the application's draft, and resets postChanged, so
	 * sendPost refuses until the user types again.
	 */
	private void clearText() {
		MyApplication myApp = ((MyApplication) getApplication());
		etPost.setText("");
		myApp.setCurrPost("");
		postChanged = false;
	}

	/**
	 * The menu is rebuilt every time it opens, so the picture and location items show "remove" or
	 * "add" to match the current state.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();

		int groupId = 0;
		int menuItemOrder = Menu.NONE;
		Drawable icon;
		String menuItemText;
		MenuItem menuItem;

		icon = getResources().getDrawable(R.drawable.menuicon_networks);
		menuItemText = getString(R.string.post_action_select_networks);
		menuItem = menu.add(groupId, MENU_ACTION_SELECT_NETWORKS, menuItemOrder, menuItemText);
		menuItem.setIcon(icon);
		// Choosing networks is enabled only when the application knows more than one network.
		// Example: one network gives a disabled item; two or more give an enabled one.
		List<HTApplicationNetwork> nets = ((MyApplication) getApplication()).getAppNets();
		if (nets != null && nets.size() > 1) {
			menuItem.setEnabled(true);
		} else {
			menuItem.setEnabled(false);
		}

		icon = getResources().getDrawable(R.drawable.menuicon_add_pic);
		if (mImgPresent) {
			menuItemText = getString(R.string.post_action_remove_pic);
		} else {
			menuItemText = getString(R.string.post_action_add_pic);
		}
		menuItem = menu.add(groupId, MENU_ACTION_PICTURE, menuItemOrder, menuItemText).setIcon(icon);

		icon = getResources().getDrawable(R.drawable.menuicon_geolocation);
		if (geolocationOpened) {
			Log.e("PostActivity", "Geolocation opened");
			menuItemText = getString(R.string.post_action_remove_location);
		} else {
			Log.e("PostActivity", "Geolocation closed");
			menuItemText = getString(R.string.post_action_add_location);
		}
		menuItem = menu.add(groupId, MENU_ACTION_LOCATION, menuItemOrder, menuItemText).setIcon(icon);

		icon = getResources().getDrawable(R.drawable.menuicon_clear);
		menuItemText = getString(R.string.post_action_clear_text);
		menuItem = menu.add(groupId, MENU_ACTION_CLEAR_TEXT, menuItemOrder, menuItemText).setIcon(icon);

		icon = getResources().getDrawable(R.drawable.menuicon_clear_all);
		menuItemText = getString(R.string.post_action_clear_all);
		menuItem = menu.add(groupId, MENU_ACTION_CLEAR_ALL, menuItemOrder, menuItemText).setIcon(icon);

		return super.onPrepareOptionsMenu(menu);
	}

	// Questo metodo viene invocato una volta sola e poi si usa solo
	// onPrepareOptionsMenu()
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The keyboard is hidden before the menu first appears.
		hideVirtualKeyboard(etPost);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_post, menu);

		return true;
	}

	/**
	 * Picture and location items toggle, removing what is attached or starting to add it; the
	 * mImgPresent and geolocationOpened checks must match the labels set in onPrepareOptionsMenu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch (item.getItemId()) {
		case MENU_ACTION_SELECT_NETWORKS:
			addNetwork();
			break;

		case MENU_ACTION_PICTURE:
			if (mImgPresent) {
				removeImage();
			} else {
				addImage();
			}
			break;

		case MENU_ACTION_LOCATION:
			if (geolocationOpened) {
				closeGeolocation();
			} else {
				openGeolocation();
			}
			break;

		case MENU_ACTION_CLEAR_TEXT:
			clearText();
			break;

		case MENU_ACTION_CLEAR_ALL:
			clearAll();
			break;

		default:
			res = super.onOptionsItemSelected(item);
		}

		return res;
	}

	/**
	 * Also runs after every onActivityResult, so pictures, POIs and network choices made elsewhere
	 * are shown here.
	 */
	@Override
	public void onResume() {
		Log.e("PostActivity", "onResume()");
		super.onResume();

		MyApplication myApp = ((MyApplication) getApplication());

		mPostableNetworks = myApp.getNetworksListToBePosted();
		int count = 0;
		Bitmap[] images = null;
		String total = "";
		if (mPostableNetworks != null) {
			// One small icon per network to be posted, in list order; with no list, images stays
			// null and the grid keeps its old adapter.
			images = new Bitmap[mPostableNetworks.size()];
			for (HTApplicationNetwork net : mPostableNetworks) {
				total += net.getName() + "\n";
				images[count] = HTNetworkHelper.getNetworkIconSmall(net.getNetId(), getApplicationContext());
				count++;
			}
		} else
			Log.v("PostActivity", "Nets' list empty");

		updateNetworksList(images);

		// The application's bitmap decides whether a picture is attached; without one, removeImage
		// resets the preview and icons.
		Bitmap picture = myApp.getPictureBitmap();
		if (picture != null) {
			Log.e("PostActivity", "Picture is " + picture.getWidth() + "x" + picture.getHeight());
			imgPicture.setVisibility(View.VISIBLE);
			Log.e("PostActivity", "setImageBitmap(picture)");
			imgPicture.setImageBitmap(picture);
			Log.e("PostActivity", "setImageBitmap(picture) DONE");
			mImgPresent = true;
		} else {
			removeImage();
		}

		// Rows are refreshed from the share states, which onActivityResult may have changed just
		// before.
		checkGPSShareMoment();
		checkWifiShareMoment();

		// Sets the focused background about 100 ms later, after the screen has resumed, rather
		// than at once.
		Handler handler = new Handler();
		handler.postAtTime(new Runnable() {
			public void run() {
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlPost);
				rl.getBackground().setState(new int[] { android.R.attr.state_focused, android.R.attr.state_window_focused, android.R.attr.state_enabled });
			}
		}, SystemClock.uptimeMillis() + 100);

		hideVirtualKeyboard(etPost);
		
		// Paired with disableShakingListener in onPause, so the sensor is only used while this
		// screen is in front.
		enableShakingListener();
		
	}// onResume

	/**
	 * A null array leaves the grid as it is.
	 */
	private void updateNetworksList(Bitmap[] netsIconsList) {

		if (netsIconsList != null) {
			mNetIconAdapter = new NetworksIconAdapter(this, netsIconsList);
			mGridview.setAdapter(mNetIconAdapter);
		}

	}

	/**
	 * Used by showSharingView: it checks network on and GPS off, then applies both toggles. The
	 * GPS listener is removed and the network listener registered, so a network search starts.
	 * Passing false does nothing beyond logging.
	 */
	private void showCurrentLocationFields(boolean show) {

		Log.e("PostActivity", "showCurrentLocationFields (" + show + ") -> GPS: " + btGPSToggle.isChecked() + " / WIFI:" + btWifiToggle.isChecked());
	
		if (show) {
			
			btWifiToggle.setChecked(true);
			btGPSToggle.setChecked(false);
			clickOnGPSToggle();
			
			clickOnWifiToggle();
		}

	}// showCurrentLocationFields

	/**
	 * Asks for GPS updates every 1000 ms with no minimum distance; updates keep coming until
	 * removeGPSProvider unregisters the listener.
	 */
	private void addGPSProvider() {
		Log.e("PostActivity", "Adding GPS listener");
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mGPSLocationListener);
		mGPSShareMoment = SHARE_LOADING;
		Log.v("PostActivity", "Now mGPSShareMoment is " + shareMomentToString(mGPSShareMoment));
	}// addGPSProvider

	/**
	 * Unregisters only when the platform reports a GPS provider, and hides the GPS row in either
	 * case.
	 */
	private void removeGPSProvider() {
		Log.e("PostActivity", "Removing GPS listener");
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		LocationProvider provider = lm.getProvider(LocationManager.GPS_PROVIDER);
		if (provider != null)
			lm.removeUpdates(mGPSLocationListener);
		pbGPSLocation.setVisibility(View.INVISIBLE);
		tvGPSPosition.setVisibility(View.INVISIBLE);
	}// removeGPSProvider

	/**
	 * Same as addGPSProvider, but for the network provider and its listener.
	 */
	private void addWifiProvider() {
		Log.e("PostActivity", "Adding WIFI listener");
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mWifiLocationListener);
		mWifiShareMoment = SHARE_LOADING;
		Log.v("PostActivity", "Now mWifiShareMoment is " + shareMomentToString(mWifiShareMoment));
	}

	/**
	 * Unregisters the network listener when that provider exists, and hides the network row.
	 */
	private void removeWifiProvider() {
		Log.e("PostActivity", "Removing WIFI listener");
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		LocationProvider provider = lm.getProvider(LocationManager.NETWORK_PROVIDER);
		if (provider != null)
			lm.removeUpdates(mWifiLocationListener);
		pbWifiLocation.setVisibility(View.INVISIBLE);
		tvWifiPosition.setVisibility(View.INVISIBLE);
	}

	/**
	 * Handles a network fix: it marks the search done, reverse-geocodes one address, builds an
	 * HTPOI tagged as WIFI and offers it to onGoodLocation.
	 */
	protected final LocationListener mWifiLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {

			mWifiShareMoment = SHARE_DONE;
			Log.v("PostActivity", "Now mWifiShareMoment is " + shareMomentToString(mWifiShareMoment));
			if (location != null) {
				currLocation = location;
				latitude = currLocation.getLatitude();
				longitude = currLocation.getLongitude();

				List<Address> addresses;
				String address = "";

				// Address lines are joined with a newline after each one. Example: lines "Via Roma
				// 1" and "Milano" give "Via Roma 1\nMilano\n".
				Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
				try {
					addresses = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

					if (addresses.size() > 0) {
						for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
							String line = addresses.get(0).getAddressLine(i);
							Log.e("PostActivity", line);
							address += line + "\n";
						}
					} else {
						// No address for the fix means no POI: the search is turned off and the
						// row keeps its current text.
						onBadLocation(MyApplication.GEOLOCATION_PROVIDER_WIFI, getString(R.string.location_position_not_available));
						return;
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				// Creo il POI con i dati ottenuti
				mCurrPOI = new HTPOI(address, location.getLatitude(), location.getLongitude(), MyApplication.GEOLOCATION_PROVIDER_WIFI);

				// mCurrPOI has just been replaced, so onGoodLocation decides whether the
				// application should get it.
				onGoodLocation();
			} else {
				onBadLocation(MyApplication.GEOLOCATION_PROVIDER_WIFI, getString(R.string.location_position_not_available));
			}
		}

		// Turns the network toggle off when the provider is disabled, and stops this search.
		public void onProviderDisabled(String provider) {
			Toast.makeText(getApplicationContext(), getString(R.string.mex_location_net_disabled), Toast.LENGTH_SHORT).show();
			onBadLocation(MyApplication.GEOLOCATION_PROVIDER_WIFI, getString(R.string.mex_location_net_disabled));
			btWifiToggle.setChecked(false);
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};// WifiLocationListener

	/**
	 * Handles a GPS fix like the network listener does, except that an empty geocoder result still
	 * builds a POI, with an empty description.
	 */
	protected final LocationListener mGPSLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {

			mGPSShareMoment = SHARE_DONE;
			Log.v("PostActivity", "Now mGPSShareMoment is " + shareMomentToString(mGPSShareMoment));
			if (location != null) {
				currLocation = location;
				latitude = currLocation.getLatitude();
				longitude = currLocation.getLongitude();

				List<Address> addresses;
				String address = "";

				Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
				try {
					addresses = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

					// Unlike the network listener, there is no else branch here, so a fix without
					// an address still reaches onGoodLocation.
					if (addresses.size() > 0) {
						for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
							String line = addresses.get(0).getAddressLine(i);
							Log.e("PostActivity", line);
							address += line + "\n";
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				// Creo il POI con i dati ottenuti
				mCurrPOI = new HTPOI(address, location.getLatitude(), location.getLongitude(), MyApplication.GEOLOCATION_PROVIDER_GPS);

				// The POI here is tagged GPS, so the network listener can no longer replace it in
				// the application.
				onGoodLocation();

			} else {
				onBadLocation(MyApplication.GEOLOCATION_PROVIDER_GPS, getString(R.string.location_position_not_available));
			}
		}

		public void onProviderDisabled(String provider) {
			Toast.makeText(getApplicationContext(), getString(R.string.mex_location_gps_disabled), Toast.LENGTH_SHORT).show();
			onBadLocation(MyApplication.GEOLOCATION_PROVIDER_GPS, getString(R.string.mex_location_gps_disabled));
			btGPSToggle.setChecked(false);
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};// GPSLocationListener

	
	/**
	 * Publishes mCurrPOI to the application only when the application holds no POI yet, or holds
	 * one tagged GEOLOCATION_PROVIDER_WIFI (the network listener's tag). A POI tagged
	 * GEOLOCATION_PROVIDER_GPS by the GPS listener, or with any other tag, is never replaced here.
	 * The new fix is only logged.
	 */
	public void onGoodLocation() {
		
		// mCurrPOI can be null if nothing has been found or picked yet; then nothing happens.
		if(mCurrPOI!=null){
			
			boolean doOverwrite = false;
			
			MyApplication myApp = (MyApplication) getApplication();
			
			
			HTPOI oldPOI = myApp.getCurrPOI();
			if (oldPOI != null) {
				
				// Only a position coming from the network provider may be replaced
				if(oldPOI.getProvider()==MyApplication.GEOLOCATION_PROVIDER_WIFI){
					doOverwrite = true;
				}
				else{
					//In questo caso non devo sovrascrivere la cosa
					doOverwrite = false;
				}
				
			} else {
				// With no earlier POI, the first fix from either provider is always taken.
				doOverwrite = true;				
			}
			
			if (doOverwrite) {
				Log.e("PostActivity", "POI must be updated (" + mCurrPOI.getProvider()+")");
				myApp.setCurrPOI(mCurrPOI);
				switch (mCurrPOI.getProvider()) {
	
				case MyApplication.GEOLOCATION_PROVIDER_GPS:
					Log.e("PostActivity", "onGoodLocation() for GPS");
					
					
					// A GPS fix ends both searches. The remove calls hide the rows, so the GPS row
					// is made visible again after them, showing the address.
					removeGPSProvider();
					removeWifiProvider();
	
					// The network text goes back to "searching" and is hidden, so
					// checkWifiShareMoment will not bring back an older network address.
					mWifiPositionText = getString(R.string.location_searching);
					
					pbGPSLocation.setVisibility(View.INVISIBLE);
					tvGPSPosition.setVisibility(View.VISIBLE);
					tvGPSPosition.setText(mCurrPOI.getDesc());
					pbWifiLocation.setVisibility(View.INVISIBLE);
					tvWifiPosition.setVisibility(View.INVISIBLE);
					tvWifiPosition.setText(mWifiPositionText);
	
					break;
	
				case MyApplication.GEOLOCATION_PROVIDER_WIFI:
					Log.e("PostActivity", "onGoodLocation() for WIFI");
	
					// Only the network listener stops; a GPS search that is running goes on and
					// may still replace this POI later.
					removeWifiProvider();
	
					mWifiPositionText = mCurrPOI.getDesc();
					pbWifiLocation.setVisibility(View.INVISIBLE);
					tvWifiPosition.setVisibility(View.VISIBLE);
					tvWifiPosition.setText(mWifiPositionText);
	
					break;
	
				default:
	
					break;
				}// switch
			}
			else{
				Log.e("PostActivity", "POI must NOT be updated (" + mCurrPOI.getProvider()+")");
			}
			
		}// if != null

	}// onGoodLocation

	/**
	 * Turns off the given provider's search. The remove call hides the row, and it is made visible
	 * again afterwards so its current text stays on screen. The message argument is not used here.
	 */
	public void onBadLocation(int provider, String message) {
		switch (provider) {
		case MyApplication.GEOLOCATION_PROVIDER_GPS:
			mGPSShareMoment = SHARE_OFF;
			removeGPSProvider();
			pbGPSLocation.setVisibility(View.INVISIBLE);
			tvGPSPosition.setVisibility(View.VISIBLE);
			break;
		case MyApplication.GEOLOCATION_PROVIDER_WIFI:
			mWifiShareMoment = SHARE_OFF;
			removeWifiProvider();
			pbWifiLocation.setVisibility(View.INVISIBLE);
			tvWifiPosition.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}// onBadLocation

	/**
	 * The map screen opens only once this activity holds a POI; the result comes back under
	 * REQUEST_FOR_MY_POI.
	 */
	private void searchOnMap() {
		if (mCurrPOI != null) {
			Intent myIntent = new Intent(getApplicationContext(), MyMapActivity.class);
			startActivityForResult(myIntent, MyApplication.REQUEST_FOR_MY_POI);
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.mex_location_wait_for_a_position), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Routes results by request code: picture from gallery or camera, doodle background from
	 * camera, gallery or map, a position picked on the map, and a finished doodle. onResume runs
	 * next and refreshes the views.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Image from gallery
		if (requestCode == MyApplication.REQUEST_FOR_GALLERY_FOR_IMAGE) {
			Log.e("PostActivity", "return REQUEST_FOR_GALLERY_FOR_IMAGE");
			if (resultCode == RESULT_OK) {
				MyApplication application = (MyApplication) this.getApplication();

				ContentResolver cr = this.getContentResolver();

				// The picked URI is queried for its DATA column, the image's file path, which is
				// then loaded at 640 by 480.
				Uri photoUri = data.getData();

				Cursor cursor = cr.query(photoUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				cursor.moveToFirst();

				String filename = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				Bitmap bmp = ImageUtils.laodScaledImage(filename, 640, 480);
				// The old bitmap is cleaned before the new one is stored, so only one picture is
				// attached.
				application.cleanPictureBitmap();
				application.setPictureBitmap(bmp);

				notifyOnPictureAdded(true);
				cursor.close();
			}

		}// requestCode == MyApplication.REQUEST_FOR_GALLERY_FOR_IMAGE
		// Se provengo dalla fotocamera
		else if (requestCode == MyApplication.REQUEST_FOR_CAMERA_FOR_IMAGE) {
			Log.e("PostActivity", "return REQUEST_FOR_CAMERA_FOR_IMAGE");

			ContentResolver cr = this.getContentResolver();

			// On success the file path is read from the row reserved in openCameraForImage; on
			// cancel or failure that row is deleted, so no empty image stays in the media store.
			if (resultCode == RESULT_OK) {
				Cursor cursor = cr.query(mUriCameraProvider, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String filename = cursor.getString(column_index);
				cursor.close();

				Bitmap bmp = ImageUtils.laodScaledImage(filename, 640, 480);

				MyApplication application = (MyApplication) this.getApplication();
				application.cleanPictureBitmap();
				application.setPictureBitmap(bmp);
				notifyOnPictureAdded(true);

			} else {
				// Remove the image file we reserved earlier
				int row = cr.delete(mUriCameraProvider, null, null);
				Log.e("PostActivity", "not a RESULT_OK - removed num Row: " + row);
			}

		}
		// Doodle bitmap is only available here
		// se torno dalla fotocamera
		else if (requestCode == MyApplication.REQUEST_FOR_CAMERA_FOR_DOODLE) {
			Log.e("PostActivity", "return REQUEST_FOR_CAMERA_FOR_DOODLE");
			ContentResolver cr = this.getContentResolver();

			if (resultCode == RESULT_OK) {

				Cursor cursor = cr.query(mUriCameraProvider, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String filename = cursor.getString(column_index);
				cursor.close();

				// Doodle backgrounds are loaded at the screen's size rather than at 640 by 480.
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display d = wm.getDefaultDisplay();

				Bitmap bmp = ImageUtils.laodScaledImage(filename, d.getWidth(), d.getHeight());

				MyApplication application = (MyApplication) this.getApplication();
				// Stored as the doodle bitmap, not as the post picture; it becomes the picture
				// only after REQUEST_DOODLE returns OK.
				application.setDoodleBitmap(bmp);

				// Notify on parent
				launchDoodleActivity();

			} else {
				// Remove the image file we reserved earlier
				int row = cr.delete(mUriCameraProvider, null, null);
				Log.e("PostActivity", "not a RESULT_OK - removed num Row: " + row);
			}

		}// requestCode == MyApplication.REQUEST_FOR_CAMERA_FOR_DOODLE
		// Doodle bitmap is only available here
		// se torno dalla galleria
		else if (requestCode == MyApplication.REQUEST_FOR_GALLERY_FOR_DOODLE) {
			Log.e("PostActivity", "return REQUEST_FOR_GALLERY_FOR_DOODLE");
			if (resultCode == RESULT_OK) {

				MyApplication application = (MyApplication) this.getApplication();
				Uri photoUri = data.getData();
				ContentResolver cr = this.getContentResolver();

				// The ORIENTATION column is read as well, so the loaded image can be turned by
				// rotareImage.
				Cursor cursor = cr.query(photoUri, new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION }, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int column_index2 = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
				String filename, orientation;
				cursor.moveToFirst();
				filename = cursor.getString(column_index);
				orientation = cursor.getString(column_index2);
				cursor.close();
				// A missing orientation is treated as "0".
				if (orientation == null)
					orientation = "0";

				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display d = wm.getDefaultDisplay();

				Log.e("PostActivity", "Filename: " + filename);
				Log.e("PostActivity", "Display: " + d.getWidth() + "x" + d.getHeight());

				application.logBitmapStatus();

				Bitmap bmp = ImageUtils.laodScaledImage(filename, d.getWidth(), d.getHeight());
				application.setDoodleBitmap(rotareImage(bmp, orientation));

				// Notify on parent
				launchDoodleActivity();

			}
		}// requestCode == MyApplication.REQUEST_FOR_GALLERY_FOR_DOODLE

		else if (requestCode == MyApplication.REQUEST_FOR_MAP_FOR_DOODLE) {
			Log.e("PostActivity", "return REQUEST_FOR_MAP_FOR_DOODLE");
			if (resultCode == RESULT_OK) {
				launchDoodleActivity();
			}

		}// requestCode == MyApplication.REQUEST_FOR_MAP_FOR_DOODLE

		else if (requestCode == MyApplication.REQUEST_FOR_MY_POI) {
			Log.e("PostActivity", "return REQUEST_FOR_MY_POI");
			if (resultCode == RESULT_OK) {
				MyApplication application = (MyApplication) this.getApplication();
				if (application.getCurrPOI() != null) {
					// The place picked on the map is shown in the GPS row as a finished search,
					// and the network toggle is cleared. With GPS checked, clickOnWifiToggle then
					// stops the network search.
					mCurrPOI = application.getCurrPOI();
					mGPSShareMoment = SHARE_DONE;
					btGPSToggle.setChecked(true);
					tvGPSPosition.setVisibility(View.VISIBLE);
					// Only the field is set here; checkGPSShareMoment in onResume writes this text
					// into the row.
					mGPSPositionText = mCurrPOI.getDesc();
					pbGPSLocation.setVisibility(View.INVISIBLE);
					btWifiToggle.setChecked(false);
					clickOnWifiToggle();

					Toast.makeText(getApplicationContext(), mCurrPOI.getDesc(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Log.e("PostActivity", "not a RESULT_OK");
			}
		}// gestisco la scrittura a mano
		else if (requestCode == MyApplication.REQUEST_DOODLE) {
			// An accepted doodle becomes the post picture; onResume then shows it and sets
			// mImgPresent.
			Log.e("PostActivity", "return REQUEST_DOODLE");
			if (resultCode == RESULT_OK) {
				Log.e("PostActivity", "RESULT_OK");
				MyApplication application = (MyApplication) this.getApplication();
				application.setPictureBitmap(application.getDoodleBitmap());
			}
		}

	}// onActivityResult

	/**
	 * Swaps the camera icons, and on success shows the application's bitmap as the preview.
	 */
	@Override
	protected void notifyOnPictureAdded(boolean status) {
		MyApplication myApp = ((MyApplication) getApplication());
		if (status) {
			imgPicture.setImageBitmap(myApp.getPictureBitmap());
			imgCameraPresent.setVisibility(View.VISIBLE);
			imgCameraAbsent.setVisibility(View.INVISIBLE);
		} else {
			imgPicture.setImageBitmap(null);
			imgCameraAbsent.setVisibility(View.VISIBLE);
			imgCameraPresent.setVisibility(View.INVISIBLE);
		}
	}

	///////////////////// ONCLICK HANDLERS////////////////////////////////////
	protected final ContextMenuDialog.OnCtxMenuActionTakenListener mChooseImageListener = new ContextMenuDialog.OnCtxMenuActionTakenListener() {

		// Each choice first closes the DIALOG_IMAGE_MENU dialog, then starts the matching image
		// source.
		public void onCtxMenuActionTaken(int actionId) {
			switch (actionId) {
			case CTX_POST_MENU_ACTION_USE_CAMERA:
				hideContextMenuDialog(DIALOG_IMAGE_MENU);
				openCameraForImage();
				break;

			case CTX_POST_MENU_ACTION_SELECT_PHOTO_FROM_GALLERY:
				hideContextMenuDialog(DIALOG_IMAGE_MENU);
				openGalleryForImage();
				break;

			default:
				break;
			}

		}
	};// mChooseImageListener

	
	
	/**
	 * Any button of the funny confirmation dialog triggers the request, since which is not
	 * checked.
	 */
	private final DialogInterface.OnClickListener mFunny = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			getFunny();
		}

	};// mFunny

	/**
	 * Asks the server for one funny text. Shaking stays off until mGetFunnyListener answers.
	 */
	private void getFunny() {
		disableShakingListener();
		RemoteApiManager api = RemoteApiManager.getHandle();
		api.init(this);
		api.callToolGetFunnies(1, mGetFunnyListener);
	}

	/**
	 * Each result, error or success, turns shake detection back on, undoing disableShakingListener
	 * in getFunny.
	 */
	private final OnContentResultListener<HTRsp> mGetFunnyListener = new OnContentResultListener<HTRsp>() {

		public void onError(int reason, String message) {
			Log.e("PostActivity", "onError: " + reason);
			enableShakingListener();

		}

		public void onResult(HTRsp result) {
			Log.e("PostActivity", "Result: BEGIN");
			Log.e("PostActivity","-----------------------------------");
			Log.e("PostActivity", "Result is: " + result.printValues());
			Log.e("PostActivity","-----------------------------------");
			Log.e("PostActivity", "Result: END");

			// The payload type must be set before getPayload, so the response is read as a list of
			// funny texts.
			result.setType(HTRsp.PayloadType.T_FUNNIES);
			List<String> posts = new ArrayList<String>();

			try {
				// The first text replaces the post, and postChanged is set so sendPost will accept
				// it. An empty or null list leaves the text unchanged.
				posts = (List<String>) result.getPayload();				
				if(posts!=null && posts.size()>0){
					postChanged = true;
					etPost.setText(posts.get(0));
				}				
			} catch (Exception ex) {				
					Log.e("PostActivity", ex.toString());
			}
			enableShakingListener();

		}// onResult
	};// mGetFunnyListener

	
	/**
	 * Handles clicks
	 */
	private final View.OnClickListener mToggleListener = new View.OnClickListener() {

		// Sharing shows or hides the search rows; GPS and network apply their own toggle rules.
		public void onClick(View view) {
			int id = view.getId();
			hideVirtualKeyboard(etPost);

			switch (id) {
			case R.id.btSharingToggle:
				layoutGeolocationFields(btSharingToggle.isChecked());				
				break;

			case R.id.btGPS:
				clickOnGPSToggle();
				break;

			case R.id.btWifi:
				clickOnWifiToggle();
				break;

			}// switch

		}// onClick
	};// mToggleListener

	/**
	 * Showing starts a network search via showSharingView; hiding stops both searches and clears
	 * the application's POI.
	 */
	private void layoutGeolocationFields(boolean show) {
		if(show)
			showSharingView();
		else
			hideSharingView();
		
	}//layoutGeolocation

	/**
	 * Handles clicks
	 */
	private final View.OnClickListener mButtonListener = new View.OnClickListener() {

		// Every click first hides the keyboard. Both camera icons open the image chooser; removing
		// a picture only happens through the menu.
		public void onClick(View view) {
			int id = view.getId();
			hideVirtualKeyboard(etPost);

			switch (id) {

			case R.id.imgHome:
				goHome();
				break;

			case R.id.tvPost:
				sendPost();
				break;

			case R.id.imgGeolocationPresent:
				hideVirtualKeyboard(etPost);
				closeGeolocation();
				break;

			case R.id.imgGeolocationAbsent:
				hideVirtualKeyboard(etPost);
				openGeolocation();
				break;

			case R.id.imgHandwriting:
				hideVirtualKeyboard(etPost);
				openDoodle();
				break;

			case R.id.imgImagePresent:
				hideVirtualKeyboard(etPost);
				addImage();
				break;

			case R.id.imgImageAbsent:
				hideVirtualKeyboard(etPost);
				addImage();
				break;

			case R.id.rlLocationActionShowOnMap:
				searchOnMap();
				break;

			}

		}
	};// mButtonListener

	
	private void showSharingToggle() {
	}// showSharingToggle

	private void hideSharingToggle() {
	}// hideSharingToggle

	/**
	 * Showing the rows always resets the toggles to network on and GPS off and starts a network
	 * search.
	 */
	private void showSharingView() {
		rlSharingWay.setVisibility(View.VISIBLE);
		rlCurrentPosition.setVisibility(View.VISIBLE);
		rlLocationActionShowOnMap.setVisibility(View.VISIBLE);
		showCurrentLocationFields(true);
	}// showSharingView

	/**
	 * The position texts go back to "searching" before the rows are hidden, so reopening does not
	 * flash an old address.
	 */
	private void hideSharingView() {
		// Pulisco i dati
		tvWifiPosition.setText(getString(R.string.location_searching));
		tvGPSPosition.setText(getString(R.string.location_searching));

		// poi nascondo tutto
		rlSharingWay.setVisibility(View.GONE);
		rlCurrentPosition.setVisibility(View.GONE);
		rlLocationActionShowOnMap.setVisibility(View.GONE);
		showCurrentLocationFields(false);
		// A search still running would bring a position back: it stops too
		removeWifiProvider();
		// Clearing the application's POI here means a hidden panel never adds a position to the
		// post.
		removeGPSProvider();
		// Cancello l'oggetto dentro l'applicazione
		((MyApplication)getApplication()).setCurrPOI(null);
	}// hideSharingView


	/**
	 * At least one of the two toggles stays checked. Turning GPS off while network is off checks
	 * GPS again without touching its listener.
	 */
	private void clickOnGPSToggle() {
		if (btGPSToggle.isChecked()) {
			addGPSProvider();
			checkGPSShareMoment();
		} else {
			if (btWifiToggle.isChecked()) {
				mGPSShareMoment = SHARE_OFF;
				removeGPSProvider();
				checkGPSShareMoment();
			} else
				btGPSToggle.setChecked(true);
		}
	}// clickOnGPSToggle
	
	/**
	 * Same rule as the GPS toggle: network can be turned off only while GPS stays on; otherwise it
	 * is checked again.
	 */
	private void clickOnWifiToggle() {
		if (btWifiToggle.isChecked()) {
			addWifiProvider();
			checkWifiShareMoment();
		} else {
			if (btGPSToggle.isChecked()) {
				mWifiShareMoment = SHARE_OFF;
				removeWifiProvider();
				checkWifiShareMoment();
			} else
				btWifiToggle.setChecked(true);
		}
	}// clickOnWifiToggle
	
	/**
	 * Clears text always, and the picture and location only when they are attached or open.
	 */
	private void clearAll() {
		clearText();
		if (mImgPresent)
			removeImage();
		if (geolocationOpened)
			closeGeolocation();

	}

	/**
	 * Starts the FlurryAgent analytics session that onStop ends.
	 */
	@Override
	public void onStart(){
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_app_id));
	}
	
    @Override
    public void onStop(){
       super.onStop();
       FlurryAgent.onEndSession(this);
       // Both location listeners are removed whenever the screen stops, so no fixes arrive in the
       // background; reopening the panel starts a new search.
       removeWifiProvider();
       removeGPSProvider();
    }
    
    /**
     * Undoes the sensor registration made in onResume.
     */
    @Override
	public void onPause(){
		super.onPause();
		disableShakingListener();
	}//onPause

    
	/**
	 * Estimates motion from each accelerometer sample and asks about a funny when it goes over
	 * mShakingLevel.
	 */
	private final SensorEventListener mShakingListener = new SensorEventListener(){

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}

		public void onSensorChanged(SensorEvent event) {
			long curTime = System.currentTimeMillis();            
            // Samples closer than SHAKING_INTERVAL (100 ms) to the last evaluated one are ignored,
            // which limits how often the check runs.
            if ((curTime - mLastUpdateTime) > SHAKING_INTERVAL) {
            	long diffTime = (curTime - mLastUpdateTime);
                mLastUpdateTime = curTime;

                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // The squared magnitude is compared with the threshold. Example: x=3, y=4, z=5
                // gives 9+16+25=50, which is above the default level of 40.
                float diff = (x * x + y * y + z * z);                        
                float diffTotActual = Math.abs( diff);
            
               Log.v("SensorEventListener", "Diff Totale = "+diffTotActual);       
               // mShakerEnabled is checked as well, since events can still arrive around
               // unregistering.
               if(mShakerEnabled && diffTotActual>mShakingLevel){
            	  
            	   Log.d("PostActivity", "Shaking detected with diff="+diff);                   		
            	   PostActivity.this.wouldYouLikeAFunny();                   	
               }
               
                mLastXValue = x;
                mLastYValue = y;
                mLastZValue = z;                        
            }
		}		
	};//mShakingListener
	/**
	 * Called from onResume and after each funnies reply. It takes the first accelerometer at UI
	 * rate, unless the user turned shaking off in the settings. Without an accelerometer,
	 * mShakerEnabled stays false and disableShakingListener does nothing.
	 */
	private void enableShakingListener(){
		// Returns early when the user turned shaking off, leaving mShakerEnabled as it was.
		if (!LocalManager.getHandle().isShakingEnable()) {
			return;
		}
		// The threshold is read from resources each time, replacing the field's default of 40.
		mShakingLevel = getResources().getInteger(R.integer.shaking_level);
		mSensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        // Only the first accelerometer listed is used.
        List<Sensor> accels = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if(accels!=null && accels.size()>0){
        	Sensor sensor = accels.get(0);
        	mSensorManager.registerListener(mShakingListener, sensor, SensorManager.SENSOR_DELAY_UI);               
        	mShakerEnabled=true;
        }
        else{
        	Log.v(TAG, "There is not a suitable sensor for shaking");
        }
		
	}//enableShakingListener
	/**
	 * Does nothing unless enableShakingListener registered a sensor, so calling it twice is
	 * harmless.
	 */
	private void disableShakingListener(){
		if(mShakerEnabled){
			mSensorManager.unregisterListener(mShakingListener);
			mShakerEnabled=false;
		}
	
		
	}
    
}// PostActivity
