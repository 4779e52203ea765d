/*
 * Binds HTFriend posts to feed_row rows, with content chosen by the feed type passed at
 * construction. The network icon appears only for FT_MY_FEEDS, and for Facebook posts a panel
 * shows comment and like counts unless the type is FT_PERSONAL. Avatars are reused from the item
 * when cached and fetched through ImageDownloader otherwise. The download callback stores the
 * result on the item, so later binds skip the download.
 */
package com.mileren.hellotxt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTFriend;
import com.mileren.hellotxt.content.HTNetworkHelper;
import com.mileren.hellotxt.net.ImageDownloader;

import java.util.List;

/**
 * The custom implementation of an array adapter for putting feed into the ui
 * correctly
 * 
 */
public class FeedAdapter extends ExtendedArrayAdapter<HTFriend> {
	private static final String TAG = "FeedAdapter";
	/**
	 * One downloader serves every row of this adapter.
	 */
	private final ImageDownloader imageDownloader = new ImageDownloader();

	/**
	 * The type of feed
	 */
	private MyApplication.FeedsTypeDisplayed mType;

	/**
	 * Callback for avatar download result
	 */
	private final HTFriend.OnAvatarResult mOnAvatarResult = new HTFriend.OnAvatarResult() {
		@Override
		public void onError(int reason) {

		}

		@Override
		public void onAvatarResult(HTFriend feed, Bitmap image) {

			// Caching the bitmap on the item makes the next getView for it take the setImageBitmap
			// branch instead of downloading again.
			feed.setUserAvatar(image);

		}
	};

	public FeedAdapter(Context context, List<HTFriend> objects, ListView listView, MyApplication.FeedsTypeDisplayed type) {
		super(context, objects, listView);

		mType = type;
		Log.e(TAG, "* * * * * * * * * FeedAdapter()");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows keep earlier content, so every branch below sets text and visibility
		// explicitly.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.feed_row, null);
		}
		HTFriend htFeed = getItem(position);
		if (htFeed != null) {
			TextView tvUserNick = (TextView) v.findViewById(R.id.tvUserNick);
			TextView tvUserPost = (TextView) v.findViewById(R.id.tvUserPost);
			TextView tvUserTime = (TextView) v.findViewById(R.id.tvUserTime);
			ImageView imgUserAvatar = (ImageView) v.findViewById(R.id.imgUserAvatar);
			RelativeLayout rlFeedRow = (RelativeLayout) v.findViewById(R.id.rlFeedRow);

			ImageView imgNetworkIcon = (ImageView) v.findViewById(R.id.imgNetworkIcon);

			tvUserNick.setText(htFeed.getUserNick());
			tvUserPost.setText(htFeed.getUserPost());
			String time = htFeed.getPostTimeToString();
			// Put default value if necessary
			if (time == null || time.length() == 0) {
				time = getContext().getString(R.string.default_last_status_time);
			}

			tvUserTime.setText(time);

			// Stores this position for the recycled row layout, so clicks on it are forwarded with
			// the item currently bound.
			addViewHandler(rlFeedRow, position);

			if (mType == MyApplication.FeedsTypeDisplayed.FT_MY_FEEDS) {
				Bitmap bmp = HTNetworkHelper.getNetworkIconSmall(htFeed.getNetworkId(), getContext());
				imgNetworkIcon.setImageBitmap(bmp);
				imgNetworkIcon.setVisibility(View.VISIBLE);
			} else {
				imgNetworkIcon.setVisibility(View.INVISIBLE);
			}

			// Check if it is a facebook feed
			if (htFeed.getNetworkId().equalsIgnoreCase(getContext().getString(R.string.sn_id_facebook))) {
				// Reached only when getNetworkId() equals the sn_id_facebook string, ignoring
				// case; showingStuff records whether either count is above zero.
				boolean showingStuff = false;
				if (htFeed.getComments() > 0) {
					showingStuff = true;
					// Count and noun are joined with a space: 1 gives "1 " plus feeds_comment, 3
					// gives "3 " plus feeds_comments.
					String comments = String.valueOf(htFeed.getComments()) + " ";
					if (htFeed.getComments() > 1) {
						comments += getContext().getString(R.string.feeds_comments);
					} else {
						comments += getContext().getString(R.string.feeds_comment);
					}
					TextView tv = (TextView) v.findViewById(R.id.tvFBComment);
					tv.setText(comments);
					// Set visible
					v.findViewById(R.id.rlFacebookStuffComment).setVisibility(View.VISIBLE);
				} else {
					// Set invisible
					v.findViewById(R.id.rlFacebookStuffComment).setVisibility(View.INVISIBLE);
				}

				if (htFeed.getLikes() > 0) {
					showingStuff = true;
					// The like text is the count, a space and feeds_like_this; for example 5
					// becomes "5 " followed by that string.
					String likes = String.valueOf(htFeed.getLikes()) + " " + getContext().getString(R.string.feeds_like_this);
					TextView tv = (TextView) v.findViewById(R.id.tvFBLike);
					tv.setText(likes);
					// Set visible
					v.findViewById(R.id.rlFacebookStuffLike).setVisibility(View.VISIBLE);
				} else {
					// Set invisible
					v.findViewById(R.id.rlFacebookStuffLike).setVisibility(View.INVISIBLE);
				}

				// Means you have something to show here
				if (showingStuff && mType != MyApplication.FeedsTypeDisplayed.FT_PERSONAL) {
					// Inner panels use INVISIBLE to keep their place, while the outer panel is
					// GONE when nothing shows or the feed is FT_PERSONAL; for example 0 comments
					// and 0 likes hide it.
					v.findViewById(R.id.rlFacebookStuff).setVisibility(View.VISIBLE);
				} else {
					v.findViewById(R.id.rlFacebookStuff).setVisibility(View.GONE);
				}
			} else {
				v.findViewById(R.id.rlFacebookStuff).setVisibility(View.GONE);
			}

			Log.e(TAG, "User: " + htFeed.getUserName() + "[" + htFeed.getUserAvatarUrl() + "]");
			Bitmap coverImg = htFeed.getUserAvatar();
			/*
			 * The avatar url may be missing
			 */
			if (htFeed.getUserAvatarUrl() != null && htFeed.getUserAvatarUrl().length() != 0) {

				if (coverImg == null) {
					// Reached only for a non-empty URL with no cached bitmap; the target ImageView
					// and the item go to the downloader, and the callback caches the result.
					imageDownloader.download(htFeed.getUserAvatarUrl(), imgUserAvatar, htFeed, mOnAvatarResult, getContext());

				} else {
					imgUserAvatar.setImageBitmap(coverImg);
				}
			} else {
				// Fall back to the default avatar
				imgUserAvatar.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.default_avatar));
			}

		}
		return v;
	}

}
