/*
 * Checks the home screen and the list of the user's own posts, each test signing in against the
 * test server first. Home is launched through AppDriver, and state that loads later, such as the
 * last status and the networks, is polled with waitFor. Screens Home opens are read from
 * Robolectric's started-intent queue. Each read consumes one entry, so clicks and checks must
 * happen in the same order.
 */
package com.mileren.hellotxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mileren.hellotxt.activities.FeedsListActivity;
import com.mileren.hellotxt.activities.HomeActivity;
import com.mileren.hellotxt.activities.InviteNetsListActivity;
import com.mileren.hellotxt.activities.PostActivity;
import com.mileren.hellotxt.activities.PostsListActivity;
import com.mileren.hellotxt.activities.ServicesListActivity;
import com.mileren.hellotxt.activities.ServicesListToBeAddedActivity;
import com.mileren.hellotxt.activities.SettingsActivity;
import com.mileren.hellotxt.adapter.UserPostAdapter;
import com.mileren.hellotxt.content.HTMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home: last status, the user's networks, tabs and menu; own latest posts. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Rule
	public final AppDriver.Server mServer = new AppDriver.Server();

	static void assertStarted(Activity from, Class<?> cls) {
		// Consumes the next queued start. If nothing was started, next is null and getComponent
		// throws instead of the assertion failing.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
	}

	@Test
	public void homeShowsTheLastStatusAndLoadsTheNetworks() throws Exception {
		String key = AppDriver.signedIn("dora@mail.example", "secret1", "twitter", "facebook");
		AppDriver.post(key, "twitter", "first");
		// The post contains the entity "&amp;", and Home must show it decoded as "&".
		AppDriver.post(key, "twitter", "second &amp; last");
		HomeActivity home = AppDriver.launch(HomeActivity.class);
		TextView last = home.findViewById(R.id.tvLastStatusText);
		assertTrue(AppDriver.waitFor(() -> last.getText().toString().equals("second & last"), 5000));
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertTrue(AppDriver.waitFor(() -> app.getAppNets() != null && app.getAppNets().size() == 2, 5000));
		// Both loaded networks end up in the list that posts go to.
		assertEquals(2, app.getNetworksListToBePosted().size());
	}

	@Test
	public void homeWithoutNetworksOpensTheAddNetworkList() throws Exception {
		AppDriver.signedIn("dora@mail.example", "secret1");
		HomeActivity home = AppDriver.launch(HomeActivity.class);
		// With no networks, Home opens the add-network list by itself. That intent is removed so
		// the post tab's click can be shown to start nothing.
		assertTrue(AppDriver.opened(home, ServicesListToBeAddedActivity.class, 5000));
		shadowOf(home).getNextStartedActivity();
		home.findViewById(R.id.imgPost).performClick();
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void tabsAndMenuOpenTheirScreens() throws Exception {
		AppDriver.signedIn("dora@mail.example", "secret1", "facebook");
		HomeActivity home = AppDriver.launch(HomeActivity.class);
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertTrue(AppDriver.waitFor(() -> app.getAppNets() != null, 5000));
		home.findViewById(R.id.imgPost).performClick();
		assertStarted(home, PostActivity.class);
		// one tap on the status field: down, move, up
		View status = home.findViewById(R.id.etStatus);
		AppDriver.touch(status, MotionEvent.ACTION_DOWN, 5, 5);
		AppDriver.touch(status, MotionEvent.ACTION_MOVE, 6, 5);
		AppDriver.touch(status, MotionEvent.ACTION_UP, 6, 5);
		// The tap starts PostActivity once, and the null check that follows proves the move did
		// not start a second one.
		assertStarted(home, PostActivity.class);
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.imgFeed).performClick();
		assertStarted(home, FeedsListActivity.class);
		home.findViewById(R.id.imgPersonal).performClick();
		assertStarted(home, PostsListActivity.class);
		home.findViewById(R.id.imgNetworks).performClick();
		assertStarted(home, ServicesListActivity.class);
		shadowOf(home).clickMenuItem(R.id.menu_home_invite_friends);
		assertStarted(home, InviteNetsListActivity.class);
		shadowOf(home).clickMenuItem(R.id.menu_home_settings);
		assertStarted(home, SettingsActivity.class);
		shadowOf(home).clickMenuItem(R.id.menu_home_help);
		// Help starts an intent whose data is the link_help string.
		assertEquals(home.getString(R.string.link_help), shadowOf(home).getNextStartedActivity().getDataString());
		shadowOf(home).clickMenuItem(R.id.menu_home_exit);
		// Exit shows a dialog containing mex_exit_body.
		assertTrue(AppDriver.dialogText(AppDriver.shownDialog()).contains(home.getString(R.string.mex_exit_body)));
	}

	@Test
	public void ownPostsListsTheUsersLatestPosts() throws Exception {
		String key = AppDriver.signedIn("dora@mail.example", "secret1", "twitter");
		AppDriver.post(key, "twitter", "older");
		AppDriver.post(key, "twitter", "newer");
		PostsListActivity list = AppDriver.launch(PostsListActivity.class);
		ListView lv = list.findViewById(R.id.lvFeedsList);
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 5000));
		shadowOf(lv).populateItems();
		// Newest first: the later post is row 0.
		assertEquals("newer", ((TextView) lv.getChildAt(0).findViewById(R.id.tvPost)).getText().toString());

		// a recycled row whose post has no image yet shows none; then the default image comes
		UserPostAdapter adapter = (UserPostAdapter) lv.getAdapter();
		// Row 0's image must have loaded so its view holds a bitmap before the view is reused as
		// convertView for the new message at position 2.
		assertTrue(AppDriver.waitFor(() -> adapter.getItem(0).getImg() != null, 5000));
		View row = adapter.getView(0, null, lv);
		HTMessage message = new HTMessage("title", "body", list);
		adapter.add(message);
		ImageView image = adapter.getView(2, row, lv).findViewById(R.id.imgImage);
		assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		assertTrue(AppDriver.waitFor(() -> message.getImg() != null, 5000));
	}
}
