package com.mileren.hellotxt.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTApplicationUser;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.LocalManager;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.RemoteApiManager;
import com.mileren.hellotxt.res.ImageUtils;
import com.mileren.hellotxt.service.HTServiceClient;
import com.flurry.android.FlurryAgent;

import java.util.Set;

/**
 * Main Activity class. Initially shown at startup
 */
public class SplashScreenActivity extends BaseActivity {	
	
	private static final String TAG = "SplashScreenActivity";
	
	/**
	 * Manages the response to check connectivity status
	 */
	private final OnContentResultListener<HTRsp> mConnectionCheckerListener = 
			new OnContentResultListener<HTRsp>() {
		  @Override
		  public void onError(int code, String msg) {
			// The service binding is released before the error dialog, since the startup chain
			// stops here.
			HTServiceClient.getInstance().unbind();
			
			hideLoadingDialog();
			
			// Show the dialog with connection error
			showNoConnectionAtStartupDialog( 
					getString(R.string.mex_internet_off) );
		  }

		  @Override
		  public void onResult(HTRsp result) {
			 
	      // Proceed checking user saved on device
		  checkUser();
		  
		}
	};
	
	/**
	 * Checks that the content is retrieved from the last user
	 * and it is corresponding to the current valid credentials
	 */
	private final OnContentResultListener<Boolean> mUserValidateListener = 
			new OnContentResultListener<Boolean>() {
		  @Override
		  public void onError(int code, String msg) {
			Log.e(TAG, "Error: " + code);
			
			// The binding is released on login failure as well, so a later resume can bind again
			// from scratch.
			HTServiceClient.getInstance().unbind();
			
			hideLoadingDialog();
			
			// Cannot login user. Show the dialog the login page to retry
			showErrorAtLoginDialog(msg);
			
			
		  }

		  @Override
		  public void onResult(Boolean status) {
			  // Credentials that were not accepted go the error's way
			  if (!status) {
				  onError(CONTENTRESULT_ERROR_EXCEPTION, getString(R.string.mex_error_generic_body));
				  return;
			  }
			  
			  // The user has been validated correctly									  
			  HTServiceClient.getInstance().unbind();
			  
			  hideLoadingDialog();
			  
				 	// Update flurry application
				    FlurryAgent.onEvent( getString(R.string.flurry_login) );
			    
				    // Go to application home page
					Intent myIntent = new Intent(SplashScreenActivity.this, HomeActivity.class);
					
					// Remove this activity from stack
					finish();
					
					startActivity(myIntent);
			  
					
		  }
	};
	
	/**
	 * Called when the activity is first created. 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Set the main content layout of the Activity
        setContentView(R.layout.splash_screen); 
        queryBuildNumber();
        
	}
	
	
	/**
	 * Called when the sleeping application started with onPause
	 * has been resumed back to the Screen
	 * (when the user exit from the application and then flips 
	 * on the phone or wakes up the phone from sleeping)
	 * or first time
	 */
	@Override
	public void onResume() {
		// Calling super we make sure we added all the functionality 
		// of the parent version of this method.
		super.onResume();

		// ------------------------------------------------------------	
		
		MyApplication myApp = (MyApplication) getApplication();
		
		// ------------------------------------------------------------
		// Check if something has been shared
		// ------------------------------------------------------------

		Bundle savedInstance = null;
		// The extras of the launching intent are read again on every resume, so returning to this
		// screen re-evaluates the same shared content and restarts the whole startup chain.
		savedInstance = getIntent().getExtras();
		
		if( containsSharingData( savedInstance ) )
		{
			Log.v(TAG, "Something shared!");	
			myApp.setSomethingShared( true );
		}
		else
		{
			Log.v(TAG, "No sharing datas");
			myApp.setSomethingShared( false );
		}
		
		// ------------------------------------------------------------
		
		showLoadingDialog();
		
		// Bind to the service and check connectivity once it is connected
		HTServiceClient.getInstance().bind(this, 
				new Runnable(){
					@Override
					public void run() {
						checkConnection();
					}
				});
		
		RemoteApiManager rApi = RemoteApiManager.getHandle();
		rApi.init( this );
	}
	
	
	// ===================================================================
	// Methods for managing network connection
	// ===================================================================
	
	
	/**
	 * Dummy call to check connectivity
	 */
	private void checkConnection() {
		RemoteApiManager rApi = RemoteApiManager.getHandle();
		
		// Only success or failure of this call matters; the result content is ignored and success
		// just continues to checkUser.
		rApi.callToolGetFunnies( 1, mConnectionCheckerListener );
				
	}
	
	
	/**
	 * Checks if an user has already been saved.
	 * If present it will be restored and the user will login automatically
	 * otherwise the login page will be shown.
	 */
	private void checkUser() {
		
		
		// Gets user information if present, otherwise startup will return
		// null
		LocalManager lm = LocalManager.getHandle();
		lm.init("", getApplicationContext() );
		
		HTApplicationUser user = lm.getLastUser();
		
		if(user != null) {

			// A saved user has been found
			Log.e(TAG, "User " + user.getNick() + " obtained");
			
			// The login panel is hidden while automatic login runs, and the loading dialog stays
			// up until the validation listener answers.
			RelativeLayout rlLogin = (RelativeLayout) findViewById(R.id.rlLogin);
			rlLogin.setVisibility(View.INVISIBLE);
			
			// Save the user
			MyApplication myApp = (MyApplication) getApplication();
			myApp.setCurrentUser(user);
			
			// Login the user automatically
			loginUser();
			
		}
		else {
			
			// The loading dialog is dismissed here only on the no-user path; on the saved-user
			// path the validation listener dismisses it.
			hideLoadingDialog();
			
			Log.e(TAG, "No last user");
			
			RelativeLayout rlLogin = (RelativeLayout) findViewById(R.id.rlLogin);
			rlLogin.setVisibility(View.VISIBLE);
			
			// Manage login button on the screen
			Button btSignIn = (Button) findViewById(R.id.btSignIn);
			// Both buttons share one listener, which dispatches on the view id.
			btSignIn.setOnClickListener(mButtonListener);
			Button btSignUp = (Button) findViewById(R.id.btSignUp);
			btSignUp.setOnClickListener(mButtonListener);
						
		}
		
	}
	
	
	/**
	 * Authenticate the current user on service
	 */
	private void loginUser() {
		
		HTServiceClient.getInstance().loginLastUser(mUserValidateListener);
		
	}
	

	// ===================================================================
	// End of Network Connection Management methods 
	// ===================================================================
	
	
	
	
	// ===================================================================
	// Methods for building menu
	// ===================================================================
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // Returning true means the options menu is always shown.
	    return true;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_splash, menu);
				
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
	    switch (item.getItemId()) {
	    
	    	// About item
		    case R.id.menu_splash_about:
		    	showAbout();
		        break;
		    // Exit item
	    	case R.id.menu_splash_exit:
	    		closeApplication();
	    		break;
	    	default:
	    		 // Items not handled here are passed to the base class, and its answer is
	    		 // returned.
	    		 result = super.onOptionsItemSelected(item);
	        
	    }
	    
	    return result;
	}
	
	
	public void showAbout() {
		showAboutDialog();
	}
	
	
	/**
	 * Close the application
	 */
	public void closeApplication() {
		// This ends the whole process directly instead of finishing the activity through the
		// normal lifecycle.
		System.exit(0);		
	}
	
	
	/**
	 * Manages the events when pushed button on the login page
	 */
	private final View.OnClickListener mButtonListener = new View.OnClickListener() {
	    @Override
		public void onClick(final View v) {
	    	switch( v.getId() ) {
	    	case R.id.btSignIn:
	    	{
	    		launchSignIn();
	    		break;
	    	}
	    	case R.id.btSignUp:
	    	{
	    		launchSignUp();
	    		break;
	    	}
	      }
	    }
	};
	
	
	/**
	 * Launch activity to complete the signup of a new user
	 */
	public void launchSignUp() {
		
		// Force the closing of the network connection 
		// when moving to another activity
		HTServiceClient.getInstance().unbind();
		
		Intent myIntent = new Intent(getApplicationContext(), 
					SignUpActivity.class);
		
		// Remove this activity from stack
		finish();
		
		startActivity(myIntent);
		
	}
	
	
	/**
	 * Launch activity to complete the validating of an existing user
	 */
	public void launchSignIn() {
		
		// Force the closing of the network connection 
		// when moving to another activity
		HTServiceClient.getInstance().unbind();
				
		Intent myIntent = new Intent(getApplicationContext(), SignInActivity.class);
		
		// Remove this activity from stack
		finish();
		
		startActivity(myIntent);
		
	}
	
	
	@Override
	public void onStart() {
	    super.onStart();
	    // The analytics session opened here is paired with onEndSession in onStop.
	    FlurryAgent.onStartSession( this, 
	    		getString(R.string.flurry_app_id) );
	    FlurryAgent.onEvent( getString(R.string.flurry_app_started) );
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}

	// ===================================================================
	
	/**
	 *  Shows the app number build in the lower left corner
	 * */
	private void queryBuildNumber() {
		
		String appVersion;
		
		//Checking the apk current version
		try {
			PackageInfo pi = getBaseContext()
							.getPackageManager()
							.getPackageInfo(getBaseContext().getPackageName(), 0);
			appVersion = String.valueOf(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Problems obtaining the apk current version");
			// A placeholder version string is shown if the package lookup fails.
			appVersion = "--------";
		}
		
		TextView tvBuildNumber = (TextView) findViewById(R.id.tvBuildNumber);
		tvBuildNumber.setText(appVersion);
		
	}
	
	
	private boolean containsSharingData(Bundle savedInstance)
	{
		Log.e(TAG, "containsSharingData()");
		
		boolean found = false;
		
		if(savedInstance != null)
		{
			Log.e(TAG, "savedInstance is not null");

			Set<String> set = savedInstance.keySet();
			
			Log.v( TAG, "########################################################");
	        for (String key : set) {
				Object value = savedInstance.get(key); 
				if (value != null) {					
					Log.v( TAG, key + " : " + value );  
	          
				} 
			}
	        Log.v( TAG, "########################################################");
	        
	        MyApplication myApp = (MyApplication) getApplication();
	        
	        String postValue = "";
	        
	        int maxChars = getResources().getInteger(R.integer.max_post_chars);
	        
	        // Monitor if we can go on getting text
	        boolean goOnText = true;
	        
			if( savedInstance.containsKey(Intent.EXTRA_SUBJECT) ) {
				String received = savedInstance.getCharSequence(Intent.EXTRA_SUBJECT).toString();
				Log.e( TAG, "subject = " + received + " [" + received.length() + ")");
				// Subject is shared, filling post
				if( received.length() <= maxChars ) {
					postValue += received;
				}
				else {
					// A subject longer than maxChars is cut to exactly maxChars, and the text
					// extra is then skipped entirely.
					postValue += received.subSequence( 0, maxChars ).toString();
					goOnText = false;
				}
				
				found = true;
			}
			else {
				Log.e(TAG, "subject not shared!");
			}
			
			
			if( goOnText ) {
				// We can go on getting text
				
				if( savedInstance.containsKey(Intent.EXTRA_TEXT) ) {
					String received = savedInstance.getCharSequence(Intent.EXTRA_TEXT).toString();
					Log.e( TAG, "text = " + received + " [" + received.length() + ")");
					// Text is shared, appending it to the post
					
					// A space joins the text to a subject only
					String space = postValue.length() > 0 ? " " : "";
					int remaningChars = maxChars - postValue.length() - space.length();
					
					if( received.length() <= remaningChars ) {
						postValue += space + received;
					}
					else {
						// A text that does not fit is cut to the remaining length and added
						// without the joining space. Math.max keeps the cut length at zero when
						// the subject alone is exactly maxChars long, because remaningChars is -1
						// in that case.
						postValue += received.subSequence(0, Math.max(0, remaningChars)).toString();
					}
					found = true;
				}
				else {
					Log.e(TAG, "text not shared!");
				}
			}
			
			Log.e(TAG, "Post will be: " + postValue);
			
			// With a subject, a text or a picture shared, the current post is overwritten, with an
			// empty string if nothing textual was shared.
			if( found || savedInstance.containsKey(Intent.EXTRA_STREAM) ) {
				myApp.setCurrPost(postValue);
			}
			
			if( savedInstance.containsKey(Intent.EXTRA_STREAM) ) {
				// We have an image as extra
				Log.e( TAG, "Image = something");
				
				ContentResolver cr = getContentResolver();  
				Uri photoUri = (Uri) savedInstance.getParcelable(Intent.EXTRA_STREAM);    		
					
				final String FILE_CONTENT = MediaStore.Images.Media.DATA;
				
				// A missing uri, or one the provider cannot answer, shares no picture.
				Cursor cursor = (photoUri == null) ? null : cr.query(photoUri, new String[] { FILE_CONTENT }, null, null, null);
					
				if( cursor != null && cursor.moveToFirst() ) {
					int columnIndex = cursor.getColumnIndexOrThrow(FILE_CONTENT);
					
					// The image is loaded from the file path in the MediaStore DATA column of the
					// shared URI, and 640 by 480 is requested.
					Bitmap bitmap = ImageUtils.laodScaledImage( 
							cursor.getString(columnIndex), 640, 480);
					
					// The previous picture is cleared before the new one is stored in the application.
					myApp.cleanPictureBitmap();
					
					myApp.setPictureBitmap(bitmap);
					
					found = true;
				}
								
				// Clean
				if( cursor != null ) {
					cursor.close();
				}
			}
			else {
				Log.e(TAG, "Image not shared!");
			}
		}
		else
		{
			Log.e(TAG, "savedInstance is NULL");
		}
				
		
		return found;
	}
	
}
