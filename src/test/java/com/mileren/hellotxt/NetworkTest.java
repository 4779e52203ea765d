/*
 * Drives the network screens against a local test server and checks both what the screens show and
 * what the server then lists for the user. Each test first signs a user in with a chosen set of
 * networks, which sets mKey. It then clicks through the activities the way a user would, following
 * each started screen in turn. Lists load asynchronously, so every list is awaited with a time
 * limit and then laid out before rows are clicked. Results are checked as substrings of the
 * server's service listing, as server-side invite records, or as toasts and dialogs.
 */
package com.mileren.hellotxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mileren.hellotxt.activities.DoodleActivity;
import com.mileren.hellotxt.activities.HomeActivity;
import com.mileren.hellotxt.activities.InviteFriendsListActivity;
import com.mileren.hellotxt.activities.InviteNetsListActivity;
import com.mileren.hellotxt.activities.InviteSendActivity;
import com.mileren.hellotxt.activities.OAuthActivity;
import com.mileren.hellotxt.activities.OAuthFacebookActivity;
import com.mileren.hellotxt.activities.ServiceAddEditActivity;
import com.mileren.hellotxt.activities.ServicesListActivity;
import com.mileren.hellotxt.activities.ServicesListToBeAddedActivity;
import com.mileren.hellotxt.content.HTApplicationNetwork;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** Connected networks: list, edit, delete, add (generic, Twitter, Facebook); inviting a Facebook friend. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	/**
	 * JUnit makes a new test object for every test method, so each test gets its own server
	 * instance.
	 */
	@Rule
	public final AppDriver.Server mServer = new AppDriver.Server();
	private MyApplication mApp;
	/**
	 * Set by each test from the sign-in call, and it must be set before services() is called.
	 */
	private String mKey;

	@Before
	public void up() throws Exception {
		mApp = (MyApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Returns the server's listing of the signed-in user's services as text, which the tests
	 * search for fragments such as "<nick>plurker</nick>".
	 */
	private String services() throws Exception {
		return AppDriver.call("user.services", "user_key", mKey);
	}

	/**
	 * Waits up to 5000 ms for the adapter to report exactly rows items and fails the assertion
	 * otherwise. populateItems then creates the child views, and getChildAt needs those to return
	 * rows.
	 */
	private static ListView list(Activity a, int id, int rows) throws InterruptedException {
		ListView lv = a.findViewById(id);
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows, 5000));
		shadowOf(lv).populateItems();
		return lv;
	}

	/**
	 * Linear search that returns the first adapter position whose network id matches. It assumes
	 * every item is an HTApplicationNetwork, and an id that is not in the list fails the test
	 * rather than returning -1.
	 */
	private static int row(ListView lv, String netId) {
		ListAdapter adapter = lv.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((HTApplicationNetwork) adapter.getItem(i)).getNetId().equals(netId)) {
				return i;
			}
		}
		throw new AssertionError(netId + " not listed");
	}

	/** The browser's part: loads the page the web view was given and hands its redirect to the client. */
	private static void browse(WebView webView) throws Exception {
		// Opening the connection does not send the request yet; the request goes out when the
		// first header is read.
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
		// Redirects must be switched off before getHeaderField sends the request, so that the
		// Location of the redirect response is read instead of being followed.
		c.setInstanceFollowRedirects(false);
		String location = c.getHeaderField("Location");
		c.disconnect();
		// The redirect target is handed to the web view client as a navigation, which is how the
		// OAuth screens receive the callback.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
	}

	/**
	 * Opens the user's own networks screen, taps "add" and returns the screen of networks that can
	 * still be added once it lists exactly rows entries.
	 */
	private ServicesListToBeAddedActivity available(int rows) throws Exception {
		ServicesListActivity mine = AppDriver.launch(ServicesListActivity.class);
		// The add tap is only made after the application holds the user's networks list.
		assertTrue(AppDriver.waitFor(() -> mApp.getNetworksList() != null, 5000));
		mine.findViewById(R.id.tvAddNetwork).performClick();
		ServicesListToBeAddedActivity add = (ServicesListToBeAddedActivity) AppDriver.follow(mine);
		list(add, R.id.lvNetworksListAvailable, rows);
		return add;
	}

	/**
	 * The list must already be laid out, which available() has done, because the click goes to the
	 * row view returned by getChildAt.
	 */
	private static void pick(ServicesListToBeAddedActivity add, String netId) {
		ListView lv = add.findViewById(R.id.lvNetworksListAvailable);
		lv.getChildAt(row(lv, netId)).findViewById(R.id.rlNetworkRow).performClick();
	}

	@Test
	public void connectedNetworksAreListedEditedAndDeleted() throws Exception {
		// Two networks are connected, so the list below must reach exactly 2 rows.
		mKey = AppDriver.signedIn("jon@mail.example", "secret1", "twitter", "plurk");
		ServicesListActivity mine = AppDriver.launch(ServicesListActivity.class);
		ListView lv = list(mine, R.id.lvNetworksList, 2);
		int plurk = row(lv, "plurk");
		assertEquals("n_plurk", ((TextView) lv.getChildAt(plurk).findViewById(R.id.tvNetworkUsername)).getText().toString());

		// The long press on the Twitter row offers a single context action, which is checked
		// against the Plurk row that follows.
		lv.getChildAt(row(lv, "twitter")).findViewById(R.id.rlNetworkRow).performLongClick();
		assertEquals(1, mApp.getCtxMenuActions().length);
		lv.getChildAt(plurk).findViewById(R.id.rlNetworkRow).performLongClick();
		// Action 601 is followed into the edit screen, which comes up with the current nick filled
		// in.
		mApp.getCtxMenuDialogActionTakenListener().onCtxMenuActionTaken(601);
		ServiceAddEditActivity edit = (ServiceAddEditActivity) AppDriver.follow(mine);
		EditText nick = edit.findViewById(R.id.etAddNetNick);
		assertEquals("n_plurk", nick.getText().toString());
		nick.setText("plurker");
		((EditText) edit.findViewById(R.id.etAddNetPassword)).setText("newpass");
		edit.findViewById(R.id.btConnectChange).performClick();
		// The edit screen finishes only after the change is saved, so the server listing is read
		// after that.
		assertTrue(AppDriver.waitFor(edit::isFinishing, 5000));
		assertTrue(services().contains("<nick>plurker</nick>"));

		// The earlier row index is reused; the list still holds both networks in the same order.
		lv.getChildAt(plurk).findViewById(R.id.rlNetworkRow).performLongClick();
		// Action 600 brings up the delete confirmation dialog, and its positive button confirms
		// the delete.
		mApp.getCtxMenuDialogActionTakenListener().onCtxMenuActionTaken(600);
		((AlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(() -> mine.getString(R.string.mex_network_removed).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(services().contains("plurk"));
		// After the delete the list reloads to a single row, which is the Twitter one.
		list(mine, R.id.lvNetworksList, 1);
		// the next delete names its own network
		lv.getChildAt(0).findViewById(R.id.rlNetworkRow).performLongClick();
		mApp.getCtxMenuDialogActionTakenListener().onCtxMenuActionTaken(600);
		// Checks that the confirmation text starts with the display name of the network being
		// deleted.
		assertTrue(AppDriver.dialogText(AppDriver.shownDialog()).contains("Twitter " + mine.getString(R.string.mex_network_delete_body)));
	}

	@Test
	public void aGenericNetworkIsAddedWithNickAndPassword() throws Exception {
		mKey = AppDriver.signedIn("jon@mail.example", "secret1", "twitter");
		// the catalogue less Twitter (connected) and the OAuth networks the app cannot add
		ServicesListToBeAddedActivity add = available(10);
		pick(add, "plurk");
		ServiceAddEditActivity edit = (ServiceAddEditActivity) AppDriver.follow(add);
		((EditText) edit.findViewById(R.id.etAddNetNick)).setText("jo");
		((EditText) edit.findViewById(R.id.etAddNetPassword)).setText("secret");
		// The nick "jo" is refused locally with a dialog containing "almeno", and nothing reaches
		// the server.
		edit.findViewById(R.id.btConnectChange).performClick();
		assertTrue(AppDriver.dialogText(AppDriver.shownDialog()).contains("almeno"));
		((EditText) edit.findViewById(R.id.etAddNetNick)).setText("jonny");
		edit.findViewById(R.id.btConnectChange).performClick();
		// After the longer nick is accepted, the screen finishes and the server lists the new
		// nick.
		assertTrue(AppDriver.waitFor(edit::isFinishing, 5000));
		assertTrue(services().contains("<nick>jonny</nick>"));

		// A second add screen is opened directly with the same nick. The first attempt uses a
		// short password, and its error dialog is dismissed.
		ServiceAddEditActivity again = AppDriver.launch(ServiceAddEditActivity.class);
		((EditText) again.findViewById(R.id.etAddNetNick)).setText("jonny");
		((EditText) again.findViewById(R.id.etAddNetPassword)).setText("se");
		again.findViewById(R.id.btConnectChange).performClick();
		((AlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// a second error shows its own text
		((EditText) again.findViewById(R.id.etAddNetPassword)).setText("secret");
		again.findViewById(R.id.btConnectChange).performClick();
		// This error comes back from the server asynchronously, so the test waits for a dialog
		// that has the server's text.
		assertTrue(AppDriver.waitFor(() -> AppDriver.shownDialog() != null
				&& AppDriver.dialogText(AppDriver.shownDialog()).contains("already connected"), 5000));
	}

	@Test
	public void twitterIsAddedThroughOAuth() throws Exception {
		mKey = AppDriver.signedIn("jon@mail.example", "secret1", "plurk");
		// With Plurk connected instead of Twitter, the available list still has 10 rows, and
		// Twitter is among them.
		ServicesListToBeAddedActivity add = available(10);
		pick(add, "twitter");
		OAuthActivity oauth = (OAuthActivity) AppDriver.follow(add);
		// Playing the browser's part completes the OAuth exchange, and the screen then finishes by
		// itself.
		browse(oauth.findViewById(R.id.webview));
		assertTrue(AppDriver.waitFor(oauth::isFinishing, 5000));
		assertTrue(services().contains("<service id=\"twitter\""));
	}

	/** Home's invite with no Facebook connected, as far as Facebook's authorize page. */
	private OAuthFacebookActivity facebookAuthorize() throws Exception {
		// Only Twitter is connected, so inviting from Home first shows the "no networks to invite
		// from" toast. It then moves on to adding Facebook. This sets mKey, so tests call this
		// helper first.
		mKey = AppDriver.signedIn("jon@mail.example", "secret1", "twitter");
		HomeActivity home = AppDriver.launch(HomeActivity.class);
		assertTrue(AppDriver.waitFor(() -> mApp.getAppNets() != null, 5000));
		shadowOf(home).clickMenuItem(R.id.menu_home_invite_friends);
		assertEquals(home.getString(R.string.mex_no_networks_to_invite_from), ShadowToast.getTextOfLatestToast());
		Activity add = AppDriver.follow(home);
		// The add screen starts the Facebook OAuth screen without a click, so the test waits for
		// that screen to open.
		assertTrue(AppDriver.opened(add, OAuthFacebookActivity.class, 5000));
		return (OAuthFacebookActivity) AppDriver.follow(add);
	}

	@Test
	public void facebookIsAddedFromHomesInviteAndTheInviteGoesOn() throws Exception {
		OAuthFacebookActivity oauth = facebookAuthorize();
		browse(oauth.findViewById(R.id.webview));
		// After authorizing, the flow returns to Home. Home then goes on to the friends list, so
		// the invite started earlier is completed.
		assertTrue(AppDriver.opened(oauth, HomeActivity.class, 5000));
		assertTrue(services().contains("<service id=\"facebook\""));
		Activity again = AppDriver.follow(oauth);
		assertTrue(AppDriver.opened(again, InviteFriendsListActivity.class, 5000));
	}

	@Test
	public void aDeclinedFacebookAuthorizationIsReportedAndClosesTheScreen() throws Exception {
		OAuthFacebookActivity oauth = facebookAuthorize();
		WebView webView = oauth.findViewById(R.id.webview);
		// Delivers the callback URL with the denial parameters, as Facebook's page would redirect
		// after a refusal.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				oauth.getString(R.string.fb_oauth_callback_url_dev) + "?error_reason=user_denied&error=access_denied");
		// No waiting here: the screen has already closed by the time shouldOverrideUrlLoading
		// returns.
		assertTrue(oauth.isFinishing());
		assertEquals(oauth.getString(R.string.mex_error_generic_body), ShadowToast.getTextOfLatestToast());
		assertFalse(services().contains("facebook"));
	}

	@Test
	public void aFacebookFriendIsInvitedWithADoodleOnTheirAvatar() throws Exception {
		// A second user with Facebook connected on the server makes Jon's Facebook friends list
		// hold exactly one person.
		String friend = AppDriver.register("kim@mail.example", "secret1");
		AppDriver.call("user.addservice", "user_key", friend, "service", "facebook", "token", "fb");
		mKey = AppDriver.signedIn("jon@mail.example", "secret1", "facebook");
		HomeActivity home = AppDriver.launch(HomeActivity.class);
		assertTrue(AppDriver.waitFor(() -> mApp.getAppNets() != null, 5000));
		shadowOf(home).clickMenuItem(R.id.menu_home_invite_friends);
		InviteNetsListActivity nets = (InviteNetsListActivity) AppDriver.follow(home);
		ListView lv = list(nets, R.id.lvNetsList, 1);
		lv.performItemClick(lv.getChildAt(0), 0, 0);

		// The friends screen is built by hand from the intent that was started, so the test can
		// drive its pause, result and resume below.
		ActivityController<InviteFriendsListActivity> friends = Robolectric.buildActivity(InviteFriendsListActivity.class,
				shadowOf(nets).getNextStartedActivity()).setup();
		ListView people = list(friends.get(), R.id.lvNetsList, 1);
		people.performItemClick(people.getChildAt(0), 0, 0);
		assertTrue(AppDriver.opened(friends.get(), DoodleActivity.class, 5000));
		DoodleActivity doodle = (DoodleActivity) AppDriver.follow(friends.get());
		doodle.findViewById(R.id.tvUsed).performClick();
		// Pausing, delivering the doodle screen's result code and then resuming reproduces the
		// return from the doodle screen. receiveResult needs the very intent that was started for
		// a result.
		friends.pause();
		shadowOf(friends.get()).receiveResult(shadowOf(friends.get()).getNextStartedActivityForResult().intent,
				shadowOf(doodle).getResultCode(), null);
		friends.resume();
		InviteSendActivity send = (InviteSendActivity) AppDriver.follow(friends.get());
		send.findViewById(R.id.tvSend).performClick();
		assertTrue(AppDriver.waitFor(send::isFinishing, 5000));
		// The server records the invite as sender, receiver, network and whether a picture was
		// attached.
		assertEquals("[jon -> kim on facebook with picture]", mServer.invites().toString());
	}
}
