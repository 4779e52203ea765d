/*
 * Shows one Facebook post taken from the application's current feed: author, text, time, avatar,
 * network icon and counters for likes and comments. It then loads the post's comments from the
 * remote API into a list. Tapping the like row posts a like reaction unless the post is already
 * liked; on success the like count is raised locally, the post is marked as liked and the row is
 * disabled. Tapping the comment row stores the feed in the application and opens
 * FacebookCommentActivity for a result; RESULT_OK triggers a reload of the comments. fillInFields
 * must run before getComments, because the response callback writes into views that fillInFields
 * looks up.
 */
package com.mileren.hellotxt.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.adapter.CommentAdapter;
import com.mileren.hellotxt.content.HTComment;
import com.mileren.hellotxt.content.HTFacebookFeed;
import com.mileren.hellotxt.content.HTFriend;
import com.mileren.hellotxt.content.HTNetworkHelper;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.RemoteApiManager;

import java.util.List;

/**
 * This is the visualiser for a complete facebook feed, with all
 * its associated elements.
 */
public class FacebookActivity extends BaseActivity {
	private static final String TAG = "FacebookActivity";
	/**
	 * Wraps the application's current HTFriend; its like and comment counts feed the footer labels
	 * and are updated locally after server responses.
	 */
	private HTFacebookFeed mCurrFacebookFeed = null;
	private ListView mLvComments = null;
	private RelativeLayout mRlComment = null;
	private RelativeLayout mRlLike = null;
	private CommentAdapter mCommentsAdapter = null;
	/**
	 * Replaced on every successful comments load.
	 */
	private List<HTComment> mCommentsList = null;
	private TextView mTvFBComment;
	private TextView mTvFBLike;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.facebook_feed);

		MyApplication myApp = ((MyApplication)this.getApplication());
		HTFriend feed = myApp.getCurrFeed();
		mCurrFacebookFeed = new HTFacebookFeed(feed);
		
		//Get the RelativeLayout and register the listeners
		mRlComment = (RelativeLayout)this.findViewById(R.id.rlFacebookStuffComment);
		// Both rows share mButtonListener, which dispatches on the clicked view's id.
		mRlComment.setOnClickListener(mButtonListener);
		mRlLike = (RelativeLayout)this.findViewById(R.id.rlFacebookStuffLike);
		mRlLike.setOnClickListener(mButtonListener);
		
		// Must precede getComments: the comments callback writes to mTvFBComment, mTvFBLike and
		// mLvComments, which are assigned inside fillInFields.
		fillInFields();
		
		// Load the comments of the current feed
		getComments();
	}
	
	private void fillInFields() {
		// header
		((TextView)this.findViewById(R.id.tvUserNick)).setText(mCurrFacebookFeed.getUserNick());

		// post
		((TextView)this.findViewById(R.id.tvUserPost)).setText(mCurrFacebookFeed.getUserPost());
		((TextView)this.findViewById(R.id.tvUserTime)).setText(mCurrFacebookFeed.getPostTimeToString());
		Bitmap bmpAvatar = mCurrFacebookFeed.getUserAvatar();
		// Falls back to the bundled default avatar when the feed has no bitmap.
		if (bmpAvatar != null)
			((ImageView)this.findViewById(R.id.imgUserIcon)).setImageBitmap(bmpAvatar);
		else
			((ImageView)this.findViewById(R.id.imgUserIcon)).setImageBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.default_avatar));
		Bitmap bmpNetwork = HTNetworkHelper.getNetworkIconSmall(mCurrFacebookFeed.getNetworkId(), getApplicationContext());
		((ImageView)this.findViewById(R.id.imgNetworkIcon)).setImageBitmap(bmpNetwork);

		// comments
		mLvComments = ((ListView)this.findViewById(R.id.lvCommentsList));

		// bottom stats
		this.mTvFBComment = ((TextView)this.findViewById(R.id.tvFBComment));
		this.mTvFBLike = ((TextView)this.findViewById(R.id.tvFBLike));

		this.mTvFBComment.setText(this.buildUpCommentsString());
		this.mTvFBLike.setText(this.buildUpLikesString());
		// A post that is already liked opens with the like row disabled, which is the same state a
		// successful addLike leaves.
		if (this.mCurrFacebookFeed.getFavourite() == HTFriend.FAVOURITE_ALREADY_LIKED)
		{
			this.disableLikeAction();
		}
	}

	/**
	 * This method will disable the "like" button on the current facebook feed
	 */
	private void disableLikeAction()
	{
		// Disabling the row stops further clicks from reaching mButtonListener; the grey text
		// shows that state.
		this.mRlLike.setEnabled(false);
		this.mTvFBLike.setTextColor(Color.GRAY);
	}

	
	private void getComments() {
		// Runs when callPostGetComments completes; both paths close the loading dialog that is
		// opened before the call.
		OnContentResultListener<HTRsp> commentsListener = new OnContentResultListener<HTRsp>(){
			@Override
			public void onError(int reason, String message) {
				Log.e(TAG, "Error: " + reason);
				hideLoadingDialog();
				handleGenericError(reason, message);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResult(HTRsp result) {
				Log.e(TAG, "Result: BEGIN");
				Log.e(TAG, "-----------------------------------");
				Log.e(TAG, "Result is: " + result.printValues());
				Log.e(TAG, "-----------------------------------");
				Log.e(TAG, "Result: END");

				// The type is set before getPayload so that the payload is read as a comment list;
				// the unchecked cast below relies on this.
				result.setType(HTRsp.PayloadType.T_COMMENTS);

				try
				{
					mCommentsList = (List<HTComment>) result.getPayload();
					Log.e(TAG, "List has " + mCommentsList.size() + " feeds");
					// The comment count is taken from the returned list, replacing the earlier
					// value; for 3 comments the label ends with "(3)".
					mCurrFacebookFeed.setComments(mCommentsList.size());
					hideLoadingDialog();
					mTvFBComment.setText(buildUpCommentsString());
					mTvFBLike.setText(buildUpLikesString());
					showComments(mCommentsList);
				} catch (Exception ex) { Log.e(TAG, ex.toString()); }
				hideLoadingDialog();
			}
		};
		
		MyApplication myApp = (MyApplication)this.getApplication();
		RemoteApiManager api = RemoteApiManager.getHandle();
		api.init(this);	
		showLoadingDialog();
		
		// The request is keyed by the current user's key and the post's status id, and its result
		// arrives in commentsListener.
		api.callPostGetComments(
				myApp.getCurrentUser().getUserKey(),
				mCurrFacebookFeed.getStatusId(),
				commentsListener);	
	}
	
	private String buildUpLikesString()
	{
		// The label is the resource text followed by the count in parentheses; with 12 likes it
		// ends with " (12)".
		String likes = new StringBuilder(getApplicationContext().getString(R.string.feeds_like))
			.append(" (")
			.append(mCurrFacebookFeed.getLikes())
			.append(")")
			.toString();
		return (likes);
	}

	private String buildUpCommentsString()
	{
		// Uses the same format as the likes label, but with the comment count from
		// mCurrFacebookFeed.
		String comments = new StringBuilder(getApplicationContext().getString(R.string.feeds_add_comment))
			.append(" (")
			.append(mCurrFacebookFeed.getComments())
			.append(")")
			.toString();
		return (comments);
	}
	
	private void comeBack() {
		this.finish();
	}
	
	private final View.OnClickListener mButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Only the two rows registered in onCreate route here; any other id falls through and
			// does nothing.
			switch(v.getId()) {
			case R.id.rlFacebookStuffComment:
				addComment();
			break;
			case R.id.rlFacebookStuffLike:
				addLike();
			break;
			}
		} 
	};
	
	private void addLike() {
		OnContentResultListener<HTRsp> actionListener = new OnContentResultListener<HTRsp>(){
			@Override
			public void onError(int reason, String message) {
				Log.e(TAG, "Error: " + reason);
				hideLoadingDialog();
				handleGenericError(reason, message);
			}

			@Override
			public void onResult(HTRsp result) {
				Log.e(TAG, "Result: BEGIN");
				Log.e(TAG, "-----------------------------------");
				Log.e(TAG, "Result is: " + result.printValues());
				Log.e(TAG, "-----------------------------------");
				Log.e(TAG, "Result: END");
				hideLoadingDialog();
				Toast.makeText(getApplicationContext(), getString(R.string.fb_like_added), Toast.LENGTH_SHORT).show();
				// The count is raised locally by one rather than fetched again, so a label showing
				// 5 switches to 6 at once.
				mCurrFacebookFeed.setLikes(mCurrFacebookFeed.getLikes() + 1L);
				mCurrFacebookFeed.setFavourite(HTFriend.FAVOURITE_ALREADY_LIKED);
				mTvFBLike.setText(buildUpLikesString());
				disableLikeAction();
			}
		};

		// Guards against a second like request; an already-liked post only gets a toast.
		if (mCurrFacebookFeed.getFavourite() == HTFriend.FAVOURITE_ALREADY_LIKED)
		{
			this.likedAlready();
		} else
		{
			MyApplication myApp = (MyApplication)this.getApplication();
			RemoteApiManager api = RemoteApiManager.getHandle();
			api.init(this);
	
			showLoadingDialog();
			// A like is sent as a reaction of type reaction_like with an empty body;
			// FacebookCommentActivity uses the same call with a comment body.
			api.callPostDoReaction(
					myApp.getCurrentUser().getUserKey(),
					mCurrFacebookFeed.getStatusId(),
					this.getString(R.string.reaction_like),
					"",
					actionListener);	
		}
	}

	private void addComment() {
		MyApplication myApp = (MyApplication)this.getApplication();
		// Passes the feed through the application object; FacebookCommentActivity reads it back in
		// its onCreate.
		myApp.setCurrFacebookFeed(this.mCurrFacebookFeed);
		Intent myIntent = new Intent(getApplicationContext(), FacebookCommentActivity.class);
		// The request code lets onActivityResult recognise this result.
		startActivityForResult(myIntent, MyApplication.REQUEST_FOR_COMMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MyApplication.REQUEST_FOR_COMMENT) {
			Log.e(TAG, "REQUEST_FOR_COMMENT");
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				Toast.makeText(getApplicationContext(), getString(R.string.fb_comment_added), Toast.LENGTH_SHORT).show();
				// reload comments
				getComments();
			} else {
				Log.e(TAG, "not a RESULT_OK");
			}
		} else {
			Log.e(TAG, "not a REQUEST_FOR_COMMENT");
		}
	}

	private void showComments(List<HTComment> laC)
	{
		// A null or empty list sets a null adapter, which clears any rows shown before.
		if (laC != null && !laC.isEmpty())
			mCommentsAdapter = new CommentAdapter(this, laC, mLvComments);
		else
			mCommentsAdapter = null;
		mLvComments.setAdapter(mCommentsAdapter);
	}
	
	private void likedAlready()
	{
		Toast.makeText(getApplicationContext(), this.getString(R.string.mex_feed_already_liked), Toast.LENGTH_SHORT).show();
	}
}
