/*
 * Exercises the friends' feed list, a Facebook post's likes and comments, and the background
 * poller, as a signed-in user. The friend fred is registered in up() with a twitter and a facebook
 * service. Posts are made with AppDriver against the test server, and Home's feed tab then opens
 * FeedsListActivity. Its list fills later and is polled with waitFor until it has the expected row
 * count. Context-menu choices are made by calling the application's listener with numeric action
 * codes, and follow-on screens are read from the queue of started intents.
 */
package com.mileren.hellotxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mileren.hellotxt.activities.FacebookActivity;
import com.mileren.hellotxt.activities.FacebookCommentActivity;
import com.mileren.hellotxt.activities.FeedsListActivity;
import com.mileren.hellotxt.activities.HomeActivity;
import com.mileren.hellotxt.activities.PostActivity;
import com.mileren.hellotxt.adapter.CommentAdapter;
import com.mileren.hellotxt.content.HTComment;
import com.mileren.hellotxt.content.HTFriend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Friends' feeds through the service, a Facebook post with likes and comments, background polling. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Rule
	public final AppDriver.Server mServer = new AppDriver.Server();
	private MyApplication mApp;
	/**
	 * The key AppDriver.register answered for fred. Every post and service call made as the friend
	 * uses it.
	 */
	private String mFriendKey;

	@Before
	public void up() throws Exception {
		mApp = (MyApplication) RuntimeEnvironment.getApplication();
		mFriendKey = AppDriver.register("fred@mail.example", "secret1");
		// fred gets a twitter nick and password and a facebook token, so AppDriver.post can post
		// as him on either network.
		AppDriver.call("user.addservice", "user_key", mFriendKey, "service", "twitter", "nick", "fred_tw", "pwd", "pass1234");
		AppDriver.call("user.addservice", "user_key", mFriendKey, "service", "facebook", "token", "fb-session");
	}

	/** The feeds list as Home's tab opens it, once the user's networks are loaded. */
	private FeedsListActivity feeds(int rows) throws Exception {
		HomeActivity home = AppDriver.launch(HomeActivity.class);
		assertTrue(AppDriver.waitFor(() -> mApp.getAppNets() != null, 5000));
		home.findViewById(R.id.imgFeed).performClick();
		FeedsListActivity feeds = (FeedsListActivity) AppDriver.follow(home);
		ListView lv = feeds.findViewById(R.id.lvFeedsList);
		// The adapter appears later, so it is polled for up to 8000 ms until it has the expected
		// rows. populateItems then builds the row views that getChildAt and click read.
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows, 8000));
		shadowOf(lv).populateItems();
		return feeds;
	}

	/**
	 * Reads the HTFriend from the adapter, not from a view, so it also works for rows that have
	 * not been laid out.
	 */
	private static HTFriend row(FeedsListActivity feeds, int i) {
		return (HTFriend) ((ListView) feeds.findViewById(R.id.lvFeedsList)).getAdapter().getItem(i);
	}

	/**
	 * Clicks the rlFeedRow inside laid-out child i. The list must be populated first, as feeds()
	 * does.
	 */
	private static void click(FeedsListActivity feeds, int i) {
		((ListView) feeds.findViewById(R.id.lvFeedsList)).getChildAt(i).findViewById(R.id.rlFeedRow).performClick();
	}

	@Test
	public void feedsShowFriendsPostsNewestFirstAndTwitterRowsOfferReplyAndRetweet() throws Exception {
		AppDriver.signedIn("gina@mail.example", "secret1", "twitter", "facebook");
		// The facebook post is made first, so the twitter post is newer and must be row 0.
		AppDriver.post(mFriendKey, "facebook", "older on facebook");
		AppDriver.post(mFriendKey, "twitter", "newer on twitter");
		FeedsListActivity feeds = feeds(2);
		ListView lv = feeds.findViewById(R.id.lvFeedsList);
		TextView nick = lv.getChildAt(0).findViewById(R.id.tvUserNick);
		assertEquals("fred", nick.getText().toString());
		assertEquals("newer on twitter", ((TextView) lv.getChildAt(0).findViewById(R.id.tvUserPost)).getText().toString());
		assertTrue(((TextView) lv.getChildAt(0).findViewById(R.id.tvUserTime)).getText().toString().endsWith("ago"));
		// Avatars arrive after the rows, so the row item's avatar is polled.
		assertTrue(AppDriver.waitFor(() -> row(feeds, 0).getUserAvatar() != null, 5000));

		click(feeds, 0);
		// After a twitter row is clicked, action 400 makes the post text "RT @fred: " plus the
		// tweet, aims it at one network, and starts PostActivity.
		mApp.getCtxMenuDialogActionTakenListener().onCtxMenuActionTaken(400);
		assertEquals("RT @fred: newer on twitter", mApp.getCurrPost());
		assertEquals(1, mApp.getNetworksListToBePosted().size());
		assertEquals(PostActivity.class.getName(), shadowOf(feeds).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refreshAndFilterByNetwork() throws Exception {
		AppDriver.signedIn("gina@mail.example", "secret1", "twitter", "facebook");
		AppDriver.post(mFriendKey, "twitter", "tweet");
		FeedsListActivity feeds = feeds(1);
		// This facebook post is made after the list has loaded, so only the refresh menu brings it
		// in as a second row.
		AppDriver.post(mFriendKey, "facebook", "status");
		shadowOf(feeds).clickMenuItem(R.id.menu_feed_refresh);
		ListView lv = feeds.findViewById(R.id.lvFeedsList);
		assertTrue(AppDriver.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 8000));

		shadowOf(feeds).clickMenuItem(R.id.menu_feed_filter);
		int twitter = 0;
		// Looks for the filter action whose network is twitter and skips key 300. The test then
		// uses 300 to bring both rows back.
		for (Integer k : mApp.getFeedsFilterCtxMenuActions().keySet()) {
			if (k != 300 && mApp.getFeedsFilterCtxMenuActions().get(k).getNetId().equals("twitter")) {
				twitter = k;
			}
		}
		mApp.getCtxMenuDialogActionTakenListener().onCtxMenuActionTaken(twitter);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("tweet", row(feeds, 0).getUserPost());
		mApp.getCtxMenuDialogActionTakenListener().onCtxMenuActionTaken(300);
		assertEquals(2, lv.getAdapter().getCount());

		// a friend's post passed between components keeps its friend id
		Parcel parcel = Parcel.obtain();
		row(feeds, 0).writeToParcel(parcel, 0);
		// The parcel is rewound to position 0, otherwise reading would start after the data just
		// written.
		parcel.setDataPosition(0);
		assertEquals(row(feeds, 0).getFriendId(), HTFriend.CREATOR.createFromParcel(parcel).getFriendId());
		parcel.recycle();
	}

	@Test
	public void filteringBeforeAnyFeedShowsNoFeeds() throws Exception {
		AppDriver.signedIn("gina@mail.example", "secret1", "twitter", "facebook");
		HomeActivity home = AppDriver.launch(HomeActivity.class);
		assertTrue(AppDriver.waitFor(() -> mApp.getAppNets() != null, 5000));
		home.findViewById(R.id.imgFeed).performClick();
		FeedsListActivity feeds = (FeedsListActivity) AppDriver.follow(home);
		shadowOf(feeds).clickMenuItem(R.id.menu_feed_filter);
		for (Integer k : mApp.getFeedsFilterCtxMenuActions().keySet()) {
			mApp.getCtxMenuDialogActionTakenListener().onCtxMenuActionTaken(k);
		}
		assertEquals(null, ((ListView) feeds.findViewById(R.id.lvFeedsList)).getAdapter());
	}

	@Test
	public void aFeedErrorShowsTheErrorDialog() throws Exception {
		AppDriver.signedIn("gina@mail.example", "secret1", "twitter");
		AppDriver.post(mFriendKey, "twitter", "tweet");
		FeedsListActivity feeds = feeds(1);
		// With the server stopped the refresh fails. This must show a dialog whose text starts
		// with the generic error title, polled for up to 10000 ms.
		mServer.stop();
		shadowOf(feeds).clickMenuItem(R.id.menu_feed_refresh);
		assertTrue(AppDriver.waitFor(() -> AppDriver.shownDialog() != null
				&& AppDriver.dialogText(AppDriver.shownDialog()).startsWith(feeds.getString(R.string.mex_error_generic_title)), 10000));
	}

	@Test
	public void aFacebookPostShowsItsCommentsAndTakesALikeAndAComment() throws Exception {
		AppDriver.signedIn("gina@mail.example", "secret1", "facebook");
		AppDriver.post(mFriendKey, "facebook", "status");
		String viewer = AppDriver.register("hal@mail.example", "secret1");
		// Takes the status id from the friends XML a third user sees, using a regex capture of a
		// <status> element's id attribute. With one post there is only one such element.
		String statusId = AppDriver.call("user.getfriends", "user_key", viewer)
				.replaceAll(".*<status [^>]*id=\"([^\"]*)\".*", "$1");
		// That user comments first, so the Facebook screen opens with one comment.
		AppDriver.call("post.doreaction", "user_key", viewer, "status_id", statusId, "action", "comment", "body", "first!");
		FeedsListActivity feeds = feeds(1);
		click(feeds, 0);
		ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class,
				shadowOf(feeds).getNextStartedActivity()).setup();
		FacebookActivity fb = controller.get();
		ListView comments = fb.findViewById(R.id.lvCommentsList);
		assertTrue(AppDriver.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1, 5000));

		TextView likes = fb.findViewById(R.id.tvFBLike);
		fb.findViewById(R.id.rlFacebookStuffLike).performClick();
		// A like shows as "(1)" in the label. A fresh user's friends XML confirms likes="1" on the
		// server.
		assertTrue(AppDriver.waitFor(() -> likes.getText().toString().endsWith("(1)"), 5000));
		assertTrue(AppDriver.call("user.getfriends", "user_key", AppDriver.register("ivy@mail.example", "secret1")).contains("likes=\"1\""));
		fb.findViewById(R.id.rlFacebookStuffLike).performClick();
		// A second like is refused with the already-liked toast.
		assertEquals(fb.getString(R.string.mex_feed_already_liked), ShadowToast.getTextOfLatestToast());

		fb.findViewById(R.id.rlFacebookStuffComment).performClick();
		FacebookCommentActivity comment = (FacebookCommentActivity) AppDriver.follow(fb);
		((EditText) comment.findViewById(R.id.etComment)).setText("nice one");
		comment.findViewById(R.id.tvSend).performClick();
		assertTrue(AppDriver.waitFor(comment::isFinishing, 5000));
		// The comment screen's result is passed back to the Facebook screen by hand, paired with
		// the intent that screen started. This brings the comment list to 2.
		shadowOf(fb).receiveResult(shadowOf(fb).getNextStartedActivityForResult().intent,
				shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		assertTrue(AppDriver.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2, 5000));

		// a recycled row whose commenter's avatar is not loaded yet shows none
		CommentAdapter adapter = (CommentAdapter) comments.getAdapter();
		// Row 0's avatar must have loaded so its view holds a bitmap. That view is then passed as
		// convertView for the new comment at position 2.
		assertTrue(AppDriver.waitFor(() -> adapter.getItem(0).getAvatar() != null, 5000));
		View row = adapter.getView(0, null, comments);
		adapter.add(new HTComment("Nobody", "nobody", "", "hi", 0L, fb));
		ImageView avatar = adapter.getView(2, row, comments).findViewById(R.id.imgUserAvatar);
		assertNull(((BitmapDrawable) avatar.getDrawable()).getBitmap());
	}

	@Test
	public void theServicePollsAndNotifiesNewPosts() throws Exception {
		AppDriver.signedIn("gina@mail.example", "secret1", "twitter");
		// the widget's row makes the same intent on login; as with no widget, the notification makes its own
		AppDriver.waitFor(() -> false, 100);
		// FLAG_NO_CREATE only looks up an existing matching PendingIntent and gives null if there
		// is none, so cancel runs only when one was made.
		PendingIntent widgetRow = PendingIntent.getActivity(mApp, 0, new Intent(mApp, FeedsListActivity.class), PendingIntent.FLAG_NO_CREATE);
		if (widgetRow != null) {
			widgetRow.cancel();
		}
		AppDriver.post(mFriendKey, "twitter", "one");
		AppDriver.post(mFriendKey, "twitter", "two");
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two new posts must give one notification, not two, and its content intent opens
		// FeedsListActivity.
		assertTrue(AppDriver.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 8000));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(FeedsListActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
