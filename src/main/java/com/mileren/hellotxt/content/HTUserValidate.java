/*
 * Mutable holder of the nick, display name and avatar URL that validating a user key yields. Each
 * field is set by the constructor and may be replaced through its setter, with no checks for null.
 */
package com.mileren.hellotxt.content;

/**
 * Holds what the validation of a user key returns.
 */
public class HTUserValidate {

	private String mNick;
	private String mName;
	private String mAvatarUrl;

	public HTUserValidate(String nick, String name, String avatarUrl) {
		mNick = nick;
		mName = name;
		mAvatarUrl = avatarUrl;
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

	public String getAvatarUrl() {
		return mAvatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		mAvatarUrl = avatarUrl;
	}
}
