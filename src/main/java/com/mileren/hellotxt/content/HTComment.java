/*
 * Holds one comment: author name and nickname, body, a time in seconds and an avatar URL. It can
 * fetch the avatar image in the background. obtainAvatar starts a worker thread that downloads the
 * URL and stores the bitmap under the object's lock. The worker then posts a message to a Handler
 * made when the request was created, and that Handler calls the caller's listener with either the
 * avatar or an error code. getCommentTimeToString turns the stored time into relative text through
 * TimerHelper.
 */
package com.mileren.hellotxt.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mileren.hellotxt.net.RemoteApiManager;
import com.mileren.hellotxt.res.Constant;
import com.mileren.hellotxt.res.TimerHelper;

import java.io.IOException;
import java.net.MalformedURLException;

public class HTComment {

	private static String TAG = "HTComment";
	private String mName;
	private String mBody;
	private Context mContext;
	private String mNickname;
	/**
	 * Seconds, not milliseconds; getCommentTimeToString multiplies it by 1000.
	 */
	private long mCommentTime;
	private String mAvatarUrl;
	private Bitmap mAvatar = null;
	/**
	 * Holds only the most recently started download thread.
	 */
	private Thread mThread = null;

	public HTComment(String name, String nickname, String avatarUrl, String body,
			long commentTime, Context ctx) {
		setName(name);
		mNickname = nickname;
		mAvatarUrl = avatarUrl;
		mCommentTime = commentTime;
		setBody(body);
		setContext(ctx);
	}
	
	public String getCommentTimeToString() {

		long now = System.currentTimeMillis();
		// Gives the elapsed milliseconds: with mCommentTime 1000 and now 1,060,000 ms, 60,000 ms
		// are passed on.
		long time = now - mCommentTime * 1000;
		String timesAgo = TimerHelper.howLongAgo(time, mContext);
		Log.v(TAG, "Comment from " + mNickname + ": " + timesAgo + " (" + mCommentTime + ")");
		
		return timesAgo;
	}
	
	/**
	 * To be implemented by clients of obtainAvatar method
	 * @see HTComment#obtainAvatar
	 *
	 */
	public interface OnAvatarResult {

		public void onAvatarResult(HTComment comment, Bitmap avatar);

		public void onError(int reason);
	}

	/**
	 * If an avatar is already stored, nothing starts and the listener is never called. A call made
	 * while a download is still running starts another thread, because mAvatar is set only when a
	 * download ends.
	 */
	public synchronized void obtainAvatar(OnAvatarResult listener) {
		if (mAvatar == null) {
			RemoteApiManager rApi = RemoteApiManager.getHandle();
			// The shared RemoteApiManager is initialised with this comment's context before the
			// worker thread uses it.
			rApi.init(getContext());							
			AvatarOperation op = new AvatarOperation(listener);
			mThread = new Thread(op);
			mThread.start();
		}
	}

	/**
	 * Inner class, so it reads the enclosing comment's URL and writes its avatar field.
	 */
	public class AvatarOperation implements Runnable {

		private static final int AO_ONERROR = 0;
		private static final int AO_ONRESULT = 1;
		private OnAvatarResult mListener = null;

		public AvatarOperation(OnAvatarResult listener) {
			this.mListener = listener;
		}

		@Override
		public void run() {

			String message = "start download of ";
			message += mAvatarUrl;
			// The URL is read when the thread runs, so a setAvatarUrl call made before that is the
			// one fetched.
			String url = mAvatarUrl; 			
			Bitmap bmp = null;

			Log.e(TAG, message);
			try {
				bmp = RemoteApiManager.fetchBitmapImage(url);
				// Takes the same lock as obtainAvatar, so that method's null check sees a fully
				// stored bitmap.
				synchronized (HTComment.this) {
					mAvatar = bmp;
				}
				onResult();
			} catch (MalformedURLException e) {
				// Reason codes: ERROR_CODE_INVALID_URL for a malformed URL, ERROR_CODE_IO_EXCEPTION
				// for any other I/O failure.
				onError(Constant.ERROR_CODE_INVALID_URL);
			} catch (IOException e) {
				onError(Constant.ERROR_CODE_IO_EXCEPTION);
			}
		}

		/**
		 * Only hands the outcome to mHandler; the listener runs later, on the Handler's thread.
		 */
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

		/**
		 * A Handler built with no arguments attaches to the Looper of the thread that creates it.
		 * Here that is the thread calling obtainAvatar, because this field is set when
		 * AvatarOperation is constructed. That thread must therefore have a Looper, and the
		 * listener runs on it.
		 */
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// arg1 carries AO_ONERROR or AO_ONRESULT; arg2 holds the error code only in the
				// error case.
				if (msg.arg1 == AO_ONERROR) {
					mListener.onError(msg.arg2);
				} else { // onResult()
					// mAvatar is read at delivery time, not taken from the worker's local bitmap.
					mListener.onAvatarResult(HTComment.this, mAvatar);
				}
			}
		};

	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	public Context getContext() {
		return mContext;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getName() {
		return mName;
	}

	public void setBody(String mBody) {
		this.mBody = mBody;
	}

	public String getBody() {
		return mBody;
	}

	public void setNickName(String mNickName) {
		this.mNickname = mNickName;
	}

	public String getNickName() {
		return mNickname;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.mAvatarUrl = avatarUrl;
	}

	public String getAvatarUrl() {
		return mAvatarUrl;
	}

	/**
	 * Storing a non-null bitmap here makes later obtainAvatar calls do nothing.
	 */
	public void setAvatar(Bitmap avatar) {
		this.mAvatar = avatar;
	}

	public Bitmap getAvatar() {
		return mAvatar;
	}

}
