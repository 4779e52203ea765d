/*
 * Immutable record of the device's user: nick, password, display name, avatar URL and user key,
 * set once by a constructor with no checks.
 */
package com.mileren.hellotxt.content;

/**
 * The user of the application: credentials and profile as saved on the device.
 */
public class HTApplicationUser {

	private String mNick;
	private String mPassword;
	private String mName;
	private String mAvatarUrl;
	private String mUserKey;

	public HTApplicationUser(String nick, String password, String name, String avatarUrl, String userKey) {
		mNick = nick;
		mPassword = password;
		mName = name;
		mAvatarUrl = avatarUrl;
		mUserKey = userKey;
	}

	/**
	 * Copies all five fields through the getters, sharing the same strings. A null user throws
	 * NullPointerException.
	 */
	public HTApplicationUser(HTApplicationUser user) {
		this(user.getNick(), user.getPassword(), user.getName(), user.getAvatarUrl(), user.getUserKey());
	}

	public String getNick() {
		return mNick;
	}

	public String getPassword() {
		return mPassword;
	}

	public String getName() {
		return mName;
	}

	public String getAvatarUrl() {
		return mAvatarUrl;
	}

	public String getUserKey() {
		return mUserKey;
	}
}
