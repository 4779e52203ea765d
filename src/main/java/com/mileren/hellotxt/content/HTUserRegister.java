/*
 * Holds one user key string, given at construction and replaceable through setUserKey.
 */
package com.mileren.hellotxt.content;

public class HTUserRegister {
	
	private String mUserKey;

	public HTUserRegister(String userKey) {
		mUserKey = userKey;
	}
	
	public String getUserKey() {
		return mUserKey;
	}
	public void setUserKey(String key) {
		this.mUserKey = key;
	}
}
