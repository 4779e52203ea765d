/*
 * Mutable wrapper around a single user key string, set at construction and replaceable later.
 */
package com.mileren.hellotxt.content;

public class HTUserKey {

	private String mUserKey;

	public HTUserKey(String userKey) {
		mUserKey = userKey;
	}

	public void setUserKey(String mUserKey) {
		this.mUserKey = mUserKey;
	}

	public String getUserKey() {
		return mUserKey;
	}

}
