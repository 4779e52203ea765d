/*
 * Holds one friend's status post for display: author nick and name, post text and time, network
 * and status identifiers, like and comment counts, and two avatar sizes. Text and number fields
 * travel between components through Parcelable, but the bitmaps and the Context do not.
 * obtainAvatar starts an AvatarOperation thread. That thread either downloads the requested avatar
 * or decodes the bundled default_avatar, and stores the bitmap in this object's field. The
 * operation's Handler then calls the OnAvatarResult listener on the thread that called
 * obtainAvatar. cleanUserAvatar and cleanUserAvatarBig release the bitmaps, so a later
 * obtainAvatar fetches them again.
 */
package com.mileren.hellotxt.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.mileren.hellotxt.R;
import com.mileren.hellotxt.net.RemoteApiManager;
import com.mileren.hellotxt.res.Constant;
import com.mileren.hellotxt.res.TimerHelper;

import java.io.IOException;
import java.net.MalformedURLException;

public class HTFriend implements Parcelable {
	/*
	 * FIELDS
	 */
	private String mUserNick;
	private String mUserPost;
	/**
	 * Null means not loaded yet; obtainAvatar starts a download for the small size only while this
	 * field is null.
	 */
	private Bitmap mUserAvatar = null;
	private String mUserAvatarUrl;
	private String mUserName;
	private Context mContext;
	private String mNetworkId;
	private String mUserAvatarBigUrl;
	private String mNetworkCode;
	/**
	 * Same rule as mUserAvatar, for the large size requested with big set to true.
	 */
	private Bitmap mUserAvatarBig = null;
	private String mStatusId;
	private String mUId;
	private long mLikes;
	private long mComments;
	private int mFavourite;
	private String mFriendId;
	private long mPostTime;
	/**
	 * Holds the thread most recently started by obtainAvatar; each new call replaces the
	 * reference.
	 */
	private Thread mThread = null;

	private static String TAG = "HTFriend";
	
	public static int FAVOURITE_UNKNOWN = -1;
	public static int FAVOURITE_ALREADY_LIKED = 1;

	/**
	 * Rebuilds an instance through the private Parcel constructor. The result has no Context and
	 * no bitmaps, because writeToParcel stores neither.
	 */
	public static final Parcelable.Creator<HTFriend> CREATOR = new Parcelable.Creator<HTFriend>() {
		@Override
		public HTFriend createFromParcel(Parcel in) {
			return new HTFriend(in);
		}

		@Override
		public HTFriend[] newArray(int size) {
			return new HTFriend[size];
		}
	};

	/*
	 * CONSTRUCTORS
	 */
	private HTFriend(Parcel in) {
		this.readFromParcel(in);
	}

	/**
	 * Takes every field, including preloaded bitmaps. A bitmap may be null, so that obtainAvatar
	 * loads it later; the parameter mNetwordCode fills mNetworkCode.
	 */
	public HTFriend(String mUserNick, String mUserName, String mUserPost,
			long mPostTime, String mUserAvatarUrl, String mUserAvatarBigUrl,
			Bitmap mUserAvatar, Bitmap mUserAvatarBig, String mNetworkId,
			String mNetwordCode, String mStatusId, long mLikes,
			long mComments, String mUId, int mFavourite, String mFriendId, Context mContext) {
		this.mUserNick = mUserNick;
		this.mUserName = mUserName;
		this.mUserPost = mUserPost;
		this.mPostTime = mPostTime;
		this.mNetworkId = mNetworkId;
		this.mUserAvatarUrl = mUserAvatarUrl;
		this.mUserAvatarBigUrl = mUserAvatarBigUrl;
		this.mNetworkCode = mNetwordCode;
		this.mUserAvatar = mUserAvatar;
		this.mUserAvatarBig = mUserAvatarBig;
		this.mStatusId = mStatusId;
		this.mUId = mUId;
		this.mLikes = mLikes;
		this.mComments = mComments;
		this.mFavourite = mFavourite;
		this.mFriendId = mFriendId;
		this.mContext = mContext;
	}

	/**
	 * Copies field values, but the bitmaps and the Context are the same objects. Recycling an
	 * avatar through one copy's clean method therefore also recycles the other copy's bitmap.
	 */
	public HTFriend(HTFriend feed) {
		this(feed.getUserNick(), feed.getUserName(), feed.getUserPost(), feed
				.getPostTime(), feed.getUserAvatarUrl(), feed
				.getUserAvatarBigUrl(), feed.getUserAvatar(), feed
				.getUserAvatarBig(), feed.getNetworkId(), feed.getNetworkCode(),
				feed.getStatusId(), feed.getLikes(), feed.getComments(), feed
						.getUId(), feed.getFavourite(), feed.getFriendId(), feed.getContext());
	}
	/**
	 * Same as the main constructor with both bitmaps null, so both avatars load on demand through
	 * obtainAvatar.
	 */
	public HTFriend(String mUserNick, String mUserName, String mUserPost,
			long mPostTime, String mUserAvatarUrl, String mUserAvatarBigUrl,
			String mNetworkId, String mNetworkCode, String mStatusId,
			long mLikes, long mComments, String mUId, int mFavourite, String mFriendId, Context mContext) {
		this(mUserNick, mUserName, mUserPost, mPostTime, mUserAvatarUrl, mUserAvatarBigUrl, null, null, mNetworkId, mNetworkCode, mStatusId, mLikes, mComments, mUId, mFavourite, mFriendId, mContext);

	}
	/*
	 * METHODS
	 */
	public void setUserNick(String mUserNick) {
		this.mUserNick = mUserNick;
	}

	public String getUserNick() {
		return mUserNick;
	}

	public void setUserPost(String mUserPost) {
		this.mUserPost = mUserPost;
	}

	public String getUserPost() {
		return mUserPost;
	}

	public void setUserAvatar(Bitmap mUserIcon) {
		this.mUserAvatar = mUserIcon;
	}

	public Bitmap getUserAvatar() {
		return mUserAvatar;
	}

	public void setNetworkId(String mNetwork) {
		this.mNetworkId = mNetwork;
	}

	public String getNetworkId() {
		return mNetworkId;
	}

	public void setPostTime(long mPostTime) {
		this.mPostTime = mPostTime;
	}

	public long getPostTime() {
		return mPostTime;
	}

	/**
	 * Turns the stored timestamp in seconds into elapsed milliseconds for TimerHelper.howLongAgo.
	 * For example, a post at 1,000 s read at 1,060,000 ms passes 60,000. mContext is passed along,
	 * and it is null after unparceling until setContext is called.
	 */
	public String getPostTimeToString() {
		long now = System.currentTimeMillis();
		// mPostTime is in seconds
		now -= this.mPostTime*1000;	
		
		String timesAgo = TimerHelper.howLongAgo(now, mContext);
		return timesAgo;
	}

	/**
	 * Synchronized on this friend, the same lock the worker takes when it stores a downloaded
	 * bitmap. Only the nullness of the requested field is checked, so a second call made before
	 * the first download stores its bitmap starts another thread. The calling thread needs a
	 * Looper, because the operation's Handler is built there and results are delivered there.
	 */
	public synchronized void obtainAvatar(boolean big, OnAvatarResult listener) {
		boolean goOn = false; 
		if ( big ) {
			if ( mUserAvatarBig == null ) {
				goOn = true;
			}
		} else {
			if ( mUserAvatar == null ) {
				goOn = true;
			}
		}
		if ( goOn ) {
			Log.e(TAG, "obtaining avatar");
			// Initialises the shared RemoteApiManager handle with this friend's Context before the
			// worker thread starts.
			RemoteApiManager rApi = RemoteApiManager.getHandle();
			rApi.init(this.getContext());
			// Created here rather than inside the thread, so that its Handler binds to the calling
			// thread's Looper.
			AvatarOperation op = this.new AvatarOperation(big, listener);
			this.mThread = new Thread(op);
			this.mThread.start();	
			
		} else {
			Log.e(TAG, "obtaining avatar? No, already done");
		}
	}

	public void setUserAvatarUrl(String mUserAvatarUrl) {
		this.mUserAvatarUrl = mUserAvatarUrl;
	}

	public String getUserAvatarUrl() {
		return mUserAvatarUrl;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	public Context getContext() {
		return mContext;
	}

	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setNetworkCode(String mNetworkCode) {
		this.mNetworkCode = mNetworkCode;
	}

	public String getNetworkCode() {
		return mNetworkCode;
	}

	public void setUserAvatarBigUrl(String mUserAvatarBigUrl) {
		this.mUserAvatarBigUrl = mUserAvatarBigUrl;
	}

	public String getUserAvatarBigUrl() {
		return mUserAvatarBigUrl;
	}

	public void setUserAvatarBig(Bitmap mUserAvatarBig) {
		this.mUserAvatarBig = mUserAvatarBig;
	}

	public Bitmap getUserAvatarBig() {
		return mUserAvatarBig;
	}
	
	/**
	 * recycle frees the pixel memory, and clearing the field lets obtainAvatar fetch the image
	 * again; a caller still holding the old bitmap must not draw it afterwards.
	 */
	public void cleanUserAvatarBig() {
		if ( mUserAvatarBig != null ) {
			mUserAvatarBig.recycle();
			mUserAvatarBig = null;
		}
	}
	
	/**
	 * Same release for the small avatar.
	 */
	public void cleanUserAvatar() {
		if ( mUserAvatar != null ) {
			mUserAvatar.recycle();
			mUserAvatar = null;
		}
	}

	public void setLikes(long mLikes) {
		this.mLikes = mLikes;
	}

	public long getLikes() {
		return mLikes;
	}

	public void setUId(String mUId) {
		this.mUId = mUId;
	}

	public String getUId() {
		return mUId;
	}

	public void setStatusId(String mStatusId) {
		this.mStatusId = mStatusId;
	}

	public String getStatusId() {
		return mStatusId;
	}

	public void setComments(long mComments) {
		this.mComments = mComments;
	}

	public long getComments() {
		return mComments;
	}

	public void setFavourite(int mFavourite) {
		this.mFavourite = mFavourite;
	}

	public int getFavourite() {
		return mFavourite;
	}

	// Methods for Parcelable implementation
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special contents are reported.
		return 0;
	}

	/**
	 * Write order must match readFromParcel exactly, since Parcel values are read back by
	 * position. Context, bitmaps and the thread are left out.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		parcel.writeString(mUserNick);
		parcel.writeString(this.mUserName);
		parcel.writeString(mUserPost);
		parcel.writeLong(mPostTime);
		parcel.writeString(mUserAvatarUrl);
		parcel.writeString(mUserAvatarBigUrl);
		parcel.writeString(mNetworkId);
		parcel.writeString(mNetworkCode);
		parcel.writeString(mUId);
		parcel.writeString(mStatusId);
		parcel.writeLong(mLikes);
		parcel.writeLong(mComments);
		parcel.writeInt(mFavourite);
		parcel.writeString(mFriendId);

	}

	/**
	 * Public, so it can also refill an existing instance; the Context, bitmaps and thread it does
	 * not read keep their current values.
	 */
	public void readFromParcel(Parcel parcel) {
		mUserNick = parcel.readString();
		mUserName = parcel.readString();
		mUserPost = parcel.readString();
		mPostTime = parcel.readLong();
		mUserAvatarUrl = parcel.readString();
		mUserAvatarBigUrl = parcel.readString();
		mNetworkId = parcel.readString();
		mNetworkCode = parcel.readString();
		mUId = parcel.readString();
		mStatusId = parcel.readString();
		mLikes = parcel.readLong();
		mComments = parcel.readLong();
		mFavourite = parcel.readInt();
		mFriendId = parcel.readString();

	}

	/**
	 * Downloads one avatar size off the UI thread and reports back through mHandler. Error reasons
	 * are ERROR_CODE_IO_EXCEPTION for an I/O failure or an undecodable image, and
	 * ERROR_CODE_INVALID_URL for a malformed URL.
	 */
	public class AvatarOperation implements Runnable {
		/**
		 * Values carried in Message.arg1 to tell the Handler which listener callback to run.
		 */
		private static final int AO_ONERROR = 0;
		private static final int AO_ONRESULT = 1;

		private OnAvatarResult mListener = null;
		private boolean mBig = false;

		public AvatarOperation(boolean big, OnAvatarResult listener) {
			this.mListener = listener;
			this.mBig = big;
		}

		/**
		 * Built on the thread that creates the operation, so handleMessage and the listener
		 * callbacks run there rather than on the worker. The bitmap is read from the friend's
		 * field when the message is delivered, not taken from the message.
		 */
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == AO_ONERROR) {
					mListener.onError(msg.arg2);
				} else {
					if ( mBig ) {
						mListener.onAvatarResult(HTFriend.this,
								mUserAvatarBig);
					} else {
						mListener.onAvatarResult(HTFriend.this,
								mUserAvatar);
					}
				}
			}
		};

		/**
		 * Picks the URL for the requested size. A null or empty URL means no download: the decoded
		 * default_avatar resource is stored instead and onResult is posted at once.
		 */
		@Override
		public void run() {
			String message = "Request download of ";
			String url = "";
			Boolean downloadable = true;

			if (mBig) {
				if (mUserAvatarBigUrl != null && !mUserAvatarBigUrl.equals("")) {
					message += mUserAvatarUrl;
					url = mUserAvatarBigUrl;
					downloadable = true;
				} else {
					downloadable = false;
					mUserAvatarBig = BitmapFactory.decodeResource(mContext
							.getResources(), R.drawable.default_avatar);
				}
			} else {
				if (mUserAvatarUrl != null && !mUserAvatarUrl.equals("")) {
					message += mUserAvatarUrl;
					url = mUserAvatarUrl;
				} else {
					downloadable = false;
					mUserAvatar = BitmapFactory.decodeResource(mContext
							.getResources(), R.drawable.default_avatar);
				}
			}
			if (downloadable) {
				try {
					// Blocking fetch, which is allowed here only because run executes on the
					// worker thread started by obtainAvatar.
					Bitmap bmp = RemoteApiManager.fetchBitmapImage(url);
					if (bmp != null) {
						Log.e(TAG, "bmp is NOT null");
						// Same lock obtainAvatar holds, so its null check cannot interleave with
						// this store.
						synchronized (HTFriend.this) {
							if (mBig) {
								mUserAvatarBig = bmp;
							} else {
								mUserAvatar = bmp;
							}
						}
						this.onResult();

					} else {
						Log.e(TAG, "bmp decoded is null");
						this.onError(Constant.ERROR_CODE_IO_EXCEPTION);
					}
				} catch (MalformedURLException e) {
					this.onError(Constant.ERROR_CODE_INVALID_URL);
				} catch (IOException e) {
					this.onError(Constant.ERROR_CODE_IO_EXCEPTION);
				}
			} else {
				this.onResult();
			}
		}

		/**
		 * Posts to mHandler so the listener receives the error on the Handler's thread, with the
		 * reason in arg2.
		 */
		public void onError(int reason) {
			Message msg = mHandler.obtainMessage();
			msg.arg1 = AO_ONERROR;
			msg.arg2 = reason;
			mHandler.sendMessage(msg);
		}

		/**
		 * Carries no bitmap; handleMessage reads the stored field when the message arrives.
		 */
		public void onResult() {
			Log.e(TAG, "onResult() [" + mFriendId +"]");
			Message msg = mHandler.obtainMessage();
			msg.arg1 = AO_ONRESULT;
			mHandler.sendMessage(msg);
		}
		
	}

	/**
	 * Both methods run on the thread that called obtainAvatar; onAvatarResult receives this friend
	 * and the avatar of the requested size.
	 */
	public interface OnAvatarResult {
		public void onError(int reason);

		public void onAvatarResult(HTFriend message, Bitmap bmp);
	}

	/**
	 * Written to and read from the parcel last, and printed in the log by onResult.
	 */
	public void setFriendId(String id) {
		mFriendId = id;

	}
	public String getFriendId() {
		return mFriendId;
	}
	

}
