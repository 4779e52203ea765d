/*
 * Checks that each setting changes the behaviour of the code that reads it, and also covers log
 * out and starting at boot. Every test starts with a signed-in user, and settings are changed by
 * clicking list positions in SettingsActivity. The user's stored settings are then read back
 * through the shared LocalManager handle after initialising it with the user's key. startAgain
 * reproduces a fresh launch through the splash screen up to Home and returns the bound service
 * client, so feed polling can be observed.
 */
package com.mileren.hellotxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListView;

import com.mileren.hellotxt.activities.HomeActivity;
import com.mileren.hellotxt.activities.PostActivity;
import com.mileren.hellotxt.activities.SettingsActivity;
import com.mileren.hellotxt.activities.SignInActivity;
import com.mileren.hellotxt.activities.SplashScreenActivity;
import com.mileren.hellotxt.content.LocalManager;
import com.mileren.hellotxt.service.HTServiceAction;
import com.mileren.hellotxt.service.HTServiceClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/** Settings, each read where the app uses it; log out; start at boot. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Positions of the preferences in the settings list; position 4 is not used by these tests.
	 */
	private static final int SHARE_LOCATION = 0, START_AT_BOOT = 1, NOTIFICATIONS = 2, SHAKING = 3,
			CHECK_UPDATE = 5, LOG_OUT = 6, ABOUT = 7;

	@Rule
	public final AppDriver.Server mServer = new AppDriver.Server();
	private Application mApp;
	private String mKey;

	@Before
	public void up() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		mKey = AppDriver.signedIn("ned@mail.example", "secret1", "twitter");
	}

	/**
	 * The item click is made with no view, and the position is passed as both the position and the
	 * id.
	 */
	private static void click(SettingsActivity settings, int position) {
		ListView list = settings.getListView();
		list.performItemClick(null, position, position);
	}

	/**
	 * The handle is shared, and initialising it with the user's key reloads that user's settings.
	 * That is why it is called again after each change.
	 */
	private LocalManager settingsOfUser() {
		LocalManager lm = LocalManager.getHandle();
		lm.init(mKey, mApp);
		return lm;
	}

	/** A new start with the saved user, as far as Home; answers the service's client, bound. */
	private HTServiceClient startAgain() throws Exception {
		// Empties the queue of started activities, so the checks that follow see only activities
		// started after this point.
		while (shadowOf(mApp).getNextStartedActivity() != null) {
		}
		AppDriver.hostService();
		SplashScreenActivity splash = AppDriver.launch(SplashScreenActivity.class);
		assertTrue(AppDriver.opened(splash, HomeActivity.class, 5000));
		HTServiceClient client = HTServiceClient.getInstance();
		client.bind(mApp, null);
		return client;
	}

	@Test
	public void eachSettingChangesWhatItsReaderSees() throws Exception {
		SensorManager sm = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		SettingsActivity settings = AppDriver.launch(SettingsActivity.class);
		// One click each on notifications and shaking, plus feeds set through the change listener,
		// are then seen by the settings reader.
		click(settings, NOTIFICATIONS);
		click(settings, SHAKING);
		ListPreference feeds = (ListPreference) settings.findPreference(settings.getString(R.string.settings_feeds_key));
		feeds.getOnPreferenceChangeListener().onPreferenceChange(feeds, "10");
		LocalManager lm = settingsOfUser();
		assertTrue(lm.isPositionShared());
		assertFalse(lm.isShowNotificationEnable());
		assertFalse(lm.isShakingEnable());
		assertEquals(10, lm.getNumberOfFeeds());
		// Position sharing reads true until this click, and afterwards it reads false. The
		// notification setting keeps the value it had before.
		click(settings, SHARE_LOCATION);
		assertFalse(settingsOfUser().isPositionShared());
		assertFalse(settingsOfUser().isShowNotificationEnable());

		PostActivity post = AppDriver.launch(PostActivity.class);
		// With sharing off the post screen hides the location row. With shaking off it registers
		// no sensor listener, even though an accelerometer exists.
		assertEquals(View.INVISIBLE, post.findViewById(R.id.rlLocation).getVisibility());
		assertTrue(shadowOf(sm).getListeners().isEmpty());

		String friend = AppDriver.register("olga@mail.example", "secret1");
		AppDriver.call("user.addservice", "user_key", friend, "service", "twitter", "nick", "olga", "pwd", "pass1234");
		AppDriver.post(friend, "twitter", "quiet");
		// The friend's post is given 4 seconds to be polled, and with notifications off none is
		// shown.
		AppDriver.waitFor(() -> false, 4000);
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		click(settings, ABOUT);
		assertTrue(AppDriver.dialogText(AppDriver.shownDialog()).startsWith(settings.getString(R.string.about_title)));
		click(settings, CHECK_UPDATE);
		// Check-for-update starts an activity whose data is the market link string.
		assertEquals(settings.getString(R.string.market_hellotxt), shadowOf(settings).getNextStartedActivity().getDataString());
	}

	@Test
	public void feedsPerPageHoldsFromTheFirstPollAfterAStart() throws Exception {
		// Feeds per page is stored before the service starts, and 13 posts exceed it.
		settingsOfUser().setNumberOfFeeds("10");
		String friend = AppDriver.register("olga@mail.example", "secret1");
		AppDriver.call("user.addservice", "user_key", friend, "service", "twitter", "nick", "olga", "pwd", "pass1234");
		for (int i = 0; i < 13; i++) {
			AppDriver.post(friend, "twitter", "post " + i);
		}
		HTServiceClient client = startAgain();
		assertTrue(AppDriver.waitFor(() -> client.getFeeds() != null, 5000));
		assertEquals(10, client.getFeeds().size());
		// a refresh before the first poll
		client.unbind();
		startAgain();
		mApp.sendBroadcast(new Intent(HTServiceAction.ACTION_REFRESH_FEED));
		assertTrue(AppDriver.waitFor(() -> client.getFeeds() != null, 5000));
		assertEquals(10, client.getFeeds().size());
	}

	@Test
	public void startAtBootOpensTheSplashOnlyWhenOn() throws Exception {
		SettingsActivity settings = AppDriver.launch(SettingsActivity.class);
		// The first click switches start at boot on, and the second click at the end switches it
		// off again.
		click(settings, START_AT_BOOT);
		while (shadowOf(mApp).getNextStartedActivity() != null) {
		}
		// a reboot: a new process, whose settings handle has read no user yet
		LocalManager.getHandle().setFileName(null);
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppDriver.waitFor(() -> false, 100);
		// With the setting on, the boot broadcast starts the splash screen. With it off, no
		// activity is started.
		Intent started = shadowOf(mApp).getNextStartedActivity();
		assertEquals(SplashScreenActivity.class.getName(), started.getComponent().getClassName());

		click(settings, START_AT_BOOT);
		LocalManager.getHandle().setFileName(null);
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppDriver.waitFor(() -> false, 100);
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}

	@Test
	public void logOutForgetsTheUserAndOpensSignIn() throws Exception {
		AppDriver.launch(HomeActivity.class);
		SettingsActivity settings = AppDriver.launch(SettingsActivity.class);
		// Log out asks for confirmation. Confirming opens sign-in, and afterwards the stored last
		// user is null.
		click(settings, LOG_OUT);
		AlertDialog confirm = (AlertDialog) AppDriver.shownDialog();
		assertTrue(AppDriver.dialogText(confirm).contains(settings.getString(R.string.mex_logout_body)));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.opened(settings, SignInActivity.class, 2000));
		LocalManager lm = LocalManager.getHandle();
		lm.init("", mApp);
		assertNull(lm.getLastUser());

		AppDriver.hostService();
		SplashScreenActivity splash = AppDriver.launch(SplashScreenActivity.class);
		// With no saved user, the splash screen shows its login area instead of moving on.
		assertTrue(AppDriver.waitFor(() -> splash.findViewById(R.id.rlLogin).getVisibility() == View.VISIBLE, 5000));
	}
}
