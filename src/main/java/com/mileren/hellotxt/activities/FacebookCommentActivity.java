/*
 * Lets the user type a comment on the feed that the application holds as current, showing how many
 * characters remain and cutting any text past the max_post_chars limit. Send hides the keyboard,
 * checks the text with checkPost and posts it as a comment reaction. On success the activity sets
 * RESULT_OK and finishes, so FacebookActivity reloads its comments. The feed is read from
 * MyApplication in onCreate, so the caller must store it before starting this screen.
 */
package com.mileren.hellotxt.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTFriend;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.RemoteApiManager;

/**
 * Lets the user write and send a comment on the current facebook feed.
 */
public class FacebookCommentActivity extends BaseActivity {
	private static final String TAG = "FacebookCommentActivity";
	private TextView mTvCharsCount;
	private EditText mEtComment;
	private boolean mCommentSent = false;

	private boolean postChanged = false;
	private int mMaxCharsCount = 0;
	/**
	 * Remaining characters; it starts at Integer.MAX_VALUE and is recomputed on every edit.
	 */
	private int mCurrCharsCount = Integer.MAX_VALUE;
	private int currCharsCount = 0;
	private HTFriend mCurrFacebookFeed = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.facebook_comment);

		//Get the TextView and register the listeners
		((TextView)this.findViewById(R.id.tvSend)).setOnClickListener(mButtonListener);
		mTvCharsCount = ((TextView)findViewById(R.id.tvCharsCount));

		mEtComment = (EditText)findViewById(R.id.etComment);
		this.addCommentTextListener();
		
		MyApplication myApp = (MyApplication)this.getApplication();
		// The feed must have been stored by the caller, as FacebookActivity.addComment does;
		// onSend uses its status id.
		mCurrFacebookFeed = myApp.getCurrFacebookFeed();
	}

	/**
	 * Register the listener to count the chars of the text
	 * written by the user in the post
	 */
	private void addCommentTextListener() {
		// The limit is read once, when the watcher is registered.
		mMaxCharsCount = this.getResources().getInteger(R.integer.max_post_chars);
		mEtComment.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(final Editable s) {
				Log.v(TAG, "afterTextChanged()");
				Log.v(TAG, "Editable: [" + s.toString() + "]");
				// Remaining characters are the limit minus the current length; with a limit of 140
				// and 150 typed characters this gives -10, which takes the else branch.
				mCurrCharsCount = (mMaxCharsCount - mEtComment.getText().length());
				// The counter label is updated only while the text is within the limit.
				if (mCurrCharsCount >= 0) {
					currCharsCount = (mMaxCharsCount - mEtComment.getText().length());
					String text = String.valueOf(currCharsCount);
					mTvCharsCount.setText(text);
				}
				else
				{
					// Past the limit, everything after the limit is cut; the text changes again
					// and the counter then shows 0.
					s.delete(mMaxCharsCount, s.length());
					Log.e(TAG, "Editable cleaned: [" + s + "]");
				}
			}

			public void beforeTextChanged(final CharSequence s, final int start, final int count,
					final int after) {
				Log.v(TAG, "beforeTextChanged()");
			}

			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				Log.v(TAG, "onTextChanged()");
			}
		});
	}

	/**
	 * The listener for the buttons and the labels
	 */
	private final View.OnClickListener mButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.tvSend:
					onSend();
				break;
			}
		} 
	};

	private void onSend() {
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
				// The flag is set before backToCommentsList so that it reports RESULT_OK.
				mCommentSent = true;
				backToCommentsList();
			}
		};
		
		// The keyboard is hidden before validation, so it also closes when the text is rejected.
		hideVirtualKeyboard(mEtComment);
		String body = mEtComment.getText().toString();
		// Text that checkPost rejects is not sent; a toast is shown and the screen stays open.
		if (this.checkPost(body))
		{
			MyApplication myApp = (MyApplication)this.getApplication();
			RemoteApiManager api = RemoteApiManager.getHandle();
			api.init(this);

			showLoadingDialog();
			// Posts the body as a reaction of type reaction_comment, keyed by the user's key and
			// the feed's status id.
			api.callPostDoReaction(
					myApp.getCurrentUser().getUserKey(),
					mCurrFacebookFeed.getStatusId(),
					this.getString(R.string.reaction_comment),
					body,
					actionListener);	
		}
		else {
			Toast.makeText(getApplicationContext(), this.getString(R.string.mex_post_no_good), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The result goes back to FacebookActivity.onActivityResult, which reloads comments only on
	 * RESULT_OK.
	 */
	private void backToCommentsList() {
		if (this.mCommentSent)
			setResult(RESULT_OK);
		else
			setResult(RESULT_CANCELED);
		finish();
	}
}
