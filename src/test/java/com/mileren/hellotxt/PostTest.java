/*
 * Drives the post screen against the local test server, covering text, chosen networks, a picture,
 * the position, drafts, joke text and content shared in from other apps. Each test signs a user
 * in, opens or reaches PostActivity, and checks what the server records as a one-line summary of
 * each post, or what the application object holds. Position comes from a simulated network fix
 * plus addresses placed in ShadowDeviceGeocoder's static list, which is emptied before every test.
 * Asynchronous work is awaited with time limits, or with a fixed wait made by polling a condition
 * that is never true.
 */
package com.mileren.hellotxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mileren.hellotxt.activities.HomeActivity;
import com.mileren.hellotxt.activities.PostActivity;
import com.mileren.hellotxt.activities.SplashScreenActivity;
import com.mileren.hellotxt.activities.UserServicesListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Posting a status with networks, picture and position; funny text; sharing into the app. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

	@Rule
	public final AppDriver.Server mServer = new AppDriver.Server();
	private MyApplication mApp;

	@Before
	public void up() throws Exception {
		mApp = (MyApplication) RuntimeEnvironment.getApplication();
		// The address list is static, so without this addresses from one test would still be there
		// in later tests.
		ShadowDeviceGeocoder.sAddresses.clear();
	}

	/**
	 * The field is tapped before the text is set, in the same order a user would touch it and then
	 * type.
	 */
	private static void write(PostActivity post, String text) {
		post.findViewById(R.id.etPost).performClick();
		((EditText) post.findViewById(R.id.etPost)).setText(text);
	}

	@Test
	public void aStatusGoesToTheNetworksAndHomeShowsIt() throws Exception {
		AppDriver.signedIn("eve@mail.example", "secret1", "twitter", "facebook");
		PostActivity post = AppDriver.openPost().get();
		write(post, "hello <world>");
		// "hello <world>" is 13 characters, and the counter shows 127, that is 140 minus 13.
		assertEquals("127", ((TextView) post.findViewById(R.id.tvCharsCount)).getText().toString());
		post.findViewById(R.id.tvPost).performClick();
		assertTrue(AppDriver.waitFor(post::isFinishing, 5000));
		// The server's record has the form "user: text [networks]", and the angle brackets arrive
		// unchanged.
		assertEquals("eve: hello <world> [twitter,facebook]", mServer.posts().get(0));
		HomeActivity home = AppDriver.launch(HomeActivity.class);
		TextView last = home.findViewById(R.id.tvLastStatusText);
		assertTrue(AppDriver.waitFor(() -> last.getText().toString().equals("hello <world>"), 5000));
	}

	@Test
	public void anUnchangedTextIsNotSentAndAServerFailureShowsTheError() throws Exception {
		AppDriver.signedIn("eve@mail.example", "secret1", "twitter");
		PostActivity post = AppDriver.openPost().get();
		// Sending the untouched text only shows the "no good" toast, and nothing is posted.
		post.findViewById(R.id.tvPost).performClick();
		assertEquals(post.getString(R.string.mex_post_no_good), ShadowToast.getTextOfLatestToast());

		write(post, "lost");
		// With the server stopped the send fails. The longer 8000 ms limit leaves time for the
		// failed connection before the error dialog appears, and the screen stays open.
		mServer.stop();
		post.findViewById(R.id.tvPost).performClick();
		assertTrue(AppDriver.waitFor(() -> AppDriver.shownDialog() != null
				&& AppDriver.dialogText(AppDriver.shownDialog()).contains(post.getString(R.string.mex_error_generic_body)), 8000));
		assertTrue(!post.isFinishing());
	}

	@Test
	public void theChosenNetworksGetThePost() throws Exception {
		AppDriver.signedIn("eve@mail.example", "secret1", "twitter", "facebook");
		PostActivity post = AppDriver.openPost().get();
		// Menu item 101 starts the per-post network chooser, which is built here from the started
		// intent.
		shadowOf(post).clickMenuItem(101);
		ActivityController<UserServicesListActivity> controller = Robolectric.buildActivity(
				UserServicesListActivity.class, shadowOf(post).getNextStartedActivity()).setup();
		UserServicesListActivity nets = controller.get();
		ListView lv = nets.findViewById(R.id.lvNetworksList);
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter() != null, 5000));
		shadowOf(lv).populateItems();
		// Toggling the first row's flag and then pausing the chooser leaves one network in the
		// application's to-be-posted list. The post that follows goes to Facebook alone.
		lv.getChildAt(0).findViewById(R.id.cbPostFlag).performClick();
		controller.pause();
		assertEquals(1, mApp.getNetworksListToBePosted().size());
		write(post, "only facebook");
		post.findViewById(R.id.tvPost).performClick();
		assertTrue(AppDriver.waitFor(post::isFinishing, 5000));
		assertEquals("eve: only facebook [facebook]", mServer.posts().get(0));
	}

	@Test
	public void aGalleryPictureAndTheNetworkPositionGoWithThePost() throws Exception {
		AppDriver.signedIn("eve@mail.example", "secret1", "twitter");
		Address address = new Address(Locale.ITALY);
		address.setAddressLine(0, "Via Torino 1");
		address.setAddressLine(1, "Milano");
		// The geocoder answer has to be in place before the fix arrives, because the shown
		// position is built from its address lines.
		ShadowDeviceGeocoder.sAddresses.add(address);
		LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		PostActivity post = AppDriver.openPost().get();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(45.46);
		fix.setLongitude(9.18);
		shadowOf(lm).simulateLocation(fix);
		// A condition that is never true simply waits 200 ms, which gives the fix time to be
		// handled.
		AppDriver.waitFor(() -> false, 200);
		// Each address line is followed by a newline, so two lines give "Via Torino 1\nMilano\n".
		assertEquals("Via Torino 1\nMilano\n", ((TextView) post.findViewById(R.id.tvWifiPosition)).getText().toString());

		post.findViewById(R.id.imgImageAbsent).performClick();
		// Action 202 on the image menu starts an ACTION_PICK request, and the gallery Uri is then
		// delivered as its result.
		mApp.getCtxMenuDialogActionTakenListener().onCtxMenuActionTaken(202);
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(GalleryProvider.install()));
		assertEquals(64, mApp.getPictureBitmap().getWidth());

		write(post, "here");
		post.findViewById(R.id.tvPost).performClick();
		assertTrue(AppDriver.waitFor(post::isFinishing, 5000));
		// The record adds the coordinates, the address text and "+picture" when they are present.
		assertEquals("eve: here [twitter] @45.46,9.18 Via Torino 1\nMilano\n +picture", mServer.posts().get(0));
	}

	@Test
	public void aFixAfterThePositionIsClosedIsNotKept() throws Exception {
		AppDriver.signedIn("eve@mail.example", "secret1", "twitter");
		LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		PostActivity post = AppDriver.openPost().get();
		// Tapping the position icon before any fix arrives means the later fix leaves the current
		// point of interest null.
		post.findViewById(R.id.imgGeolocationPresent).performClick();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(45.46);
		fix.setLongitude(9.18);
		shadowOf(lm).simulateLocation(fix);
		AppDriver.waitFor(() -> false, 200);
		assertEquals(null, mApp.getCurrPOI());
	}

	@Test
	public void theDraftIsKeptAndCanBeCleared() throws Exception {
		AppDriver.signedIn("eve@mail.example", "secret1", "twitter");
		PostActivity post = AppDriver.openPost().get();
		write(post, "draft");
		// Leaving for Home keeps the typed text as the application's current post, and a new post
		// screen restores it.
		post.findViewById(R.id.imgHome).performClick();
		assertEquals("draft", mApp.getCurrPost());
		PostActivity again = AppDriver.launch(PostActivity.class);
		EditText text = again.findViewById(R.id.etPost);
		assertEquals("draft", text.getText().toString());
		// Menu 104 clears both the field and the stored draft. Menu 105 also clears the text and
		// additionally hides the location row.
		shadowOf(again).clickMenuItem(104);
		assertEquals("", text.getText().toString());
		assertEquals("", mApp.getCurrPost());
		write(again, "all of it");
		assertEquals(View.VISIBLE, again.findViewById(R.id.rlLocation).getVisibility());
		shadowOf(again).clickMenuItem(105);
		assertEquals("", text.getText().toString());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.rlLocation).getVisibility());
	}

	@Test
	public void aLongPressOrAShakeFillsTheTextWithAJoke() throws Exception {
		AppDriver.signedIn("eve@mail.example", "secret1", "twitter");
		SensorManager sm = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer must be registered before the post screen opens, or the screen would
		// have no sensor to listen to.
		shadowOf(sm).addSensor(accelerometer);
		PostActivity post = AppDriver.openPost().get();
		EditText text = post.findViewById(R.id.etPost);
		text.performLongClick();
		assertTrue(AppDriver.dialogText(AppDriver.shownDialog()).contains(post.getString(R.string.mex_confirm_funny_msg)));
		((android.app.AlertDialog) AppDriver.shownDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(() -> text.getText().toString().startsWith("I told my phone"), 5000));

		// A reading of 25 on x with gravity on z counts as a shake and brings up the same joke
		// confirmation as the long press.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 25f, 0f, 9.8f }).build());
		assertTrue(AppDriver.dialogText(AppDriver.shownDialog()).contains(post.getString(R.string.mex_confirm_funny_msg)));
	}

	/** Shares into the app as another app does, and answers the post screen it opens after login. */
	private Activity share(Intent send) throws Exception {
		AppDriver.signedIn("eve@mail.example", "secret1", "twitter");
		// A SEND intent aimed at the splash screen acts as another app sharing in. With a saved
		// user, the splash goes to Home, and Home goes on to the post screen.
		Activity splash = AppDriver.launch(SplashScreenActivity.class, send.setAction(Intent.ACTION_SEND).setClass(mApp, SplashScreenActivity.class));
		assertTrue(AppDriver.opened(splash, HomeActivity.class, 5000));
		Activity home = AppDriver.follow(splash);
		assertTrue(AppDriver.opened(home, PostActivity.class, 5000));
		return AppDriver.follow(home);
	}

	@Test
	public void sharedTextAndPictureOpenThePostScreenAfterLogin() throws Exception {
		Activity post = share(new Intent().putExtra(Intent.EXTRA_SUBJECT, "Look").putExtra(Intent.EXTRA_TEXT, "at this")
				.putExtra(Intent.EXTRA_STREAM, GalleryProvider.install()));
		// The subject and the text are joined with one space.
		assertEquals("Look at this", ((EditText) post.findViewById(R.id.etPost)).getText().toString());
		assertEquals(64, mApp.getPictureBitmap().getWidth());
	}

	@Test
	public void styledTextWithAPictureNoProviderAnswersIsShared() throws Exception {
		// The text comes as a SpannableString, and the stream Uri names an authority that no
		// provider answers, yet the text still reaches the post field.
		Activity post = share(new Intent().putExtra(Intent.EXTRA_TEXT, new SpannableString("styled"))
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://nobody/images/1")));
		assertEquals("styled", ((EditText) post.findViewById(R.id.etPost)).getText().toString());
	}
}
