/*
 * Tests the map screen a post opens, the map snapshot used as a doodle background, and the POI
 * list. Each test signs in, preloads the geocoder shadow with one address, and enables the network
 * location provider. fix() sends a location through the LocationManager shadow. POIs go in through
 * the application's list. A choice made on the map or the list comes back as the application's
 * current POI, which is checked after the child's result is answered and the post resumed.
 */
package com.mileren.hellotxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.mileren.hellotxt.activities.DoodleActivity;
import com.mileren.hellotxt.activities.MyMapActivity;
import com.mileren.hellotxt.activities.MyMapActivityForBmp;
import com.mileren.hellotxt.activities.POIListActivity;
import com.mileren.hellotxt.activities.PostActivity;
import com.mileren.hellotxt.content.HTPOI;
import com.mileren.hellotxt.gesture.DrawingPanel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The map screen for a post's position, the map snapshot for a doodle, and the POI list. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Rule
	public final AppDriver.Server mServer = new AppDriver.Server();
	private MyApplication mApp;
	private LocationManager mLocations;

	@Before
	public void up() throws Exception {
		mApp = (MyApplication) RuntimeEnvironment.getApplication();
		AppDriver.signedIn("max@mail.example", "secret1", "twitter");
		// sAddresses is static, so it is cleared in every test before the single address is added.
		// The search test empties it again to reach the not-found case.
		ShadowDeviceGeocoder.sAddresses.clear();
		ShadowDeviceGeocoder.sAddresses.add(address("Piazza Duomo", 45.4642, 9.19));
		mLocations = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(mLocations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	private static Address address(String line, double lat, double lon) {
		Address a = new Address(Locale.ITALY);
		a.setAddressLine(0, line);
		a.setLatitude(lat);
		a.setLongitude(lon);
		return a;
	}

	private void fix(double lat, double lon) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		shadowOf(mLocations).simulateLocation(l);
		// Idling the main looper delivers the fix to the registered listeners before the next step
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<HTPOI> pois() {
		List<HTPOI> list = new ArrayList<HTPOI>();
		// Museo sits at 45.4606, 9.1806, the spot the tap test turns into pixels.
		list.add(new HTPOI("Museo", "Museo del Novecento", null, 0.0, 45.4606, 9.1806, MyApplication.PointerType.PT_NORMAL, 1003));
		list.add(new HTPOI("Farmacia", "Farmacia Duomo", null, 0.0, 45.4594, 9.1794, MyApplication.PointerType.PT_NORMAL, 1003));
		return list;
	}

	/** The device renders the map (overlays learn their map view while drawing). */
	private static void render(MapView map) {
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aTappedOrLongPressedPlaceBecomesThePostPosition() throws Exception {
		ActivityController<PostActivity> controller = AppDriver.openPost();
		PostActivity post = controller.get();
		fix(45.46, 9.18);
		mApp.setListOfPOI(pois());
		post.findViewById(R.id.rlLocationActionShowOnMap).performClick();
		MyMapActivity map = AppDriver.start(post, MyMapActivity.class);
		MapView mapView = map.findViewById(R.id.myMap);
		render(mapView);

		// GeoPoint takes microdegrees, so 45460600, 9180600 is the Museo POI. The tap lands 5 px
		// above that pixel and must still select it.
		Point p = mapView.getProjection().toPixels(new GeoPoint(45460600, 9180600), null);
		AppDriver.touch(mapView, MotionEvent.ACTION_DOWN, p.x, p.y - 5);
		AppDriver.touch(mapView, MotionEvent.ACTION_UP, p.x, p.y - 5);
		assertEquals("Museo del Novecento", map.getSelectedPOI().getDesc());

		AppDriver.touch(mapView, MotionEvent.ACTION_DOWN, 40, 40);
		// Holding down for one second of looper time makes a long press. The place under it gets
		// the shadow's only address, whose description ends in a newline and is also shown as a
		// toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppDriver.touch(mapView, MotionEvent.ACTION_UP, 40, 40);
		assertEquals("Piazza Duomo\n", map.getSelectedPOI().getDesc());
		assertEquals("Piazza Duomo\n", ShadowToast.getTextOfLatestToast());

		shadowOf(map).clickMenuItem(R.id.menu_map_satellite);
		assertTrue(mapView.isSatellite());
		map.findViewById(R.id.tvUse).performClick();
		AppDriver.answer(post, map);
		// The post is paused and resumed after the answer, and then both its current POI and the
		// GPS label show the chosen place.
		controller.pause().resume();
		assertEquals("Piazza Duomo\n", mApp.getCurrPOI().getDesc());
		assertEquals("Piazza Duomo\n", ((TextView) post.findViewById(R.id.tvGPSPosition)).getText().toString());
	}

	@Test
	public void theAddressSearchMovesTheMapOrSaysNotFound() throws Exception {
		PostActivity post = AppDriver.openPost().get();
		fix(45.46, 9.18);
		post.findViewById(R.id.rlLocationActionShowOnMap).performClick();
		MyMapActivity map = AppDriver.start(post, MyMapActivity.class);
		MapView mapView = map.findViewById(R.id.myMap);
		shadowOf(map).clickMenuItem(R.id.menu_map_search);
		assertEquals(View.VISIBLE, map.findViewById(R.id.rlSearch).getVisibility());
		((EditText) map.findViewById(R.id.etSearch_address)).setText("Piazza Duomo, Milano");
		map.findViewById(R.id.btSearch_button).performClick();
		// The centre becomes the found address: 45.4642 degrees is 45464200 microdegrees. It is
		// polled for up to 2000 ms because the result arrives later.
		assertTrue(AppDriver.waitFor(() -> mapView.getMapCenter().getLatitudeE6() == 45464200, 2000));
		assertEquals(View.GONE, map.findViewById(R.id.rlSearch).getVisibility());
		// the look-up ran off the UI thread
		assertTrue(ShadowDeviceGeocoder.sNameLookupThread != Thread.currentThread());

		// With no addresses, the same search ends in the not_find_location toast.
		ShadowDeviceGeocoder.sAddresses.clear();
		shadowOf(map).clickMenuItem(R.id.menu_map_search);
		map.findViewById(R.id.btSearch_button).performClick();
		assertTrue(AppDriver.waitFor(() -> map.getString(R.string.not_find_location).equals(ShadowToast.getTextOfLatestToast()), 2000));
	}

	@Test
	public void theMapSnapshotBecomesTheDoodleBackground() throws Exception {
		PostActivity post = AppDriver.openPost().get();
		// With no current POI, the snapshot map must centre on the location fix given next.
		mApp.setCurrPOI(null);
		post.findViewById(R.id.imgHandwriting).performClick();
		mApp.getCtxMenuDialogActionTakenListener().onCtxMenuActionTaken(502);
		MyMapActivityForBmp map = AppDriver.start(post, MyMapActivityForBmp.class);
		fix(41.9, 12.5);
		MapView mapView = map.findViewById(R.id.myMap);
		// 41.9 degrees is 41900000 microdegrees at the map centre.
		assertEquals(41900000, mapView.getMapCenter().getLatitudeE6());
		map.findViewById(R.id.tvUse).performClick();
		// tvUse stores the map snapshot as the doodle bitmap before the post gets the result. The
		// doodle's panel then has it as its background (getSfondo).
		assertNotNull(mApp.getDoodleBitmap());
		AppDriver.answer(post, map);
		DoodleActivity doodle = AppDriver.start(post, DoodleActivity.class);
		assertNotNull(((DrawingPanel) doodle.findViewById(R.id.customView)).getSfondo());
	}

	@Test
	public void aPoiPickedFromTheListIsTheCurrentOneAndHomeCancels() throws Exception {
		mApp.setListOfPOI(pois());
		POIListActivity list = AppDriver.launch(POIListActivity.class);
		ListView lv = list.findViewById(R.id.lvPOIList);
		shadowOf(lv).populateItems();
		assertEquals(2, lv.getAdapter().getCount());
		// Picking row 1 makes Farmacia Duomo the current POI and sets RESULT_OK.
		lv.getChildAt(1).findViewById(R.id.rlPOIRow).performClick();
		assertEquals("Farmacia Duomo", mApp.getCurrPOI().getDesc());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

		POIListActivity again = AppDriver.launch(POIListActivity.class);
		// The home image cancels: the result is RESULT_CANCELED and the list finishes.
		again.findViewById(R.id.imgHome).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		assertTrue(again.isFinishing());
	}
}
