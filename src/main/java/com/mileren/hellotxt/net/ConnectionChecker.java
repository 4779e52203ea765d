/*
 * Tests on a background thread whether a URL can be connected to, and reports 0 for success or -1
 * for failure. The result goes to the caller's listener through an InternalHandlerListener
 * wrapper. Each executeRequest call starts a new thread that runs one check.
 */
package com.mileren.hellotxt.net;

import android.util.Log;

import com.mileren.hellotxt.content.InternalHandlerListener;
import com.mileren.hellotxt.content.OnContentResultListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ConnectionChecker implements Runnable {

	private static final String TAG = "ConnectionChecker";

	private String mUrl;

	/**
	 * Connect timeout in milliseconds; it bounds only the connection attempt.
	 */
	private int TIMEOUT = 5000;

	private InternalHandlerListener<Integer> mListener;

	public ConnectionChecker(String url, OnContentResultListener<Integer> listener) {
		this.mListener = new InternalHandlerListener<Integer>(listener);
		this.mUrl = url;
	}

	public void executeRequest() {
		Thread th = new Thread(this);
		th.start();
	}

	@Override
	public void run() {
		try {
			URL url = new URL(mUrl);
			Log.e(TAG, "Connection to: " + mUrl);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.connect();
			// 0 is reported once the connection is made; -1 if the URL is malformed or connecting
			// throws.
			mListener.onResult(0);
		} catch (MalformedURLException e) {
			mListener.onResult(-1);
			e.printStackTrace();
		} catch (IOException e) {
			mListener.onResult(-1);
			e.printStackTrace();
		}
	}
}
