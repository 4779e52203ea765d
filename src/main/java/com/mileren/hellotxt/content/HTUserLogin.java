/*
 * Mutable holder of the nick, display name and user key that a login yields. Each field is set by
 * the constructor and may be replaced through its setter, with no checks for null.
 */
package com.mileren.hellotxt.content;

/**
 * Holds what the login returns.
 */
public class HTUserLogin {

	private String mNick;
	private String mName;
	private String mUserKey;

	public HTUserLogin(String nick, String name, String userKey) {
		mNick = nick;
		mName = name;
		mUserKey = userKey;
	}

	public String getNick() {
		return mNick;
	}
	public void setNick(String nick) {
		mNick = nick;
	}

	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}

	public String getUserKey() {
		return mUserKey;
	}
	public void setUserKey(String key) {
		mUserKey = key;
	}
}
