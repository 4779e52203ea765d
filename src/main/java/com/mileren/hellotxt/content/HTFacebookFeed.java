/*
 * Copies an HTFriend through the superclass constructor and adds a list of comment feeds of its
 * own type, which stays null until set.
 */
package com.mileren.hellotxt.content;

import java.util.List;

public class HTFacebookFeed extends HTFriend {

	private static String TAG = "HTFacebookFeed";
	private List<HTFacebookFeed> mCommentsList;


	public HTFacebookFeed(HTFriend feed) {
		super(feed);

	}

	
	public void setCommentsList(List<HTFacebookFeed> mCommentsList) {
		this.mCommentsList = mCommentsList;
	}


	public List<HTFacebookFeed> getCommentsList() {
		return mCommentsList;
	}


}
