/*
 * Drives a home-screen widget from broadcasts: the background service reports login state and feed
 * items, and the widget's own buttons send refresh, next and previous actions. onReceive updates
 * the static VolatileStorage from each action and builds a RemoteViews for either the login or the
 * feed layout. updateView then pushes that layout to every widget instance. updateFeed renders
 * whatever the storage holds, so storage fields must be set before it is called. onEnabled starts
 * the service and a repeating update alarm, and onDisabled stops both.
 */
package com.mileren.hellotxt.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.mileren.hellotxt.R;
import com.mileren.hellotxt.activities.FeedsListActivity;
import com.mileren.hellotxt.activities.PostActivity;
import com.mileren.hellotxt.activities.SignInActivity;
import com.mileren.hellotxt.activities.SignUpActivity;
import com.mileren.hellotxt.activities.SplashScreenActivity;
import com.mileren.hellotxt.content.HTNetworkHelper;
import com.mileren.hellotxt.res.IntentUtils;
import com.mileren.hellotxt.res.TimerHelper;
import com.mileren.hellotxt.service.HTServiceAction;
import com.mileren.hellotxt.service.HTServiceImp;

public class HTWidgetProvider extends AppWidgetProvider {
	private final static String TAG = "HTWidgetProvider";
	
	/**
	 * Alarm delay and repeat interval in milliseconds: the first update fires 30 s after enabling,
	 * then one every 30 s.
	 */
	private final static int UPDATE_TIME = 30000;
	
	/**
	 * Static so that login and feed state survive between broadcasts, each of which reaches a
	 * fresh provider instance; it lasts only as long as the process.
	 */
	private final static VolatileStorage mStorage = new VolatileStorage();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d(TAG, "onReceive - " + intent.getAction() + " [mStorage.isLogged:"+ mStorage.isLogged +"]");
		// Stays null when no branch matches, and updateView then leaves the widget untouched; when
		// several branches match, the last assignment wins.
		RemoteViews rv = null;

		String action = intent.getAction();
		
		//Not logged Event
		if (action.equals(HTServiceAction.ACTION_NOT_LOGGED)) {
			rv = attachLoginLayout(context);
			mStorage.reset();
		}
		
		//Updating feed event
		if (mStorage.isLogged && action.equals(HTServiceAction.ACTION_NEW_FEED)) {
			mStorage.lastIntent = intent;
			mStorage.isFeed = true;
			mStorage.isError = false;
			rv = updateFeed(context);
		}
		
		//No more feeds for this user event, or user just logged in
		if (mStorage.isLogged && action.equals(HTServiceAction.ACTION_NO_FEED) || action.equals(HTServiceAction.ACTION_LOGGED) ) {
			mStorage.lastIntent = intent;
			mStorage.isLogged = true;
			mStorage.isFeed = false;
			mStorage.isError = false;
			rv = updateFeed(context);
		}
		
		
		//Update event
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			if (mStorage.isLogged) {
				rv = updateFeed(context);
			}else{
				rv = attachLoginLayout(context);
			}
		}
		
		//Error feed event
		if (mStorage.isLogged && action.equals(HTServiceAction.ACTION_ERROR_FEED)) {
			if (mStorage.isLogged) {
				mStorage.isError = true;
				rv = updateFeed(context);
			}
		}
		
		//Refresh feed event
		if (mStorage.isLogged && action.equals(HTServiceAction.ACTION_REFRESH_FEED)) {
			// Shows the current item again, then swaps the refresh button for the progress
			// indicator; the next updateFeed call restores refresh and the arrows.
			rv = updateFeed(context);
			enableWaiting(rv);
		}
		
		//Go to the next feed event
		if (mStorage.isLogged && action.equals(HTServiceAction.ACTION_NEXT_FEED)) {
			rv = updateFeed(context);
			enableWaiting(rv);
		}
				
		//Go to the previous feed event
		if (mStorage.isLogged && action.equals(HTServiceAction.ACTION_PREV_FEED)) {
			rv = updateFeed(context);
			enableWaiting(rv);
		}
				
		//Start service Event
		if (action.equals(HTServiceAction.ACTION_START_SERVICE)) {
			// onEnabled is called directly here, so the service and alarm start even without the
			// system enable broadcast.
			try{
				onEnabled(context);
			}catch(Exception ex){
				Log.e(TAG, "Cannot start the service", ex);
			}
		}

		//Check if this event occurs when it's anonymous user
		if (!mStorage.isLogged) {
			if (action.equals(HTServiceAction.ACTION_PREV_FEED) 
					||
					action.equals(HTServiceAction.ACTION_NEXT_FEED)
					||
					action.equals(HTServiceAction.ACTION_REFRESH_FEED)
			   ) {
				rv = updateFeed(context);
				mStorage.reset();
				Intent myIntent = new Intent(context, SplashScreenActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(myIntent);
			}
		}
		
		updateView(context, rv);
		// The base class still dispatches the standard widget actions to onUpdate, onEnabled and
		// onDisabled.
		super.onReceive(context, intent);
	}
	
	private void updateView(Context context, RemoteViews rv){
		if(rv != null){
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Every instance of this provider receives the same views, so they all show identical
			// content.
			appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, HTWidgetProvider.class)), rv);
		}
	}

	@Override
	public void onEnabled(Context context) {
		Log.d(TAG, "onEnabled");
		
		Intent i = new Intent(context,HTServiceImp.class);
		context.startService(i);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i1 = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// ELAPSED_REALTIME does not wake the device; this PendingIntent must match the one
		// cancelled in onDisabled.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + UPDATE_TIME, UPDATE_TIME, PendingIntent.getBroadcast(context, 0, i1, 0));
		
		super.onEnabled(context);
	}

	/**
	 * Stops the service and the update alarm when the last widget is removed
	 */
	@Override
	public void onDisabled(Context context) {
		Log.d(TAG, "onDisabled");
		
		Intent i = new Intent(context,HTServiceImp.class);
		context.stopService(i);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Matches the alarm's PendingIntent because it is built with the same action and request
		// code 0.
		am.cancel(PendingIntent.getBroadcast(context, 0, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE), 0));
		
		super.onDisabled(context);
	}

	/**
	 * Build a pending intent to manage click on widget
	 */
	private PendingIntent buildPendingIntent(Context ctx, Class<?> myclass){
		Intent i = new Intent(ctx, myclass);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code and flags are 0, so repeated calls for the same activity yield the same
		// PendingIntent.
		return PendingIntent.getActivity(ctx, 0, i, 0);
	}

	private PendingIntent buildPendingIntentBrodcast(Context ctx, String action){
		// The broadcast carries only the action that onReceive compares against; different actions
		// give distinct PendingIntents.
		Intent i = new Intent(action);
		return PendingIntent.getBroadcast(ctx, 0, i, 0);
	}

	private RemoteViews updateFeed(Context context){
		//Inflating layout and setup every view
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_feeds_layout);
		rv.setOnClickPendingIntent(R.id.etStatus, buildPendingIntent(context, PostActivity.class));
		rv.setOnClickPendingIntent(R.id.rlFeedRow, buildPendingIntent(context, FeedsListActivity.class));
		rv.setOnClickPendingIntent(R.id.imgRefresh, buildPendingIntentBrodcast(context, HTServiceAction.ACTION_REFRESH_FEED));
		rv.setViewVisibility(R.id.imgRefresh, View.VISIBLE);
		rv.setViewVisibility(R.id.rlProgressRefresh, View.GONE);
			
		//Set Feeds
		if (mStorage.isFeed) {
			rv.setViewVisibility(R.id.rlNoFeedRow, View.GONE);
			rv.setViewVisibility(R.id.rlFeedRow, View.VISIBLE);
			rv.setTextViewText(R.id.tvUserNick, mStorage.lastIntent.getExtras().getString(HTServiceAction.EXTRA_USER_NICK));
			rv.setTextViewText(R.id.tvUserPost, mStorage.lastIntent.getExtras().getString(HTServiceAction.EXTRA_USER_FEED));
			rv.setTextViewText(R.id.tvUserTime, mStorage.lastIntent.getExtras().getString(HTServiceAction.EXTRA_USER_FEED_TIME));
			
			Bitmap bmp = HTNetworkHelper.getNetworkIconSmall(mStorage.lastIntent.getExtras().getString(HTServiceAction.EXTRA_NETWORK_ID_FEED), context);
			rv.setBitmap(R.id.imgNetworkIcon,"setImageBitmap",bmp);			
			
			Bitmap avatarBmp = (Bitmap) mStorage.lastIntent.getExtras().get(HTServiceAction.EXTRA_USER_AVATAR);
			if(avatarBmp != null){
				rv.setImageViewBitmap(R.id.imgUserAvatar, avatarBmp);
			}
			
			int size = mStorage.lastIntent.getExtras().getInt(HTServiceAction.EXTRA_TOTAL_FEED);
			int currentIndex = mStorage.lastIntent.getExtras().getInt(HTServiceAction.EXTRA_CURRENT_FEED);
			
			// Both arrows start hidden, and each is shown only when a neighbouring item exists.
			rv.setViewVisibility(R.id.imgPrevious, View.INVISIBLE);
			rv.setViewVisibility(R.id.imgPreviousBarDivider, View.INVISIBLE);
			rv.setViewVisibility(R.id.imgNext, View.INVISIBLE);
			rv.setViewVisibility(R.id.imgNextBarDivider, View.INVISIBLE);
			
			rv.setOnClickPendingIntent(R.id.imgNext, buildPendingIntentBrodcast(context, HTServiceAction.ACTION_NEXT_FEED));
			rv.setOnClickPendingIntent(R.id.imgPrevious, buildPendingIntentBrodcast(context, HTServiceAction.ACTION_PREV_FEED));
			IntentUtils.printItent(mStorage.lastIntent);
			
			// Example: with 5 items, index 0 shows only next, index 4 only previous and index 2
			// both; a single item shows neither.
			if ((size > 0) && (currentIndex < size -1)) {
				rv.setViewVisibility(R.id.imgNext, View.VISIBLE);
				rv.setViewVisibility(R.id.imgNextBarDivider, View.VISIBLE);
			}

			if ((size > 0) && (currentIndex != 0)) {
				rv.setViewVisibility(R.id.imgPrevious, View.VISIBLE);
				rv.setViewVisibility(R.id.imgPreviousBarDivider, View.VISIBLE);
			}
			
		}else{ //Set No Feeds
			rv.setViewVisibility(R.id.rlNoFeedRow, View.VISIBLE);
			rv.setViewVisibility(R.id.rlFeedRow, View.GONE);
			rv.setViewVisibility(R.id.imgPrevious, View.INVISIBLE);
			rv.setViewVisibility(R.id.imgPreviousBarDivider, View.INVISIBLE);
			rv.setViewVisibility(R.id.imgNext, View.INVISIBLE);
			rv.setViewVisibility(R.id.imgNextBarDivider, View.INVISIBLE);
		}
		
		//Set time of update
		if (mStorage.isError) {
			rv.setTextViewText(R.id.tvUpdateTime, context.getResources().getString(R.string.mex_no_service));
		}else{
			if(mStorage.lastIntent != null && mStorage.lastIntent.getExtras() != null){
				rv.setTextViewText(R.id.tvUpdateTime, 
						TimerHelper.howLongAgo(System.currentTimeMillis() - mStorage.lastIntent.getExtras().getLong(HTServiceAction.EXTRA_UPDATE_TIME), context));
			}else{
				rv.setTextViewText(R.id.tvUpdateTime, "--");
			}
			
		}
		
		return rv;
	}

	private RemoteViews attachLoginLayout(Context context){
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_login_layout);
		// Hides the progress area and shows the sign-in and sign-up buttons, each opening its
		// activity.
		rv.setViewVisibility(R.id.rlContentProgress, View.GONE);
		rv.setViewVisibility(R.id.rlButtons, View.VISIBLE);
		rv.setOnClickPendingIntent(R.id.btSignIn, buildPendingIntent(context, SignInActivity.class));
		rv.setOnClickPendingIntent(R.id.btSignUp, buildPendingIntent(context, SignUpActivity.class));
		return rv;
	}
	
	private void enableWaiting(RemoteViews rv){
		//Set refresh with progressBar
		rv.setViewVisibility(R.id.imgRefresh, View.GONE);
		rv.setViewVisibility(R.id.rlProgressRefresh, View.VISIBLE);

		//Disable Refresh
		rv.setViewVisibility(R.id.imgRefresh, View.INVISIBLE);
		rv.setViewVisibility(R.id.rlProgressRefresh, View.VISIBLE);

		//Disable Next
		rv.setViewVisibility(R.id.imgNext, View.INVISIBLE);
		rv.setViewVisibility(R.id.imgNextBarDivider, View.INVISIBLE);

		//Disable Prev
		rv.setViewVisibility(R.id.imgPrevious, View.INVISIBLE);
		rv.setViewVisibility(R.id.imgPreviousBarDivider, View.INVISIBLE);
	}

	/**
	 * lastIntent holds the most recent NEW_FEED, NO_FEED or LOGGED broadcast; reset clears
	 * everything, as on a not-logged broadcast or a logged-out navigation tap.
	 */
	private static class VolatileStorage{
		public Intent lastIntent = null;
		boolean isLogged = false;
		boolean isFeed = false;
		boolean isError = false;

		void reset(){
			isLogged = false;
			isFeed = false;
			isError= false;
			lastIntent = null;
		}
	}

}
