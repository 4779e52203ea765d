/*
 * Holds a message's title, body and image URLs, and lazily loads one image bitmap. obtainAvatar
 * starts an AvatarOperation thread that downloads the image at mImgSmallUrl into mImg. When that
 * URL is null or empty, it decodes the bundled default_image instead. It then reports through a
 * Handler tied to the calling thread. mImgUrl and mImgRawUrl are only stored and returned, never
 * used for loading.
 */
package com.mileren.hellotxt.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mileren.hellotxt.R;
import com.mileren.hellotxt.net.RemoteApiManager;
import com.mileren.hellotxt.res.Constant;

import java.io.IOException;
import java.net.MalformedURLException;

public class HTMessage {

	private String mTitle;
	private String mBody;
	private String mImgRawUrl;
	private String mImgUrl;
	private Bitmap mImg;
	private Context mContext;
	private Thread mThread;
	private String mImgSmallUrl;

	private static String TAG = "HTMessage";

	/**
	 * mImgSmallUrl stays null here, as in the two-argument-plus-context constructor, so
	 * obtainAvatar falls back to the default image.
	 */
	public HTMessage(String body, Context ctx) {
		this.mImg = null;
		this.mThread = null;
		this.mBody = body;

		this.mTitle = "";
		this.mImgRawUrl = "";
		this.mImgUrl = "";
		setContext(ctx);
	}

	public void setContext(Context ctx) {
		this.mContext = ctx;
	}

	public HTMessage(String title, String body, Context ctx) {
		this.mImg = null;
		this.mThread = null;
		this.mBody = body;
		this.mTitle = title;

		this.mImgRawUrl = "";
		this.mImgUrl = "";
		setContext(ctx);
	}

	public HTMessage(String title, String body, String imgUrl,
			String imgRawUrl, String imgSmallUrl, Context ctx) {
		this.mImg = null;
		this.mThread = null;
		this.mBody = body;
		this.mTitle = title;
		this.mImgUrl = imgUrl;
		this.mImgRawUrl = imgRawUrl;
		this.mImgSmallUrl = imgSmallUrl;
		setContext(ctx);
	}

	public Bitmap getImg() {
		return mImg;
	}

	public void setImg(Bitmap img) {
		this.mImg = img;
	}

	public String getTitle() {
		return this.mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getBody() {
		return mBody;
	}

	public void setBody(String body) {
		this.mBody = body;
	}

	public String getImgRawUrl() {
		return mImgRawUrl;
	}

	public void setImgRawUrl(String img) {
		this.mImgRawUrl = img;
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.mImgUrl = imgUrl;
	}

	public Context getContext() {
		return this.mContext;
	}

	/**
	 * Starts a load only while mImg is null, so a call made before a running load stores its
	 * bitmap starts another thread. The listener fires on the calling thread, which needs a Looper
	 * for the Handler.
	 */
	public synchronized void obtainAvatar(final OnAvatarResult listener) {
		if (this.mImg == null) {
			RemoteApiManager rApi = RemoteApiManager.getHandle();
			rApi.init(getContext());
			AvatarOperation op = this.new AvatarOperation(listener);
			this.mThread = new Thread(op);
			this.mThread.start();

		}
	}

	public class AvatarOperation implements Runnable {
		private static final int AO_ONERROR = 0;
		private static final int AO_ONRESULT = 1;

		private OnAvatarResult mListener = null;

		public AvatarOperation(OnAvatarResult listener) {
			this.mListener = listener;
		}

		/**
		 * Reads mImg when the message arrives, so the listener gets whatever the field holds at
		 * that moment.
		 */
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == AO_ONERROR) {
					mListener.onError(msg.arg2);
				} else {
					mListener.onAvatarResult(HTMessage.this, mImg);
				}
			}
		};

		@Override
		public void run() {
			String message = "Start download of ";
			String url = "";
			Bitmap bmp = null;

			// Null and empty URLs both take the default path. That path stores the default image,
			// posts onResult and returns without any network call.
			if (mImgSmallUrl != null && !mImgSmallUrl.equals("")) {
				message += mImgSmallUrl;
				url = mImgSmallUrl;
			} else {
				message = "Url empty: default smallavatar";
				mImg = BitmapFactory.decodeResource(mContext
						.getResources(), R.drawable.default_image);
				onResult();
				Log.e(TAG, message);
				return;
			}

			// Reasons passed to onError are ERROR_CODE_IO_EXCEPTION for an I/O failure or an
			// undecodable image, and ERROR_CODE_INVALID_URL for a malformed URL.
			try {
				// Blocking fetch on the worker thread. A null bitmap is reported as an I/O error
				// and leaves mImg unchanged.
				bmp = RemoteApiManager.fetchBitmapImage(url);
				if (bmp == null) {
					this.onError(Constant.ERROR_CODE_IO_EXCEPTION);
				} else {
					// Locks the message, matching the synchronized obtainAvatar, so its null check
					// sees either the old image or the new one.
					synchronized (HTMessage.this) {
						mImg = bmp;
					}
					this.onResult();
				}
			} catch (MalformedURLException e) {
				this.onError(Constant.ERROR_CODE_INVALID_URL);
			} catch (IOException e) {
				this.onError(Constant.ERROR_CODE_IO_EXCEPTION);
			}

			Log.e(TAG, message);
		}

		public void onError(int reason) {
			Message msg = mHandler.obtainMessage();
			msg.arg1 = AO_ONERROR;
			msg.arg2 = reason;
			mHandler.sendMessage(msg);
		}

		public void onResult() {
			Message msg = mHandler.obtainMessage();
			msg.arg1 = AO_ONRESULT;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Both callbacks run on the thread that invoked obtainAvatar.
	 */
	public interface OnAvatarResult {
		public void onError(int reason);

		public void onAvatarResult(HTMessage message, Bitmap bmp);
	}

	public void setImgSmallUrl(String smallUrl) {
		this.mImgSmallUrl = smallUrl;

	}

	public String getImgSmallUrl() {
		return this.mImgSmallUrl;
	}
}
