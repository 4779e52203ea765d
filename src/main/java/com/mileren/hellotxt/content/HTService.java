/*
 * Immutable value holding the five string fields of one network service (id, name, description,
 * code and nick), all set in the constructor with no checks, so any may be null.
 */
package com.mileren.hellotxt.content;

/**
 * A network service as the API describes it.
 */
public class HTService {

	private String mId;
	private String mName;
	private String mDescription;
	private String mCode;
	private String mNick;

	public HTService(String id, String name, String description, String code, String nick) {
		mId = id;
		mName = name;
		mDescription = description;
		mCode = code;
		mNick = nick;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getCode() {
		return mCode;
	}

	public String getNick() {
		return mNick;
	}
}
