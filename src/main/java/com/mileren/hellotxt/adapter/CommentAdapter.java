/*
 * Renders comments as rows of the shared feed_row layout, blanking the feed-only network icon and
 * Facebook panel. Each row's layout is registered through addViewHandler, so clicks reach the
 * extended item listener with the row's position. An avatar missing from a comment is requested
 * from the comment itself, and the callback redraws the list so each row reads the avatar again.
 */
package com.mileren.hellotxt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTComment;

import java.util.HashMap;
import java.util.List;

public class CommentAdapter extends ExtendedArrayAdapter<HTComment> {
	private static final String TAG = "CommentAdapter";

	private HashMap<String, View> viewsMap = new HashMap<String, View>();

	/**
	 * Callback for avatar download result
	 */
	private final HTComment.OnAvatarResult mOnAvatarResult = new HTComment.OnAvatarResult() {
		@Override
		public void onError(int reason) {

		}
		@Override
		public void onAvatarResult(HTComment comment, Bitmap image) {

			// Ignores the passed bitmap and invalidates the visible rows; their getView calls then
			// read getAvatar() from each comment anew.
			mListView.invalidateViews();
		}
	};

	public CommentAdapter(Context context, List<HTComment> objects, ListView listView) {
		super(context, objects, listView);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as is, so every field below is set on each call to replace the
		// previous item's content.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.feed_row, null);
		}
		HTComment htComment = getItem(position);
		if (htComment != null) {
			TextView tvUserNick = (TextView) v.findViewById(R.id.tvUserNick);
			TextView tvUserPost = (TextView) v.findViewById(R.id.tvUserPost);
			TextView tvUserTime = (TextView) v.findViewById(R.id.tvUserTime);
			ImageView imgUserAvatar = (ImageView) v.findViewById(R.id.imgUserAvatar);
			RelativeLayout rlFeedRow = (RelativeLayout) v.findViewById(R.id.rlFeedRow);

			// Get here a reference to the view parent
			RelativeLayout rlFacebookStuff = (RelativeLayout) v.findViewById(R.id.rlFacebookStuff);

			ImageView imgNetworkIcon = (ImageView) v.findViewById(R.id.imgNetworkIcon);

			tvUserNick.setText(htComment.getNickName());
			tvUserPost.setText(htComment.getBody());
			String time = htComment.getCommentTimeToString();
			// Put default value if necessary
			if (time == null || time.length() == 0) {
				time = getContext().getString(R.string.default_last_status_time);
			}

			tvUserTime.setText(time);

			// Registering again on each bind overwrites the recycled view's stored position, so a
			// click reports the item now shown.
			addViewHandler(rlFeedRow, position);

			imgNetworkIcon.setVisibility(View.INVISIBLE);
			// GONE removes the Facebook panel's space entirely, while the network icon stays
			// INVISIBLE and keeps its slot.
			rlFacebookStuff.setVisibility(View.GONE);

			Bitmap coverImg = htComment.getAvatar();

			if (coverImg == null) {
				viewsMap.put(htComment.getNickName(), v);
				// A recycled row shows no earlier avatar meanwhile
				imgUserAvatar.setImageBitmap(null);
				// The avatar is fetched asynchronously, the list is redrawn on result
				htComment.obtainAvatar(mOnAvatarResult);
			} else {
				imgUserAvatar.setImageBitmap(coverImg);
			}
		}
		return v;
	}

}
