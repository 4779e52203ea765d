/*
 * This entry screen either forwards straight to SplashScreenActivity or shows a debug panel of
 * buttons. The panel appears when the debug_mode integer resource differs from DEBUG_MODE_OFF. The
 * buttons open sign-up, sign-in, map, POI list, doodle and post screens, or run an API test. The
 * map and POI-list buttons first store a built-in list of points in MyApplication and start their
 * screen for REQUEST_FOR_MY_POI; onActivityResult then reads the chosen point back from the
 * application. The API test registers a user through RemoteApiManager and logs the outcome with
 * the user key masked.
 */
package com.mileren.hellotxt.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTPOI;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.HTUserRegister;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.RemoteApiManager;
import com.mileren.hellotxt.res.Constant;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends BaseActivity {

	/**
	 * The tag is "BaseActivity", so log lines from this class appear under that tag.
	 */
	private static final String TAG = "BaseActivity";

	/**
	 * One listener serves every debug button and dispatches on view id; ids not in the switch are
	 * ignored.
	 */
	private final View.OnClickListener mButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btNormal:
				normalLaunch();
				break;

			case R.id.btSignUp:
				Intent myIntent = new Intent(getApplicationContext(),
						SignUpActivity.class);
				startActivity(myIntent);
				break;

			case R.id.btSignIn:
				Intent myIntent1 = new Intent(getApplicationContext(),
						SignInActivity.class);
				startActivity(myIntent1);
				break;

			// The list must be in MyApplication before the map starts, because MyMapActivity reads
			// getListOfPOI in its onCreate.
			case R.id.btMap:
				MyApplication mApp = (MyApplication) getApplication();
				mApp.setListOfPOI(createFakePOIList());
				Intent myIntent2 = new Intent(getApplicationContext(),
						MyMapActivity.class);
				startActivityForResult(myIntent2, MyApplication.REQUEST_FOR_MY_POI);
				break;

			case R.id.btPoiList:
				MyApplication mApp2 = (MyApplication) getApplication();
				mApp2.setListOfPOI(createFakePOIList());
				Intent myIntent3 = new Intent(getApplicationContext(),
						POIListActivity.class);
				startActivityForResult(myIntent3, MyApplication.REQUEST_FOR_MY_POI);
				break;

			case R.id.btProvaAPI_1:
				testAPI(1);
				break;
			
			case R.id.btProvaAPI_2:
				testAPI(2);
				break;
			
			case R.id.btDoodle:
				testDoodle();
				break;
				
			case R.id.btMapDoodle:
				testMapDoodle();
				break;
			}
		}
	};

	/**
	 * Builds 18 points: 3 "Museo", 3 "Farmacia" and 12 "Ristorazione". One decoded bitmap is
	 * shared by every entry. Each point gets title, description, icon, distance 0.0, latitude and
	 * longitude in degrees, PT_NORMAL and GEOLOCATION_PROVIDER_USER. That argument order matches
	 * how MyMapActivity builds its own HTPOI and then sets the same fields through setters.
	 */
	private List<HTPOI> createFakePOIList() {
		List<HTPOI> newPOIlist = new ArrayList<HTPOI>();

		Bitmap IconBar = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.blinko_big);

		newPOIlist.add(new HTPOI("Museo",
				"Chiesa San Vincenzo in Prato", IconBar, 0.0,
				45.457703688157785, 9.173734188079834,
				MyApplication.PointerType.PT_NORMAL, MyApplication.GEOLOCATION_PROVIDER_USER));

		newPOIlist.add(new HTPOI("Museo",
				"Fondazione Sant'Ambrogio Per La Cultura Cristiana", IconBar,
				0.0, 45.45447888167242, 9.18034315109253,
				MyApplication.PointerType.PT_NORMAL, MyApplication.GEOLOCATION_PROVIDER_USER));
		
		newPOIlist.add(new HTPOI("Museo",
				"Teatro I Soc. Coop. A R.L.", IconBar,
				0.0, 45.45508848583188, 9.17658805847168,
				MyApplication.PointerType.PT_NORMAL, MyApplication.GEOLOCATION_PROVIDER_USER));

		newPOIlist.add(new HTPOI("Farmacia",
				"Farmacia Ariberto", IconBar, 0.0,
				45.458238002344295, 9.172242879867554,
				MyApplication.PointerType.PT_NORMAL, MyApplication.GEOLOCATION_PROVIDER_USER));

		newPOIlist.add(new HTPOI("Farmacia",
				"Farmacia Del Corso", IconBar, 0.0,
				45.45666138464509, 9.17484998703003,
				MyApplication.PointerType.PT_NORMAL, MyApplication.GEOLOCATION_PROVIDER_USER));

		newPOIlist.add(new HTPOI("Farmacia",
				"Farmacia Genova", IconBar, 0.0, 45.45636788054057,
				9.174388647079468, MyApplication.PointerType.PT_NORMAL,
				MyApplication.GEOLOCATION_PROVIDER_USER));

		newPOIlist.add(new HTPOI("Ristorazione",
				"Ristorante Al Porto", IconBar, 0.0,
				45.4559389102552, 9.173648357391357,
				MyApplication.PointerType.PT_NORMAL, MyApplication.GEOLOCATION_PROVIDER_USER));

		newPOIlist.add(new HTPOI("Ristorazione",
				"Ristorante Zio Pesce", IconBar, 0.0,
				45.455889992383796, 9.174994826316833,
				MyApplication.PointerType.PT_NORMAL, MyApplication.GEOLOCATION_PROVIDER_USER));

		newPOIlist.add(new HTPOI("Ristorazione",
				"Osteria dei 5 sensi", IconBar, 0.0,
				45.45574323851499, 9.174844622612, MyApplication.PointerType.PT_NORMAL,
				MyApplication.GEOLOCATION_PROVIDER_USER));

		newPOIlist.add(new HTPOI("Ristorazione",
				"Ristorante ai Sabbioni", IconBar, 0.0,
				45.45472723971803, 9.175289869308472,
				MyApplication.PointerType.PT_NORMAL, MyApplication.GEOLOCATION_PROVIDER_USER));

		newPOIlist.add(new HTPOI("Ristorazione",
				"Ristorante Da Giordano Il Bolognese", IconBar, 0.0,
				45.4583019691963, 9.177226424217224,
				MyApplication.PointerType.PT_NORMAL, MyApplication.GEOLOCATION_PROVIDER_USER));

		newPOIlist.add(new HTPOI("Ristorazione",
				"B & B Sant'Agostino", IconBar, 0.0,
				45.45871587060235, 9.175300598144531,
				MyApplication.PointerType.PT_NORMAL, MyApplication.GEOLOCATION_PROVIDER_USER));

		newPOIlist.add(new HTPOI("Ristorazione",
				"This Is Not A Sushi Bar", IconBar, 0.0,
				45.45808749181809, 9.177998900413513,
				MyApplication.PointerType.PT_NORMAL, MyApplication.GEOLOCATION_PROVIDER_USER));

		newPOIlist.add(new HTPOI("Ristorazione",
				"Pizzeria Naturale", IconBar, 0.0,
				45.45858417502996, 9.178454875946045,
				MyApplication.PointerType.PT_NORMAL, MyApplication.GEOLOCATION_PROVIDER_USER));

		newPOIlist.add(new HTPOI("Ristorazione",
				"Osteria dell'Operetta", IconBar, 0.0,
				45.45500946344222, 9.180471897125244,
				MyApplication.PointerType.PT_NORMAL, MyApplication.GEOLOCATION_PROVIDER_USER));

		newPOIlist.add(new HTPOI("Ristorazione",
				"L'Osteria Del Pallone", IconBar, 0.0,
				45.45256724071267, 9.176255464553833,
				MyApplication.PointerType.PT_NORMAL, MyApplication.GEOLOCATION_PROVIDER_USER));

		newPOIlist.add(new HTPOI("Ristorazione",
				"Ristorante Giapponese Wa Fu", IconBar, 0.0,
				45.45392947968557, 9.17407751083374,
				MyApplication.PointerType.PT_NORMAL, MyApplication.GEOLOCATION_PROVIDER_USER));

		newPOIlist.add(new HTPOI("Ristorazione",
				"Trattoria La Magolfa", IconBar, 0.0,
				45.4500383562668, 9.175364971160889,
				MyApplication.PointerType.PT_NORMAL, MyApplication.GEOLOCATION_PROVIDER_USER));

		return newPOIlist;
	}


	/**
	 * finish is called before startActivity. startActivity still runs from this context, and
	 * because this screen is finishing, back from the splash screen does not return here.
	 */
	private void normalLaunch() {
		Intent myIntent = new Intent(getApplicationContext(),
				SplashScreenActivity.class);
		finish();
		startActivity(myIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With debug off no layout is set, and the activity forwards at once without ever showing
		// the panel.
		if (getResources().getInteger(R.integer.debug_mode) == MyApplication.DEBUG_MODE_OFF) {
			normalLaunch();
		} else {

			setContentView(R.layout.launch);

			((Button) findViewById(R.id.btNormal))
					.setOnClickListener(mButtonListener);

			((Button) findViewById(R.id.btSignIn))
					.setOnClickListener(mButtonListener);
			
			((Button) findViewById(R.id.btSignUp))
					.setOnClickListener(mButtonListener);


			((Button) findViewById(R.id.btMap))
					.setOnClickListener(mButtonListener);
			
			((Button) findViewById(R.id.btPoiList))
					.setOnClickListener(mButtonListener);

			((Button) findViewById(R.id.btProvaAPI_1))
					.setOnClickListener(mButtonListener);
			
			((Button) findViewById(R.id.btProvaAPI_2))
					.setOnClickListener(mButtonListener);
			
			((Button) findViewById(R.id.btDoodle))
					.setOnClickListener(mButtonListener);
			
			((Button) findViewById(R.id.btMapDoodle))
			.setOnClickListener(mButtonListener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Three request codes are handled. For REQUEST_FOR_MY_POI, RESULT_OK means the picked
		// point is in MyApplication, since MyMapActivity calls setCurrPOI before setting
		// RESULT_OK. Any other result shows a fixed toast.
		if (requestCode == MyApplication.REQUEST_FOR_MY_POI) {
			Log.e(TAG, "REQUEST_FOR_MY_POI");
			if (resultCode == RESULT_OK) {
				MyApplication mApp = (MyApplication) getApplication();
				HTPOI aPoi = mApp.getCurrPOI();
				Toast.makeText(getApplicationContext(), aPoi.getDesc(),
						Toast.LENGTH_SHORT).show();
			} else {
				Log.e(TAG, "not a RESULT_OK");

				Toast.makeText(getApplicationContext(), "NO POI SELECTED",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == MyApplication.REQUEST_FOR_COLOR) {

			Log.e(TAG, "REQUEST_FOR_COLOR");
			if (resultCode == RESULT_OK) {
				Log.e(TAG, "RESULT_OK");

				// On RESULT_OK the intent is dereferenced, so data must be non-null. A missing
				// Constant.EXTRA_COLOR extra reads as 0.
				Bundle bBack = data.getExtras();
				int tmpColor = bBack.getInt(Constant.EXTRA_COLOR);

				Toast.makeText(getApplicationContext(),
						String.valueOf(tmpColor), Toast.LENGTH_SHORT).show();

			} else {
				Log.e(TAG, "not a RESULT_OK");
			}
		} else if (requestCode == MyApplication.REQUEST_FOR_MAP_FOR_DOODLE) {
			Log.e(TAG, "REQUEST_FOR_MAP_FOR_DOODLE");
			// A successful map pick made for a doodle opens DoodleActivity, the same screen the
			// doodle button opens.
			if (resultCode == RESULT_OK) {
				Log.e(TAG, "RESULT_OK");
				testDoodle();
			} else {
				Log.e(TAG, "not a RESULT_OK");
			}
		}
		
	}
	
	/**
	 * Only case 1 does anything; 2 and every other value leave the method with no effect.
	 */
	private void testAPI(int whichAPI) {
		switch (whichAPI) {
		case 1:
			OnContentResultListener<HTRsp> listener = new OnContentResultListener<HTRsp>() {
				public void onResult(HTRsp rsp) {
					Log.e(TAG, "Result: BEGIN");
					Log.e(TAG, "-----------------------------------");
					Log.e(TAG, "Result is: " + rsp.printValues());
					Log.e(TAG, "-----------------------------------");
					Log.e(TAG, "Result: END");
					hideLoadingDialog();
					
					// The payload type is set to T_USER_REGISTER before getPayload is cast to
					// HTUserRegister. A payload of another class throws ClassCastException, which
					// the catch below logs.
					rsp.setType(HTRsp.PayloadType.T_USER_REGISTER);
					
					try {
						HTUserRegister user = (HTUserRegister)rsp.getPayload();
						Log.e(TAG, "User registered: " + (user.getUserKey() != null ? "***" : "null"));
					} 
					catch (Exception e) {
					    Log.e(TAG, e.toString());
					}
				}

				public void onError(int errCode, String errMsg) {
					Log.e(TAG, "Error: " + errMsg);
					handleGenericError(errCode, errMsg);
				}
			};
			
			RemoteApiManager rApi = RemoteApiManager.getHandle();

			rApi.init(this);

			// The dialog is shown before the call. onResult hides it, while onError leaves it to
			// handleGenericError.
			showLoadingDialog();

			rApi.callUserRegister("user@mail.example", "hellotxt", listener);

			break;
		case 2:
			break;
		}
	}

	/**
	 * Starts DoodleActivity without a request code, so no result comes back here.
	 */
	private void testDoodle() {
		Intent myIntent = new Intent(getApplicationContext(), DoodleActivity.class);
		startActivity(myIntent); 
	}

	/**
	 * Starts PostActivity, also with no result expected.
	 */
	private void testMapDoodle() {
		Intent intent = new Intent(LaunchActivity.this, PostActivity.class);
		startActivity(intent);
	}
}
