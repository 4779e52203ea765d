/*
 * Feeds a grid with one ImageView per bitmap of the array given to the constructor. The array is
 * kept by reference and read at draw time, so it must be non-null and its length is the item
 * count.
 */
package com.mileren.hellotxt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid adapter for the small icons of the networks a post goes to; both the item and the item id
 * are simply the position.
 */
public class NetworksIconAdapter extends BaseAdapter {

	private Context mContext;
	private Bitmap[] mIcons;

	public NetworksIconAdapter(Context c, Bitmap[] icons) {
		mContext = c;
		mIcons = icons;
	}

	public int getCount() {
		return mIcons.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when one is given and casts it to ImageView, so the grid must only hand
	 * back views this adapter made. Otherwise it builds a wrap-content ImageView. Either way the
	 * bitmap for the position is set, so a recycled view never keeps an old icon.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageBitmap(mIcons[position]);
		return imageView;
	}
}
