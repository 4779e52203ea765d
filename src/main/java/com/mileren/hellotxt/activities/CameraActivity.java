/*
 * Shows a live camera preview and captures one still picture, which is decoded, handed to the
 * application object, and then the activity finishes. The three surface callbacks own the camera:
 * surfaceCreated opens it and attaches the display, surfaceChanged picks a preview size and starts
 * the preview, and surfaceDestroyed stops and releases it. A capture starts from either the
 * on-screen shutter or the hardware camera button. Either one disables the shutter, runs
 * autofocus, then takes the picture, and the picture callback re-enables the shutter. The
 * camera-button receiver is registered only between onResume and onPause.
 */
package com.mileren.hellotxt.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;

import java.io.IOException;
import java.util.List;

public class CameraActivity extends Activity implements SurfaceHolder.Callback {
	private static final String TAG = "CameraActivity";
    // UI stuff
	private ImageButton mShutterButton = null;
	
    /**
     * Non-null only from a successful surfaceCreated until surfaceDestroyed, and null again if
     * attaching the preview display fails.
     */
    private Camera mCamera = null;

    /**
     * Lets surfaceChanged stop a running preview before reconfiguring it; it becomes true after
     * startPreview and false in surfaceDestroyed.
     */
    private boolean mPreviewRunning = false;
    
    private android.view.View.OnClickListener mShutterListener = new android.view.View.OnClickListener(){
    	
		public void onClick(View v) {
		  // Disabling the button marks a capture in progress; the camera-button receiver checks
		  // isEnabled, so further presses do nothing until onPictureTaken re-enables it.
		  mShutterButton.setEnabled(false);
		  mCamera.autoFocus(mAutoFocusCallback);
	   }};

	private BroadcastReceiver mCameraButtonReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignored while a focus and capture is already under way
			if (intent.getAction().equals(Intent.ACTION_CAMERA_BUTTON) && mShutterButton.isEnabled()){
			  	mShutterButton.setEnabled(false);
			  	mCamera.autoFocus(mAutoFocusCallback);
			}
		}};

	Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback(){

		public void onAutoFocus(boolean success, Camera camera) {
	    	// The success flag is not consulted, so the picture is taken even when focusing fails;
	    	// only the JPEG callback is supplied, so the shutter and raw stages report nothing.
	    	mCamera.takePicture(null, null, mPictureCallback);
		}};
	
	Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] imageData, Camera camera) {
		    Log.i(TAG, "onPictureTaken()");
		    
            // Re-enabled before the null check so that a capture with no data still leaves the
            // shutter usable.
            mShutterButton.setEnabled(true);
	        if (imageData == null) {
	            Log.i(TAG, "imageData is NULL!!!");
	            return;
	        }
            
	        MyApplication myApp = (MyApplication) getApplication();
	        // The previous bitmap is cleared before the new one is stored, so the application
	        // holds at most the latest picture.
	        myApp.cleanPictureBitmap();
	       
            //setting Picture: Bitmap
            Bitmap mBasepicture = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            myApp.setPictureBitmap(mBasepicture);	        
                
            // Finishing returns control to the caller, which gets the picture from the application
            // object rather than from a result intent.
            CameraActivity.this.finish();
        }
	};
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        Log.e(TAG, "onCreate");
        
        setContentView(R.layout.camera_activity);
    
        //setting the surface
        SurfaceView mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera);
        SurfaceHolder mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // Push buffers is the surface type the camera preview needs on platforms that do not set
        // it automatically.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        
        //Camera Button
        mShutterButton = (ImageButton) findViewById(R.id.shutter_button);
        mShutterButton.setOnClickListener(mShutterListener);
        
        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new android.view.View.OnClickListener(){

			public void onClick(View v) {
				CameraActivity.this.finish();
			}});
    }
    
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	
    	
    }

	@Override
    protected void onResume() {
        Log.e(TAG, "onResume");
    	
        super.onResume();
    
        //Register receiver for camera button
        IntentFilter filter = new IntentFilter(Intent.ACTION_CAMERA_BUTTON);
        // Registering here and unregistering in onPause keeps the calls paired, so the camera
        // button is only handled while this activity is in the foreground.
        registerReceiver(mCameraButtonReceiver, filter);
    
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	
	}
    
    @Override
	protected void onPause() {
        Log.e(TAG, "onStop");
		
        super.onPause();
        
        //Unregister receiver for camera button
        unregisterReceiver(mCameraButtonReceiver);
	}    
    
    @Override
    protected void onStop() {
        Log.e(TAG, "onStop");
    	
        super.onStop();

    }
    
       

	public void surfaceCreated(SurfaceHolder holder) {
	        Log.e(TAG, "surfaceCreated");
                
	        // Opening the camera here pairs with the release in surfaceDestroyed, so the camera is
	        // held only while the preview surface exists.
	        mCamera = Camera.open();
	        try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// The camera is released on failure so it is not held with no display to draw to; with
			// no camera there is no preview and nothing to shoot.
			mCamera.release();
			mCamera = null;
			mShutterButton.setEnabled(false);
			e.printStackTrace();
		}
	}

	//start preview
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e(TAG, "surfaceChanged");
	    // A null camera means setPreviewDisplay failed in surfaceCreated, so no preview can be
	    // started.
	    if (mCamera == null) {
	        return;
	    }
	    
	    // stopPreview() will crash if preview is not running
	    if (mPreviewRunning) {
	        mCamera.stopPreview();
	    }

	    // The preview size is 320x240 when the camera supports it, else the camera's first
	    // preview size: an unsupported one makes setParameters throw.
	    int _width = 320;
	    int _height = 240;
	    
	    Camera.Parameters parameters = mCamera.getParameters();
	    
	    //list preview sizes
        List<Camera.Size> ps = parameters.getSupportedPreviewSizes();
        
        //list picture sizes
        List<Camera.Size> pp = parameters.getSupportedPictureSizes();
        
        Log.e(TAG, "-----------------------------------------\n" + "Preview sizes:");
        boolean supported = false;
        for (Camera.Size p : ps){
            Log.e(TAG, p.width + "x" + p.height);
            // Example: with sizes 640x480 and 320x240 the flag becomes true and 320x240 is kept;
            // with 640x480 and 176x144 it stays false and 640x480, the first entry, is used.
            supported |= (p.width == _width && p.height == _height);
        }
        // An empty list leaves 320x240 in place, because there is no first entry to fall back to.
        if (!supported && !ps.isEmpty()) {
            _width = ps.get(0).width;
            _height = ps.get(0).height;
        }

        Log.e(TAG, "-----------------------------------------\n" + "Picture sizes:");
        for (Camera.Size p : pp){
            Log.e(TAG, p.width + "x" + p.height);
        }
        
        
        // set preview size          
        parameters.setPreviewSize(_width, _height);
	    Log.e(TAG, "Camera Preview: " + parameters.getPreviewSize().width + "x" +parameters.getPreviewSize().height);
        
	    Log.e(TAG, "Camera Size: " +parameters.getPictureSize().width + "x" + parameters.getPictureSize().height);
	    
	    // Parameters are applied while the preview is stopped, and the preview is restarted only
	    // afterwards.
	    mCamera.setParameters(parameters);
		  
        mCamera.startPreview();
        mPreviewRunning = true;
	}

	//stop preview
	 public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e(TAG, "surfaceDestroyed");
	    if (mCamera == null) {
	        return;
	    }
		 
	    // The preview is stopped before release, and the field is nulled so surfaceChanged and
	    // later calls see that there is no camera.
	    mCamera.stopPreview();
	    mPreviewRunning = false;
	    mCamera.release();
	    mCamera = null;  
	  }
}
