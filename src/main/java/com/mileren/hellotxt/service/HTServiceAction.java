/*
 * Defines the action strings and extra keys that connect the HelloTxt service with the components
 * around it. The service listens for the refresh, next and previous broadcasts. The feed manager
 * sends the new-feed, no-feed and error broadcasts. The service sends the logged and not-logged
 * broadcasts after a login or logout.
 */
package com.mileren.hellotxt.service;

public class HTServiceAction {
	public HTServiceAction(){}
	
	// Start HelloTxt Service
	public static final String ACTION_START_SERVICE 		= "com.mileren.hellotxt.action.ACTION_START_SERVICE";	

	//Broadcast Actions
	
	//New Feed
	public static final String ACTION_NEW_FEED = "com.buongiono.hellotxt.action.ACTION_NEW_FEED";

	// No Feed
	public static final String ACTION_NO_FEED = "com.buongiono.hellotxt.action.ACTION_NO_FEED";

	// Logged
	public static final String ACTION_LOGGED = "com.buongiono.hellotxt.action.ACTION_LOGGED";
	 
	// Not Logged
	public static final String ACTION_NOT_LOGGED = "com.buongiono.hellotxt.action.ACTION_NOT_LOGGED";
		
	// error feeding
	public static final String ACTION_ERROR_FEED = "com.buongiono.hellotxt.action.ACTION_ERROR_FEED";
	
	// refresh feed
	public static final String ACTION_REFRESH_FEED = "com.mileren.hellotxt.action.ACTION_REFRESH_FEED";
	
	// get previous feed
	public static final String ACTION_PREV_FEED = "com.mileren.hellotxt.action.ACTION_PREV_FEED";

	// get next feed
	public static final String ACTION_NEXT_FEED = "com.mileren.hellotxt.action.ACTION_NEXT_FEED";
	
	// Broadcast Action Keys
	
	public static final String EXTRA_USER_NICK = "userNick";
	/**
	 * ACTION_NEW_FEED carries the nick, post text, post time as text, network id, list size,
	 * position and avatar bitmap. EXTRA_UPDATE_TIME also goes on the no-feed and error broadcasts.
	 */
	public static final String EXTRA_USER_FEED = "userFeed";
	public static final String EXTRA_UPDATE_TIME = "updateTime";
	/**
	 * Only ACTION_ERROR_FEED broadcasts fill the code and message extras.
	 */
	public static final String EXTRA_ERROR_CODE = "code";
	public static final String EXTRA_ERROR_MESSAGE = "message";
	public static final String EXTRA_USER_FEED_TIME = "userTime";
	public static final String EXTRA_USER_AVATAR = "avatar";
	public static final String EXTRA_CURRENT_FEED = "current";
	public static final String EXTRA_TOTAL_FEED = "total";
	public static final String EXTRA_NETWORK_ID_FEED = "networkId";
}
