/*
 * Supplies a grid or list with one ImageView per stamp, taken from a fixed array of drawable
 * resource ids. The ids are copied once in the constructor, so later changes to the caller's list
 * are not seen. Each bind decodes the resource again and shows it as a 4444 copy; recycled
 * ImageViews keep their layout and scale settings.
 */
package com.mileren.hellotxt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class StampsAdapter extends BaseAdapter {

	private static final String TAG = "StampsAdapter";

	private Context mContext;
	private Integer[] mImagesId;
	
	public StampsAdapter(Context c, ArrayList<Integer> imagesId ) {
		mContext = c;
		// The array length is fixed here: a list of 5 ids gives getCount() 5 and valid positions 0
		// to 4.
		mImagesId = new Integer[imagesId.size()];
		int id = 0;
		for (Integer imgId: imagesId) {
			mImagesId[id] = imgId;
			id++;
		}
		// The three log lines show the same count when the copy is complete.
		Log.v(TAG, "mImages: " + getCount());
		Log.v(TAG, "images: " + imagesId.size());
		Log.v(TAG, "id: " + id);
    }

    public int getCount() {
        return mImagesId.length;
    }

    /**
     * Returns the position itself, not the resource id stored at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    // create or reuse an ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	 ImageView imageView;
         if (convertView == null) {  // if it's not recycled, initialize some attributes
             imageView = new ImageView(mContext);
             imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
             imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
         } else {
             imageView = (ImageView) convertView;
         }
         
         // The position indexes the copied array directly, so it must lie between 0 and getCount()
         // - 1.
         int id = mImagesId[position];
         // The decoded bitmap is copied to ARGB_4444 as an immutable bitmap, which uses 2 bytes
         // per pixel instead of 4.
         Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), id).copy(Bitmap.Config.ARGB_4444, false);
         imageView.setImageBitmap(bitmap);
         
         return imageView;
    }
}
