/*
 * Shows a list of message posts, each row holding the body text and an image taken from the
 * HTMessage. Rows without a loaded image are blanked and start a fetch through obtainAvatar. A
 * single shared callback then invalidates the whole ListView, so getView runs again and reads the
 * image that is now there. Row containers are passed with their position to the superclass helper
 * addViewHandler.
 */
package com.mileren.hellotxt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTMessage;

import java.util.HashMap;
import java.util.List;

public class UserPostAdapter extends ExtendedArrayAdapter<HTMessage> {
	private static final String TAG = "UserPostAdapter";
	private HashMap<String, View> viewsMap = new HashMap<String, View>();

	public UserPostAdapter(Context context, List<HTMessage> objects, ListView listview) {
		super(context, objects, listview);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the row's layout parameters from XML are not applied.
			v = vi.inflate(R.layout.user_post_row, null);
		}

		HTMessage htMessage = getItem(position);

		if (htMessage != null) {
			TextView tvUserPost = (TextView) v.findViewById(R.id.tvPost);
			ImageView imgUserAvatar = (ImageView) v.findViewById(R.id.imgImage);
			RelativeLayout rUserPostRow = (RelativeLayout) v.findViewById(R.id.rlUserPostRow);

			if (htMessage.getBody() == null) {
				tvUserPost.setText(htMessage.getBody());
			} else {
				tvUserPost.setText(htMessage.getBody());
			}

			// This runs on every bind, so a recycled row is always passed with the position it
			// shows now.
			addViewHandler(rUserPostRow, position);

			Bitmap coverImg = htMessage.getImg();

			// With no avatar yet, a download is started and the image view is emptied; the
			// callback below redraws the list once the image arrives.
			if (coverImg == null) {
				Log.e(TAG, "Obtaining avatar by " + htMessage.getImgUrl());
				// Clearing matters for recycled rows: without it a reused row would keep showing
				// the previous message's image until the new one arrives.
				imgUserAvatar.setImageBitmap(null);
				// Every bind of a row whose image is still null calls obtainAvatar again.
				htMessage.obtainAvatar(mOnAvatarResult);
			} else {
				imgUserAvatar.setImageBitmap(coverImg);
			}

		}
		return v;
	}

	/**
	 * One listener serves every row, so it does not find the row of the message that finished; it
	 * redraws all visible rows instead.
	 */
	private final HTMessage.OnAvatarResult mOnAvatarResult = new HTMessage.OnAvatarResult() {

		@Override
		public void onAvatarResult(HTMessage userPost, Bitmap image) {
			// invalidateViews makes the list rebuild its visible rows through getView, where
			// getImg is read again.
			mListView.invalidateViews();
		}

		@Override
		public void onError(int reason) {
		}
	};
}
