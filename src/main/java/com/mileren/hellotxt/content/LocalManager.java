/*
 * Persists login and settings data in Android SharedPreferences through one shared instance. A
 * fixed preferences file holds the last signed-in user's nick, password, name, avatar URL and user
 * key. A second file, named from that prefix plus the user key, holds per-user settings whose keys
 * come from string resources and whose defaults come from integer resources. init must run before
 * any other method, because every method reads mContext. It must also receive a non-null user key
 * before the settings methods have a file name to open.
 */
package com.mileren.hellotxt.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mileren.hellotxt.R;

public class LocalManager {

	/**
	 * Single instance created at class load; callers reach it through getHandle and configure it
	 * with init.
	 */
	private static final LocalManager handle=new LocalManager();

	private static String TAG="LocalManager";

	/**
	 * Set by init and read by every load and save; null until init is called.
	 */
	private Context mContext;
	/**
	 * Name of the per-user settings file, e.g. user key "42" gives HT_PREFERENCES_42; null until
	 * init receives a key or setFileName is called.
	 */
	private String mFileName;
	private String mUserKey;

	private static String PREF_HT_PREFERENCES="HT_PREFERENCES";
	private static String ALREADY_A_USER="ALREADY_A_USER";

	private static String PREF_FIELD_NICK="Nickname";
	private static String PREF_FIELD_PASSWORD="Password";
	private static String PREF_FIELD_LAST_LOGGED="LastLogged";
	private static String PREF_FIELD_NAME="Name";
	private static String PREF_FIELD_AVATAR_URL="AvatarUrl";
	private static String PREF_FIELD_USER_KEY="UserKey";


	/**
	 * Passed as the getString default when reading the last user, so absent fields come back as
	 * this value.
	 */
	private static String DEFAULT_VALUE="---";

	/**
	 * A null userKey only replaces the context; the previous key and file name stay in place, so
	 * settings keep going to the earlier user's file.
	 */
	public void init(String userKey,Context ctx){
		mContext = ctx;
		if(userKey!=null){
			mUserKey=userKey;
			mFileName= PREF_HT_PREFERENCES+"_"+mUserKey;
		}
	}

	public static LocalManager getHandle(){
		return handle;
	}

	/**
	 * Rebuilds the last saved user from the fixed file. Returns null when no nick is stored, or
	 * when nick, password or user key fails the non-null, non-default test. Name and avatar URL
	 * are not checked and may come back as the default.
	 */
	public HTApplicationUser getLastUser(){
		Log.e(TAG, "getLastUser()");
		HTApplicationUser user=null;

		SharedPreferences settings = mContext.getSharedPreferences(PREF_HT_PREFERENCES, Context.MODE_PRIVATE);

		if(!settings.contains(PREF_FIELD_NICK)){
			Log.e(TAG, "No NICK field");return user;
		}
		else{
			String nick = settings.getString(PREF_FIELD_NICK, DEFAULT_VALUE);
			String password = settings.getString(PREF_FIELD_PASSWORD, DEFAULT_VALUE);
			String name = settings.getString(PREF_FIELD_NAME, DEFAULT_VALUE);
			String avatarUrl = settings.getString(PREF_FIELD_AVATAR_URL, DEFAULT_VALUE);
			String userKey = settings.getString(PREF_FIELD_USER_KEY, DEFAULT_VALUE);

			if(nick!=null && nick!=DEFAULT_VALUE && password!=null && password!=DEFAULT_VALUE && userKey!=null && userKey!=DEFAULT_VALUE){
				Log.e(TAG, "Loaded user "+nick);
				user = new HTApplicationUser(nick, password, name, avatarUrl, userKey);
			}
			else{
				Log.e(TAG, "Some datas are not valid");
			}
		}
		return user;

	}

	public void setAsLastUser(HTApplicationUser user){
		//if user is NULL -> no saved user
		Log.e(TAG, "setAsLastUser()!");
		SharedPreferences settings = mContext.getSharedPreferences(PREF_HT_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		// All five fields are written, or with null all removed, in one editor, so the commit
		// below applies them together.
		if(user!=null){
			prefEditor.putString(PREF_FIELD_NICK, user.getNick());
			prefEditor.putString(PREF_FIELD_PASSWORD, user.getPassword());
			prefEditor.putString(PREF_FIELD_NAME, user.getName());
			prefEditor.putString(PREF_FIELD_AVATAR_URL, user.getAvatarUrl());
			prefEditor.putString(PREF_FIELD_USER_KEY, user.getUserKey());
			Log.e(TAG, "Saved user "+user.getNick());
		}else{
			Log.e(TAG, "User is NULL -> clean fields");
			prefEditor.remove(PREF_FIELD_NICK);
			prefEditor.remove(PREF_FIELD_PASSWORD);
			prefEditor.remove(PREF_FIELD_NAME);
			prefEditor.remove(PREF_FIELD_AVATAR_URL);
			prefEditor.remove(PREF_FIELD_USER_KEY);
		}
		// commit writes synchronously on the calling thread and returns a success flag that is not
		// read here.
		prefEditor.commit();
	}

	/**
	 * Logout forgets the saved user but leaves the per-user settings file untouched.
	 */
	public void cleanAtLogout(){
		setAsLastUser(null);
	}


	/**
	 * The count is stored as a string, which getNumberOfFeeds parses back.
	 */
	public void setNumberOfFeeds(String value){
		Log.e(TAG, "setNumberOfFeeds("+value+")!");
		SharedPreferences settings = mContext.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString(mContext.getString(R.string.settings_feeds_key), value);
		prefEditor.commit();
	}

	public int getNumberOfFeeds(){
		Log.e(TAG, "getNumberOfFeeds()!");
		int num = mContext.getResources().getInteger(R.integer.default_number_of_feeds_per_page);
		SharedPreferences sp = mContext.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		// With no stored value, the resource default is turned into a string and parsed back, e.g.
		// default 20 gives "20" then 20. A stored value that is not a decimal integer makes
		// Integer.valueOf throw NumberFormatException.
		String value = sp.getString(mContext.getString(R.string.settings_feeds_key), String.valueOf(num));
		return Integer.valueOf(value);
	}


	public void setPositionShared(boolean value){
		Log.e(TAG, "setPositionShared("+value+")!");
		SharedPreferences settings = mContext.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putBoolean(mContext.getString(R.string.settings_share_my_location_key), value);
		prefEditor.commit();
	}

	public boolean isPositionShared(){
		Log.e(TAG, "isPositionShared()!");
		boolean result;
		// The integer resource serves as a boolean default: 0 means false, any other value true.
		// The stored preference wins when present.
		int status = mContext.getResources().getInteger(R.integer.default_position_sharing);
		if(status==0){
			result=false;
		}else{
			result=true;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		Boolean value = sp.getBoolean(mContext.getString(R.string.settings_share_my_location_key), result);
		Log.e(TAG, "#sharing: "+value);
		return value;
	}

	public void setLaunchableAtStartup(boolean value){
		Log.e(TAG, "setLaunchableAtStartup("+value+")!");
		SharedPreferences settings = mContext.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putBoolean(mContext.getString(R.string.settings_automatic_startup_key), value);
		prefEditor.commit();
	}


	public void setShowNotification(boolean value){
		Log.e(TAG, "setShowNotification("+value+")!");
		SharedPreferences settings = mContext.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putBoolean(mContext.getString(R.string.settings_show_notification_key), value);
		prefEditor.commit();
	}


	public boolean isShowNotificationEnable(){
		Log.e(TAG, "isShowNotificationEnable()!");
		boolean result;
		// Same default rule as isPositionShared, using the notification key and its own default
		// resource.
		int status = mContext.getResources().getInteger(R.integer.default_show_notification);
		if(status==0){
			result=false;
		}else{
			result=true;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		Boolean value = sp.getBoolean(mContext.getString(R.string.settings_show_notification_key), result);
		Log.e(TAG, "#isShowNotificationEnable: "+value);
		return value;
	}


	public void setShaking(boolean value){
		Log.e(TAG, "setShaking("+value+")!");
		SharedPreferences settings = mContext.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putBoolean(mContext.getString(R.string.settings_shaking_key), value);
		prefEditor.commit();
	}


	public boolean isShakingEnable(){
		Log.e(TAG, "isShakingEnable()!");
		boolean result;
		// Same 0-means-false default rule, for the shaking key.
		int status = mContext.getResources().getInteger(R.integer.default_shaking);
		if(status==0){
			result=false;
		}else{
			result=true;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		Boolean value = sp.getBoolean(mContext.getString(R.string.settings_shaking_key), result);
		Log.e(TAG, "#isShakingEnable: "+value);
		return value;
	}


	public boolean isLaunchableAtStartup(){
		Log.e(TAG, "isLaunchableAtStartup()!");
		boolean result;
		// Reads the key written by setLaunchableAtStartup; 0 in default_launchable_at_startup
		// means false.
		int status = mContext.getResources().getInteger(R.integer.default_launchable_at_startup);
		if(status==0){
			result=false;
		}else{
			result=true;
		}
		SharedPreferences sp = mContext.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		Boolean value = sp.getBoolean(mContext.getString(R.string.settings_automatic_startup_key), result);
		Log.e(TAG, "#launchable@startup: "+value);
		return value;
	}


	public String getFileName() {
		return mFileName;
	}

	/**
	 * Replaces the settings file name directly, without the HT_PREFERENCES_ prefix that init
	 * builds.
	 */
	public void setFileName(String fileName) {
		mFileName = fileName;
	}




}
