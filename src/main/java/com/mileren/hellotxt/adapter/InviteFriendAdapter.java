/*
 * Shows friends to invite as rows of invite_friend_row with the user name and avatar. A cached
 * avatar on the friend is drawn directly; otherwise ImageDownloader fetches it and the callback
 * stores it on the friend for later binds. Rows are not registered with addViewHandler, so
 * OnExtendedItemClick is not raised from them.
 */
package com.mileren.hellotxt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTFriend;
import com.mileren.hellotxt.net.ImageDownloader;

import java.util.List;

/**
 * The custom implementation of an array adapter for putting friends to invite
 * into the ui correctly
 * 
 */
public class InviteFriendAdapter extends ExtendedArrayAdapter<HTFriend> {
	private static final String TAG = "InviteFriendAdapter";

	private final ImageDownloader imageDownloader = new ImageDownloader();

	/**
	 * Callback for avatar download result
	 */
	private final HTFriend.OnAvatarResult mOnAvatarResult = new HTFriend.OnAvatarResult() {
		@Override
		public void onError(int reason) {

		}
		@Override
		public void onAvatarResult(HTFriend feed, Bitmap image) {

			// Storing the bitmap on the friend lets the next getView draw it without another
			// download.
			feed.setUserAvatar(image);
		}
	};

	public InviteFriendAdapter(Context context, List<HTFriend> objects, ListView listView) {
		super(context, objects, listView);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.invite_friend_row, null);
		}
		HTFriend htFriend = getItem(position);
		if (htFriend != null) {
			TextView tvUserName = (TextView) v.findViewById(R.id.tvUserName);
			ImageView imgUserAvatar = (ImageView) v.findViewById(R.id.imgUserAvatar);

			String userName = htFriend.getUserName();

			tvUserName.setText(userName);

			Bitmap coverImg = htFriend.getUserAvatar();

			if (coverImg == null) {
				// No check for a null or empty avatar URL is made here; the URL goes to the
				// downloader as given.
				imageDownloader.download(htFriend.getUserAvatarUrl(), imgUserAvatar, htFriend, mOnAvatarResult, getContext());

			} else {
				imgUserAvatar.setImageBitmap(coverImg);
			}
		}
		return v;
	}

}
