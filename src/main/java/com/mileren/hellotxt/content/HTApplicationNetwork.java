/*
 * Holds the data of one network linked to the app: id, name, description, the user's nickname on
 * it, a post flag and a code. The constructor works out an OAuth type from the filled object
 * through HTNetworkHelper and stores it. After that, every field is read and written through plain
 * getters and setters, and two text dumps format the fields for logs.
 */
package com.mileren.hellotxt.content;

import android.content.Context;

public class HTApplicationNetwork {
	
	private String mNetId;
	private String mName;
	private String mDescription;
	/**
	 * Stored for the constructor's type lookup; no method here reads it afterwards.
	 */
	private Context mCtx;
	private String mNick;
	private boolean mPostFlag;
	/**
	 * Worked out once in the constructor; the setters for id, name or code do not work it out
	 * again.
	 */
	private int mOAuthType;
	private String mCode;
	
	/**
	 * Leaves out the post flag and the OAuth type.
	 */
	@Override
	public String toString() {		 
		String value = "";
		value += "NetId:" + mNetId+ "; ";
		value += "Name:" + mName+ "; ";
		value += "Description:" + mDescription+ "; ";
		value += "Nick:" + mNick+ "; ";
		value += "Code:" + mCode+ "; ";
		return value;
		}
	
	public HTApplicationNetwork(String id, String name, String description, Context ctx, String nick, boolean postFlag, String code) {
		mNetId = id;
		mName = name;
		mDescription = description;
		mCtx = ctx;
		mNick = nick;
		mPostFlag = postFlag;
		mCode = code;
		// This comes last, so getNetType receives this object with every other field already set.
		setOAuthType(HTNetworkHelper.getNetType(this, ctx));
	}
	

	public String getNick() {
		return mNick;
	}

	public void setNick(String netUsername) {
		this.mNick = netUsername;
	}

	public boolean isPostFlag() {
		return mPostFlag;
	}

	public void setPostFlag(boolean postFlag) {
		this.mPostFlag = postFlag;
	}


	public void setNetId(String mNetId) {
		this.mNetId = mNetId;
	}

	public String getNetId() {
		return mNetId;
	}

	/**
	 * No separator follows the id, so id "7" with name "x" gives "ID:7NAME:x;…".
	 */
	public String printData() {
		String value = "ID:" + mNetId + "NAME:" + mName + ";USERNAME:"+ mNick + ";CODE:" + mCode + ";POST=" + mPostFlag;
		return value;
	}
	
	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getName() {
		return mName;
	}

	public void setCode(String mCode) {
		this.mCode = mCode;
	}

	public String getCode() {
		return mCode;
	}

	public void setOAuthType(int mOAuthType) {
		this.mOAuthType = mOAuthType;
	}

	public int getOAuthType() {
		return mOAuthType;
	}

}
