/*
 * Serves as the device's media store in tests. install writes a 64x48 PNG to a temp file and
 * registers this provider under the "media" authority. After that, every query answers one row
 * holding that file's path and orientation "0", whatever uri, projection or selection is asked
 * for. The write methods store nothing.
 */
package com.mileren.hellotxt;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The host's part: the device's media store, holding one picture file. */
public class GalleryProvider extends ContentProvider {

	public static final Uri PICTURE = Uri.parse("content://media/external/images/media/1");

	/**
	 * Static, so the provider instance Robolectric builds can read the file install wrote. It is
	 * null until install runs, and query needs it.
	 */
	private static File sFile;

	/** Registers the media store with a 64x48 picture, and answers the picture's uri. */
	public static Uri install() throws IOException {
		sFile = File.createTempFile("gallery", ".png");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(sFile);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The authority "media" matches the authority of the PICTURE uri that install returns.
		Robolectric.buildContentProvider(GalleryProvider.class).create("media");
		return PICTURE;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION });
		cursor.addRow(new Object[] { sFile.getAbsolutePath(), "0" });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Insert stores nothing and always answers PICTURE; delete and update change nothing and
		// report 0 rows.
		return PICTURE;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
