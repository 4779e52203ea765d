/*
 * Polls the friends-feed API on a single-thread scheduler and turns the replies into broadcasts
 * and a status-bar notification. After start, run executes every 20 seconds. A reply replaces the
 * held list only if it is non-empty and differs in size or in the first post's time. A replacing
 * reply resets the position to the first post, feeds a new-post count to the notification and
 * broadcasts that post. forceRefresh fetches once and replaces the list whatever it holds. Next
 * and previous move a clamped position through the list, and stop shuts the scheduler down and
 * clears the list and notifications. Reply handling, start, stop, next and previous synchronise on
 * the manager itself.
 */
package com.mileren.hellotxt.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.mileren.hellotxt.R;
import com.mileren.hellotxt.activities.FeedsListActivity;
import com.mileren.hellotxt.content.HTFriend;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.LocalManager;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.BaseApiManager;

import java.text.ParseException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HtFeedManager implements Runnable {
	private static final String TAG ="HtFeedManager";
	/**
	 * This is null while stopped. start creates it and stop shuts it down. next, previous and
	 * forceRefresh queue work on it, so they need a started manager.
	 */
	private ScheduledExecutorService mScheduler = null;
	private ServiceRemoteApiManager mAPi = null; 
	private String mUserKey = null;
	private List<HTFriend> mTotalList = null;
	/**
	 * Holds the time of the last list replacement (or of start) and is sent as EXTRA_UPDATE_TIME
	 * on every feed, no-feed and error broadcast.
	 */
	private long mUpdateTime = System.currentTimeMillis();
	/**
	 * Index into mTotalList of the post last moved to with next or previous; a new list starts
	 * again from its first post, the one broadcast.
	 */
	private int mCurrentFeed = 0;
	private Context mContext = null;
	
	HtFeedManager(Context ctx) {
		mContext = ctx;
	}
	
	/**
	 * This read is unsynchronised and returns null before the first accepted reply and after stop.
	 */
	public List<HTFriend> getFeeds() {
		return mTotalList;
	}
	
	synchronized void stop() {
		Log.d(TAG,"stop");
		if ( mScheduler != null ) {
			// shutdown stops further periodic runs but lets a run already in progress finish.
			mScheduler.shutdown();
		}
		mScheduler = null;
		mTotalList = null;
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		
	}
	
	public void run() {
		Log.d(TAG, "getting post form server ... ");
		LocalManager lm = LocalManager.getHandle();
		// The stored number-of-feeds setting is passed as the count argument of the request.
		lm.init(mUserKey,mContext);
		int count = lm.getNumberOfFeeds();
		mAPi.callUserGetFriends(mUserKey, null, count, new OnContentResultListener<HTRsp>() {
			
			@Override
			public void onResult(HTRsp result) {
				result.setType(HTRsp.PayloadType.T_FRIENDS);
				try {
					List<HTFriend> localList = (List<HTFriend>) result.getPayload();
					synchronized (HtFeedManager.this) {
						Log.e(TAG,"onResult: " + localList.size() + " feed(s)");
						// An empty reply is ignored: the held list, position and notification stay
						// as they were, and nothing is broadcast.
						if (localList.size() == 0) { return; }
						// Same-size lists count as new only when their first posts differ in time.
						// For example, with 10 posts held and a 10-post reply whose first post has
						// a different time, the reply replaces the list; with the same first-post
						// time, nothing changes.
						if ((mTotalList != null) && (localList.size() == mTotalList.size())) {
							// If the size of both lists is the same, make sure they're different and there is a new feed
							HTFriend first = localList.get(0);
							HTFriend firstTotal = mTotalList.get(0);
							if (first.getPostTime() != firstTotal.getPostTime()) {
								// NEW FEED
								checkNotification(localList);
								// checkNotification runs before this assignment because it counts
								// new posts against the old first post.
								mTotalList = localList;
								mCurrentFeed = 0;
								mUpdateTime = System.currentTimeMillis();
								Log.v(TAG, "NEW FEED");
								sendFeed(first);
							} else {
								// NO NEW FEED
								Log.v(TAG, "NO FEED Change Found");
							}
						} else {
							// NEW FEED
							checkNotification(localList);
							// With no held list or a different size, the reply always replaces the
							// list, even if posts only dropped off its end.
							mTotalList = localList;
							mCurrentFeed = 0;
							mUpdateTime = System.currentTimeMillis();
							Log.v(TAG, "NEW FEED");
							sendFeed(mTotalList.get(0));
						}
					}
				} catch (Exception e) {
					// Any failure here, including a bad cast, is reported as
					// CONTENTRESULT_ERROR_EXCEPTION with an empty message.
					sendFeedError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "");
				}
			}
			
			@Override
			public void onError(int reason, String message) {
				sendFeedError(reason, message);
			}
		});		
	}
	
	/**
	 * Only the first call after construction or stop takes effect. Later calls keep the existing
	 * API manager and user key.
	 */
	synchronized void start(ServiceRemoteApiManager api, String userKey) {
		Log.d(TAG,"start");
		if ( mScheduler == null ) {
			mAPi = api;
			mUserKey = userKey;
			mUpdateTime = System.currentTimeMillis();
			mScheduler = Executors.newSingleThreadScheduledExecutor();
			// The first fetch comes 2 s after start, then one every 20 s. At a fixed rate on one
			// thread, a slow run delays the next instead of overlapping it.
			mScheduler.scheduleAtFixedRate(this, 2L, 20L, TimeUnit.SECONDS);
		}
	}
	
	synchronized void sendNextPost() {
		mCurrentFeed++;
		// The position is clamped to the last post. With 5 posts and the position at 4, next stays
		// at 4 and resends that post.
		if (mCurrentFeed >= mTotalList.size()) {
			mCurrentFeed = mTotalList.size() - 1;
		}
		sendCurrentFeed();
	}
	
	private void sendCurrentFeed() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// This runs on the scheduler thread, which keeps sendFeed's avatar fetch off the
				// caller's thread. It reads the position and list when it runs, not when it is
				// queued.
				sendFeed(mTotalList.get(mCurrentFeed));				
			}
		};
		
		mScheduler.execute(r);
	}
	
	synchronized void sendPrevPost() {
		mCurrentFeed--;
		// The position is clamped to the first post, so previous at position 0 resends post 0.
		if (mCurrentFeed < 0) {
			mCurrentFeed = 0;
		}
		sendCurrentFeed();		
	}
	
	private void sendFeed(HTFriend friend) {
		Intent i = new Intent(HTServiceAction.ACTION_NEW_FEED);
		i.setPackage(mContext.getPackageName());

		i.putExtra(HTServiceAction.EXTRA_USER_NICK, friend.getUserNick());
		i.putExtra(HTServiceAction.EXTRA_USER_FEED, friend.getUserPost());
		i.putExtra(HTServiceAction.EXTRA_UPDATE_TIME, mUpdateTime);
		i.putExtra(HTServiceAction.EXTRA_USER_FEED_TIME, friend.getPostTimeToString());
		i.putExtra(HTServiceAction.EXTRA_NETWORK_ID_FEED, friend.getNetworkId());
		i.putExtra(HTServiceAction.EXTRA_TOTAL_FEED, mTotalList.size());
		// indexOf locates the post by equality. For the first of ten posts the broadcast carries
		// current 0 and total 10.
		i.putExtra(HTServiceAction.EXTRA_CURRENT_FEED, mTotalList.indexOf(friend));
		
		try {
			// The avatar is fetched over the network at this point. If that throws, the broadcast
			// still goes out, just without the avatar extra.
			Bitmap bmp = BaseApiManager.fetchBitmapImage(friend.getUserAvatarUrl());
			i.putExtra(HTServiceAction.EXTRA_USER_AVATAR, bmp);
		} catch (Exception e) {
		}
		
		mContext.sendBroadcast(i);
	}
	
	private void sendNoFeed() {
		Intent i = new Intent(HTServiceAction.ACTION_NO_FEED);
		i.setPackage(mContext.getPackageName());
		i.putExtra(HTServiceAction.EXTRA_UPDATE_TIME, mUpdateTime);
		mContext.sendBroadcast(i);
	}	
	
	private void sendFeedError(int reason, String message) {
		Log.e(TAG, "sendFeedError");
		Intent i = new Intent(HTServiceAction.ACTION_ERROR_FEED);
		i.setPackage(mContext.getPackageName());
		i.putExtra(HTServiceAction.EXTRA_UPDATE_TIME, mUpdateTime);
		i.putExtra(HTServiceAction.EXTRA_ERROR_CODE, reason);
		i.putExtra(HTServiceAction.EXTRA_ERROR_MESSAGE, message);
		mContext.sendBroadcast(i);
		// The error notification step only clears existing notifications; the message is not
		// shown.
		sendErrorNotification(message);
	}

	/**
	 * Broadcasts the first post, or ACTION_NO_FEED when the list is null or empty.
	 */
	private void sendFeedUpdate() {
		synchronized (this) {
				if (mTotalList != null) {
					if (mTotalList.size() == 0) {
						sendNoFeed();
					} else {
						sendFeed(mTotalList.get(0));
					}
				} else {
					sendNoFeed();
				}
		}
	}
	
	/**
	 * Unlike run, this reply replaces the list even when it is empty or unchanged, and every
	 * success moves the update time.
	 */
	public void forceRefresh() {
		Log.d(TAG, "refresh");
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "getting FORCED feed form server ... ");
				LocalManager lm = LocalManager.getHandle();
				lm.init(mUserKey,mContext);
				int count = lm.getNumberOfFeeds();
				mAPi.callUserGetFriends(mUserKey, null, count, new OnContentResultListener<HTRsp>() {					
					@Override
					public void onError(int reason, String message) {
						// The server's reason is not passed on; it is always
						// CONTENTRESULT_ERROR_EXCEPTION.
						sendFeedError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "");
					}
					
					@Override
					public void onResult(HTRsp result) {
						result.setType(HTRsp.PayloadType.T_FRIENDS);
						try {
							List<HTFriend> localList = (List<HTFriend>) result.getPayload();
							synchronized (HtFeedManager.this) {
								mUpdateTime = System.currentTimeMillis();
								checkNotification(localList);
								mTotalList = localList;
								mCurrentFeed = 0;
							}
							// This is called after the lock is released; sendFeedUpdate takes the
							// lock again itself.
							sendFeedUpdate();
						} catch (ParseException e) {
							Log.e(TAG, e.toString());
							sendFeedError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "");
						}
					}
				});	
			}
		};
		
		mScheduler.execute(runnable);
		
	}
	
	/**
	 * Must be called before mTotalList is replaced. It counts reply posts up to the first one
	 * whose time matches the held first post. With the held first post at time T and a reply of
	 * [A, B, T, ...], the count is 2. If no post matches, every post in the reply counts.
	 */
	private void checkNotification(List<HTFriend> localList) {
		int newFeeds = localList.size();
		
		if ((mTotalList == null) || (mTotalList.size() == 0)) {
			sendNotification(localList.size());
		} else {
			HTFriend currentFirst = mTotalList.get(0);
			int iFeeds = 0;
			// count the posts before the current first one; these are the new feeds
			for (HTFriend f : localList) {
				if (f.getPostTime() == currentFirst.getPostTime())
					break;
				iFeeds++;
			}

			newFeeds = iFeeds;
			sendNotification(newFeeds);
		}
	}
	
	private void sendNotification(int number) {
		Log.d(TAG, "sendNotification - number: " + number);

		LocalManager lm = LocalManager.getHandle();
		lm.init(mUserKey,mContext);
		
		if (lm.isShowNotificationEnable()) {
			NotificationManager mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification nf = new Notification(R.drawable.stat_hellotxt, "",
					System.currentTimeMillis());

			Intent i = new Intent(mContext, FeedsListActivity.class);
			PendingIntent pa = PendingIntent.getActivity(
					mContext, 0, i, 0);

			// All notifications are cleared first. A count of 0 therefore leaves none shown, and
			// any other count replaces the earlier notification under id 0.
			mNotificationManager.cancelAll();
			if (number == 0) {
				mNotificationManager.cancel(0);
			} else {
				if (number == 1) {
					nf.setLatestEventInfo(
							mContext,
							mContext.getResources().getString(
									R.string.widget_new_feed), mContext
									.getResources().getString(
											R.string.widget_new_feed), pa);				
				} else {
					// For 3 new posts, the body is "(3) " followed by the widget_new_feeds text.
					String body = "(" + number + ") "
							 + mContext.getResources().getString(
							R.string.widget_new_feeds);
					
					nf.setLatestEventInfo(
							mContext,
							mContext.getResources().getString(
									R.string.widget_new_feeds), body, pa);
				}
				mNotificationManager.notify(0, nf);
			}

		}
	}
	
	private void sendErrorNotification(String message) {
		Log.d(TAG, "sendErrorNotification");

		LocalManager lm = LocalManager.getHandle();
		lm.init(mUserKey,mContext);
		
		if (lm.isShowNotificationEnable()) {
			NotificationManager mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			mNotificationManager.cancelAll();
		}
	}
	
	
}
