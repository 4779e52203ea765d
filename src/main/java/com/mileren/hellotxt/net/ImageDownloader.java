/*
 * Fetches a bitmap on a new thread for each call and hands the result back on the main thread
 * through a Handler bound to the main looper. The view's tag records the latest url asked of it. A
 * late answer for an older url still reaches the listener but does not overwrite the view.
 */
package com.mileren.hellotxt.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.mileren.hellotxt.content.HTFriend;
import com.mileren.hellotxt.res.Constant;

/**
 * Downloads a friend's avatar off the UI thread and shows it on the given view. The view is
 * tagged with the url, so a recycled row only shows the image of its last request.
 */
public class ImageDownloader {

	private static String TAG = "ImageDownloader";

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void download(final String url, final ImageView view, final HTFriend item,
			final HTFriend.OnAvatarResult listener, Context ctx) {
		// Tagged on the calling thread before the fetch starts, so a newer call on the same view
		// wins the check below.
		view.setTag(url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					bmp = BaseApiManager.fetchBitmapImage(url);
				} catch (Exception e) {
					Log.e(TAG, "download of " + url + " failed");
				}
				final Bitmap result = bmp;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A failed or null fetch reports the I/O error code and leaves the view
						// untouched; listener must be non-null.
						if (result == null) {
							listener.onError(Constant.ERROR_CODE_IO_EXCEPTION);
							return;
						}
						if (url.equals(view.getTag())) {
							view.setImageBitmap(result);
						}
						listener.onAvatarResult(item, result);
					}
				});
			}
		}).start();
	}
}
