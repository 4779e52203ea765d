package com.mileren.hellotxt.res;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

/**
 * The image util class 
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

	/**
	 * Return scales image of the given max width and height
	 *   
	 * @param filename
	 * @param maxWith
	 * @param maxHeight
	 * @return
	 */
	public static final Bitmap laodScaledImage(String filename, int maxWith, int maxHeight){
		// Two decodes. The first reads only the size; the second decodes at a reduced sample size,
		// so a large file is not loaded at full resolution.
		Log.d(TAG, "laodScaledImage - fileName: "+filename);
		BitmapFactory.Options op = new BitmapFactory.Options();
		
		//only get the image dimension
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, op);
		
		Log.d(TAG, "laodScaledImage - originalWidht: "+op.outWidth+"originalHeight: "+op.outHeight);
		// Integer division rounds down: 2000x1500 with a 500x500 limit gives max(4,3)=4. The
		// result can still exceed the limit.
		int scaledFactor = Math.max(op.outWidth / maxWith, op.outHeight/maxHeight);
		Log.d(TAG, "laodScaledImage - scaledFactor: "+scaledFactor);
		//fresh options for the real decode
		op = new BitmapFactory.Options();
		op.inSampleSize = scaledFactor ;

		//get the image itself
		final Bitmap bitmap = BitmapFactory.decodeFile(filename, op);
		return bitmap;
	}

		
}
