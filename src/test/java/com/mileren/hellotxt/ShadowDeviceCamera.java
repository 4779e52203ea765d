package com.mileren.hellotxt;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/** The host's part: the device's camera, which focuses at once and shoots a 320x240 JPEG. */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

	@RealObject
	private Camera mCamera;

	@Implementation
	@Override
	protected void autoFocus(Camera.AutoFocusCallback callback) {
		callback.onAutoFocus(true, mCamera);
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		jpeg.onPictureTaken(out.toByteArray(), mCamera);
	}
}
