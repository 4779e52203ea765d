/*
 * Builds multipart form requests for the remote login, friend-check and friend-list calls and
 * hands each to a ThreadOperation together with the caller's listener. Each request starts with
 * the app key part and adds call-specific string parts, named by string resources. Each request
 * goes to a URL that loadAPIUrls builds from the base URL. Getting friends is a two-step chain:
 * the friend check is sent first, and the friend list is requested only from its result callback.
 * Failures while building a request are reported to the listener as CONTENTRESULT_ERROR_EXCEPTION
 * rather than thrown to the caller.
 */
package com.mileren.hellotxt.service;

import android.util.Log;

import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.content.ThreadOperation;
import com.mileren.hellotxt.net.BaseApiManager;

import java.util.ArrayList;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public final class ServiceRemoteApiManager extends BaseApiManager {

	private static String TAG = "ServiceRemoteApiManager";

	/**
	 * Full endpoint URLs; each stays null until loadAPIUrls has run.
	 */
	private String mApiUserLoginUrl;

	private String mApiGetFriendsUrl;

	private String mApiCheckFriendsUrl;

	/**
	 * call remote service user.login
	 * 
	 */
	public void callUserLogin(String nick, String pwd, String appName, OnContentResultListener<HTRsp> listener) {

		Log.v(TAG, "API: " + mCtx.getResources().getString(R.string.api_user_login));

		try {

			ArrayList<Part> parts = new ArrayList<Part>();
			parts.add(addAppKey());
			parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_nick), nick));
			parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_pwd), pwd));
			parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_app_name), appName));

			// ThreadOperation takes an array, so the list is copied into one sized exactly to its
			// contents.
			Part[] arrayPart = new Part[parts.size()];
			parts.toArray(arrayPart);

			ThreadOperation<HTRsp> thop = new ThreadOperation<HTRsp>(arrayPart, mApiUserLoginUrl, listener, mCtx, true);
			thop.run();

		} catch (Exception ex) {
			ex.printStackTrace();
			listener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "CONTENTRESULT_ERROR_EXCEPTION");
		}

	}

	/**
	 * call remote service user.getFriends
	 * 
	 */
	public void callUserGetFriends(final String userKey, final String networks, final int count, final OnContentResultListener<HTRsp> listener) {
		// The friend check is sent first; its errors go straight to the caller's listener, and its
		// result triggers the friend-list request below.
		callUserCheckFriends(userKey, new OnContentResultListener<HTRsp>() {
			@Override
			public void onResult(HTRsp result) {
				try {
					Log.v(TAG, "API: " + mCtx.getResources().getString(R.string.api_user_getfriends));

					ArrayList<Part> parts = new ArrayList<Part>();
					parts.add(addAppKey());
					parts.add(addUserKey(userKey));
					// A count of -1 leaves the count part out, just as a null networks value
					// leaves out the channel part; for example, count 20 with networks null sends
					// app key, user key and count only.
					if (count != -1) {
						Log.v(TAG, "count: " + count);
						parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_count), String.valueOf(count)));
					}
					if (networks != null) {
						Log.v(TAG, "networks: " + networks);
						parts.add(new StringPart(mCtx.getResources().getString(R.string.api_tags_channel), networks));
					}

					Part[] arrayPart = new Part[parts.size()];
					parts.toArray(arrayPart);

					ThreadOperation<HTRsp> thop = new ThreadOperation<HTRsp>(arrayPart, mApiGetFriendsUrl, listener,
							mCtx, true);
					thop.run();
				} catch (Exception ex) {
					// Errors here are reported to the caller's listener, not to the one passed to
					// the check call.
					ex.printStackTrace();
					listener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "CONTENTRESULT_ERROR_EXCEPTION");
				}
			}

			@Override
			public void onError(int error, String message) {
				listener.onError(error, message);
			}
		});
	}

	/**
	 * call remote service user.checkFriends
	 */
	private void callUserCheckFriends(String userKey, OnContentResultListener<HTRsp> listener) {

		Log.v(TAG, "API: " + mCtx.getResources().getString(R.string.api_user_checkfriends));

		try {

			ArrayList<Part> parts = new ArrayList<Part>();
			parts.add(addAppKey());
			parts.add(addUserKey(userKey));

			Part[] arrayPart = new Part[parts.size()];
			parts.toArray(arrayPart);

			ThreadOperation<HTRsp> thop = new ThreadOperation<HTRsp>(arrayPart, mApiCheckFriendsUrl, listener, mCtx,
					true);
			thop.run();

		} catch (Exception ex) {
			ex.printStackTrace();
			listener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "CONTENTRESULT_ERROR_EXCEPTION");
		}

	}

	@Override
	protected void loadAPIUrls() {

		// Each URL is the base URL followed by the call path from string resources.
		mApiUserLoginUrl = mBasicUrl + mCtx.getResources().getString(R.string.api_user_login);

		mApiGetFriendsUrl = mBasicUrl + mCtx.getResources().getString(R.string.api_user_getfriends);

		mApiCheckFriendsUrl = mBasicUrl + mCtx.getResources().getString(R.string.api_user_checkfriends);

	}

}
