/*
 * Robolectric tests of the start, sign-up and sign-in screens, run against a local ApiServer that
 * the Server rule starts for each test. Each test hosts a freshly built service through
 * AppDriver.hostService before launching an activity. It then drives the views and waits through
 * AppDriver.waitFor, because replies arrive on worker threads and reach the screen only when the
 * main looper is run.
 */
package com.mileren.hellotxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mileren.hellotxt.activities.HomeActivity;
import com.mileren.hellotxt.activities.SignInActivity;
import com.mileren.hellotxt.activities.SignUpActivity;
import com.mileren.hellotxt.activities.SplashScreenActivity;
import com.mileren.hellotxt.content.HTApplicationUser;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.HTUserKey;
import com.mileren.hellotxt.content.LocalManager;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.RemoteApiManager;
import com.mileren.hellotxt.service.HTServiceAction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Start check, sign up, sign in and auto-login against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Running around each test; a test can take it down early with mServer.stop().
	 */
	@Rule
	public final AppDriver.Server mServer = new AppDriver.Server();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Launches a fresh activity of the class, fills the three fields and presses Next; sign-in
	 * callers pass an empty repeat. The activity is returned so its error text or the activities
	 * it started can be checked.
	 */
	private static <T extends Activity> T fill(Class<T> cls, String mail, String pass, String repeat) {
		T a = AppDriver.launch(cls);
		((EditText) a.findViewById(R.id.etEmail)).setText(mail);
		((EditText) a.findViewById(R.id.etPassword)).setText(pass);
		((EditText) a.findViewById(R.id.etRePassword)).setText(repeat);
		a.findViewById(R.id.btNext).performClick();
		return a;
	}

	/**
	 * Reads the last user that LocalManager saved on the device; null when none is saved.
	 */
	private static HTApplicationUser savedUser() {
		LocalManager lm = LocalManager.getHandle();
		lm.init("", RuntimeEnvironment.getApplication());
		return lm.getLastUser();
	}

	@Test
	public void startWithNoSavedUserOffersSignInAndSignUp() throws Exception {
		// The service must be hosted before the launch, so the splash screen's bindService reaches
		// the real service.
		AppDriver.hostService();
		Activity splash = AppDriver.launch(SplashScreenActivity.class);
		assertTrue(AppDriver.waitFor(() -> splash.findViewById(R.id.rlLogin).getVisibility() == View.VISIBLE, 5000));
		assertNull(AppDriver.shownDialog());
		assertEquals("1.0", text(splash, R.id.tvBuildNumber));
		splash.findViewById(R.id.btSignUp).performClick();
		assertTrue(AppDriver.opened(splash, SignUpActivity.class, 1000));
	}

	@Test
	public void startWithTheServerDownShowsTheNoConnectionDialog() throws Exception {
		// The server is stopped before the service is hosted, so the start check fails from its
		// first request.
		mServer.stop();
		AppDriver.hostService();
		Activity splash = AppDriver.launch(SplashScreenActivity.class);
		assertTrue(AppDriver.waitFor(() -> AppDriver.shownDialog() != null
				&& AppDriver.dialogText(AppDriver.shownDialog()).contains(splash.getString(R.string.mex_internet_off)), 5000));
		// the connectivity check connects
		int[] checked = { 1 };
		// checked starts at 1, so reading -1 proves the callback ran and delivered the failure
		// value.
		RemoteApiManager.getHandle().checkConnectivity(splash.getString(R.string.api_host_dev), new OnContentResultListener<Integer>() {
			public void onResult(Integer result) {
				checked[0] = result;
			}

			public void onError(int status, String message) {
			}
		});
		assertTrue(AppDriver.waitFor(() -> checked[0] == -1, 5000));
	}

	@Test
	public void aUserKeyReplyIsRead() throws Exception {
		// Checks parsing alone, with no server: the reply text is read as a user-key payload once
		// the type is set.
		HTRsp rsp = new HTRsp("<rsp status=\"OK\"><user_key>k42</user_key></rsp>", RuntimeEnvironment.getApplication());
		rsp.setType(HTRsp.PayloadType.T_USER_KEY);
		assertEquals("k42", ((HTUserKey) rsp.getPayload()).getUserKey());
	}

	@Test
	public void signUpRegistersLogsInValidatesAndOpensHome() throws Exception {
		AppDriver.hostService();
		SignUpActivity a = fill(SignUpActivity.class, "anna@mail.example", "secret1", "secret1");
		assertTrue(AppDriver.opened(a, HomeActivity.class, 5000));
		// The saved nick is the part of the mail before the @, and the password is stored as it
		// was typed.
		HTApplicationUser user = savedUser();
		assertEquals("anna", user.getNick());
		assertEquals("secret1", user.getPassword());
		assertTrue(user.getAvatarUrl().endsWith("/avatar/anna.png"));
	}

	@Test
	public void signUpReportsEachBadField() throws Exception {
		AppDriver.hostService();
		// Each case launches a fresh screen. A malformed mail and a mismatched repeat show in
		// tvErrore, while a short password shows only as a toast; all three are caught before any
		// reply is awaited.
		SignUpActivity a = fill(SignUpActivity.class, "not-a-mail", "secret1", "secret1");
		assertEquals(a.getString(R.string.mex_mail_not_valid), text(a, R.id.tvErrore));

		fill(SignUpActivity.class, "anna@mail.example", "abc", "abc");
		assertEquals(a.getString(R.string.mex_password_too_short), ShadowToast.getTextOfLatestToast());

		a = fill(SignUpActivity.class, "anna@mail.example", "secret1", "secret2");
		assertEquals(a.getString(R.string.mex_password_not_match), text(a, R.id.tvErrore));

		// The address is taken first through the API. The error text therefore comes from the
		// server's reply, and no activity may start.
		AppDriver.register("anna@mail.example", "other12");
		SignUpActivity taken = fill(SignUpActivity.class, "anna@mail.example", "secret1", "secret1");
		assertTrue(AppDriver.waitFor(() -> text(taken, R.id.tvErrore).contains("already registered"), 5000));
		assertNull(shadowOf(taken).peekNextStartedActivity());
	}

	@Test
	public void signInWithNickLogsInAndSavesTheUser() throws Exception {
		// Registered by mail and signed in by nick; the saved key must equal the one register
		// answered.
		String key = AppDriver.register("bob@mail.example", "secret1");
		AppDriver.hostService();
		SignInActivity a = fill(SignInActivity.class, "bob", "secret1", "");
		assertTrue(AppDriver.opened(a, HomeActivity.class, 5000));
		assertEquals(key, savedUser().getUserKey());
	}

	@Test
	public void signInReportsEmptyFieldsAndAWrongPassword() throws Exception {
		AppDriver.register("bob@mail.example", "secret1");
		AppDriver.hostService();
		SignInActivity a = fill(SignInActivity.class, "", "secret1", "");
		assertEquals(a.getString(R.string.mex_account_not_valid), text(a, R.id.tvErrore));
		a = fill(SignInActivity.class, "bob", "", "");
		assertEquals(a.getString(R.string.mex_password_not_valid), text(a, R.id.tvErrore));

		// The server refuses the wrong password. Its message is shown as sent, and nothing is
		// saved on the device.
		SignInActivity wrong = fill(SignInActivity.class, "bob@mail.example", "nope", "");
		assertTrue(AppDriver.waitFor(() -> text(wrong, R.id.tvErrore).equals("Wrong nick or password"), 5000));
		assertNull(savedUser());

		// The forgot-password link starts an activity whose data is the link_forgot_password
		// string.
		wrong.findViewById(R.id.tvForgotPasswordClick).performClick();
		Intent link = shadowOf(wrong).getNextStartedActivity();
		assertEquals(wrong.getString(R.string.link_forgot_password), link.getDataString());
	}

	/** A user registered with "secret1" and saved on the device with the given password; the app starts. */
	private static Activity startWithSavedUser(String savedPassword) throws Exception {
		// The server knows only secret1, so any other savedPassword makes the automatic login
		// fail. LocalManager is set up with the key before the user is saved, and the service is
		// hosted afterwards.
		String key = AppDriver.register("carl@mail.example", "secret1");
		LocalManager lm = LocalManager.getHandle();
		lm.init(key, RuntimeEnvironment.getApplication());
		lm.setAsLastUser(new HTApplicationUser("carl", savedPassword, "carl", "", key));
		AppDriver.hostService();
		return AppDriver.launch(SplashScreenActivity.class);
	}

	@Test
	public void aSavedUserIsLoggedInAutomatically() throws Exception {
		Activity splash = startWithSavedUser("secret1");
		assertTrue(AppDriver.opened(splash, HomeActivity.class, 5000));
		String key = savedUser().getUserKey();
		// Scans every message logged during the run for the user key.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(key));
		}
	}

	@Test
	public void aRefusedAutomaticLoginShowsTheLoginErrorDialog() throws Exception {
		Activity splash = startWithSavedUser("changed");
		assertTrue(AppDriver.waitFor(() -> AppDriver.shownDialog() != null
				&& AppDriver.dialogText(AppDriver.shownDialog()).contains("Wrong nick or password"), 5000));
		// After the refusal the splash screen stays put with no activity started, and the saved
		// user remains on the device.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		assertNotNull(savedUser());
		// the service tells its receivers, the widget among them
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> HTServiceAction.ACTION_NOT_LOGGED.equals(i.getAction())));
	}
}
