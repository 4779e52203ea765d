/*
 * Signs up a new account from an email and a password typed twice, then tries to log straight into
 * it. Local checks in goToRegister lead to registerUserMail, which sends the register request;
 * mUserRegisterListener either shows an info dialog leading to SignInActivity or starts
 * autologinUser. Login runs through the bound HTServiceClient, and mUserLoginListener stores the
 * returned key in mKey before validateUser calls the validate API. mUserValidateListener builds
 * the current user, records it in LocalManager and opens HomeActivity. The fields mUserNick,
 * mUserPassword and mKey are set at one step and read at later ones, and every failure along the
 * chain ends up as text in tvError.
 */
package com.mileren.hellotxt.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTApplicationUser;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.HTUserValidate;
import com.mileren.hellotxt.content.LocalManager;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.RemoteApiManager;
import com.mileren.hellotxt.res.MailHelper;
import com.mileren.hellotxt.service.HTServiceClient;
import com.flurry.android.FlurryAgent;

/**
 * This class manages the sign up activity
 */
public class SignUpActivity extends BaseActivity {

		private static final String TAG = "SignUpActivity";
		private TextView            tvLogTitle = null;
		private EditText   		    etEmail = null;
		private EditText   		    etPass = null;
		private TextView   		    tvRepeatPass = null;
		private EditText   		    etRepeatPass = null;
		private TextView     tvError = null;
		private Button       btNext = null;
		
		private TextView     tvForgot = null;
		private TextView     tvForgotClick = null;
		
		private boolean emailChanged = false;
		private boolean passChanged = false;
		/**
		 * Becomes true on the first touch or key in the repeat-password field, so that field's
		 * text is cleared only once and later typing is kept.
		 */
		private boolean rpassChanged = false;

		/**
		 * Filled in from HTServiceClient after a successful login, then sent to the validate call
		 * and stored in HTApplicationUser; it stays empty until then.
		 */
		private String mKey = "";
		
		/**
		 * Copied from the input fields in registerUserMail when the request is sent, so
		 * autologinUser and the validate step use the credentials that were registered, whatever
		 * is edited afterwards.
		 */
		private String mUserNick;
		private String mUserPassword;
		
	    /** Handles button click events for each button **/
	    private final View.OnClickListener mButtonListener = new View.OnClickListener() {
	        public void onClick(View v) 
	        {
	        	// Only btNext has this listener; any other id does nothing.
	        	int id=v.getId();
	        	switch (id)	{
	        		case R.id.btNext: 
	        					// The keyboard is hidden before validation, which may show an
	        					// error or a toast. ENTER in the repeat field takes the same path.
	        					hideVirtualKeyboard();
	        					goToRegister();
	        					break;
	        					
	        		default: break;
	        	}
	        }
	    };

	    /**
	     * Confirming DIALOG_AUTOREGMAIL dismisses it and then performs the registration call.
	     */
	    private final DialogInterface.OnClickListener mAutoRegListener = new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {

	        	hideCustomDialog(DIALOG_AUTOREGMAIL);
	    		registerUserMail();
	        }
        };
	        
        /**
         * Used with DIALOG_INFO in the short-password branch: closing it sends the user to the
         * login screen instead of logging in automatically.
         */
        private final DialogInterface.OnClickListener mAutoRegConfirmListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            	hideCustomDialog(DIALOG_INFO);
            	
        		startLoginActivity();
            }
        };
	    
	    /**
	     * First step of the chain, receiving the reply to callUserRegister. Both branches close
	     * the loading dialog that registerUserMail opened.
	     */
	    private final OnContentResultListener<HTRsp> mUserRegisterListener = new OnContentResultListener<HTRsp>() {
	    	
	    	// The server's message replaces any earlier error text and makes tvError visible.
	    	public void onError(int reason, String message) {
	    	    Log.e(TAG, "Error: " + reason);
	    	    
	    	    hideLoadingDialog();
	    	    Log.e(TAG, "message->" + message);
	    		tvError.setText(message);
	    		tvError.setVisibility(View.VISIBLE);
	    	}
	    	
	    	public void onResult(HTRsp result) 
	    	{
	    		// Logs the whole response between markers before acting on it.
	    		Log.e(TAG, "Result: BEGIN");
	    		Log.e(TAG, "-----------------------------------");
	    	    Log.e(TAG, result.printValues());
	    	    Log.e(TAG, "-----------------------------------");
	    	    Log.e(TAG, "Result: END");
	    	    
	    	    hideLoadingDialog();
	    		
	    		// Success with a short password shows DIALOG_INFO, whose listener opens the login
	    		// screen. Otherwise the new account is logged in directly and the registration
	    		// event is sent to Flurry.
	    		result.setType(HTRsp.PayloadType.T_USER_REGISTER);
	    		
	    		try {
		    		// mUserPassword was set in registerUserMail before the request. For example,
		    		// "abcde" has length 5 and takes the autologin branch.
		    		if (mUserPassword.length() < 5) 
		    			showInfoDialog(getString(R.string.mex_mail_sent), 
		    						   DIALOG_INFO,
		    						   mAutoRegConfirmListener);
		    		else {
		            	FlurryAgent.onEvent(getString(R.string.flurry_registered));
		        		autologinUser();
		    		}
	    		} catch (Exception e) {
		    	    // Any exception here, for example from showing the dialog or starting the
		    	    // login, is shown as its toString text in tvError.
		    	    Log.e(TAG, e.toString());
		    	    
		    	    hideLoadingDialog();
		    	    Log.e(TAG, "message->" + e.toString());
		    		tvError.setText(e.toString());
		    		tvError.setVisibility(View.VISIBLE);
	    		}
	    	}
	    };
	    
	    /**
	     * Second step, receiving the login result from HTServiceClient. The service was bound in
	     * autologinUser, and both paths below unbind it.
	     */
	    private final OnContentResultListener<Boolean> mUserLoginListener = new OnContentResultListener<Boolean>() {
	    	
	    	public void onError(int reason, String message) {
	    		// Unbinding comes first so a failed login does not leave the binding set up by
	    		// autologinUser in place.
	    		HTServiceClient.getInstance().unbind();
	    		
	    	    Log.e(TAG, "Error: " + reason);
	    	    Log.e(TAG, "Message->" + message);
	    	    
	    	    hideLoadingDialog();
	    	    Log.e(TAG, "message->" + message);
	    		tvError.setText(message);
	    		tvError.setVisibility(View.VISIBLE);
	    }
	    	
	    	public void onResult(Boolean result) 
	    	{
	    		// Credentials that were not accepted go the error's way
	    		if (!result) {
	    			// Reuses onError, so a rejected login also unbinds the service and shows the
	    			// generic message.
	    			onError(CONTENTRESULT_ERROR_EXCEPTION, getString(R.string.mex_error_generic_body));
	    			return;
	    		}
	    		try {
		    		// The key is read from the service client before unbinding and is kept in mKey
		    		// for validateUser.
		    		mKey = HTServiceClient.getInstance().getUserKey();
		    		HTServiceClient.getInstance().unbind();
	
		    		validateUser();
	    		} catch (Exception e) {
		    	    Log.e(TAG, e.toString());
		    	    
		    	    hideLoadingDialog();
		    	    Log.e(TAG, "message->" + e.toString());
		    		tvError.setText(e.toString());
		    		tvError.setVisibility(View.VISIBLE);
	    		}
	    	}
	    };
	    
	    /**
	     * Third step: turns the validate reply into the application's current user and opens the
	     * home screen.
	     */
	    private final OnContentResultListener<HTRsp> mUserValidateListener = new OnContentResultListener<HTRsp>() {
	    	
	    	public void onError(int reason, String message) {
	    	    Log.e(TAG, "Error: " + reason);
	    	    
	    	    Log.e(TAG, "Message->" + message);
	    	    hideLoadingDialog();
	    	    Log.e(TAG, "message->" + message);
	    		tvError.setText(message);
	    		tvError.setVisibility(View.VISIBLE);
	    }
	    	
	    	public void onResult(HTRsp result) 
	    	{
	    		// The type is set before getPayload. The payload is cast to HTUserValidate, and a
	    		// failed cast lands in the catch below.
	    		result.setType(HTRsp.PayloadType.T_USER_VALIDATE);
	    		
	    		try {
	    			HTUserValidate userValidate = (HTUserValidate) result.getPayload();
	        		// Nick, name and avatar come from the server reply, while the password and key
	        		// come from this activity's earlier steps.
	        		HTApplicationUser appUser = new HTApplicationUser(userValidate.getNick(), mUserPassword, userValidate.getName(), userValidate.getAvatarUrl(), mKey);
	        		MyApplication myApp = (MyApplication) getApplication();
	        		myApp.setCurrentUser(appUser);
	        		
	        		LocalManager lm = LocalManager.getHandle();
	        		// LocalManager is initialised with the new user's key before that user is
	        		// recorded as the last user.
	        		lm.init(appUser.getUserKey(), getApplicationContext());
	        		
	        		lm.setAsLastUser(appUser);
	        		
	        		hideLoadingDialog();
	            	
	        		FlurryAgent.onEvent(getString(R.string.flurry_login));

	        		startHomeActivity();
	    		} catch (Exception e) {
		    	    Log.e(TAG, e.toString());
		    	    
		    	    hideLoadingDialog();
		    	    Log.e(TAG, "message->" + e.toString());
		    		tvError.setText(e.toString());
		    		tvError.setVisibility(View.VISIBLE);
	    		}
	    	}
	    };
	    
	    /**
	     * Checks run in order: email format, then password length above 4, then a match with the
	     * repeat field. For example, "abcd" has length 4 and only shows a toast, leaving tvError
	     * unchanged; a mismatch or a bad email writes to tvError instead.
	     */
	    private void goToRegister() {
	    	
		    if ( MailHelper.mailCheck(etEmail.getText().toString()) ) {
		    	if (etPass.getText().toString().length() > 4) {
		    		if (etPass.getText().toString().equals(etRepeatPass.getText().toString())) 
			    		registerUser();
		    		else {
		    			hideLoadingDialog();
		    			tvError.setText(getString(R.string.mex_password_not_match));
		        		tvError.setVisibility(View.VISIBLE);
		    		}
		    	}
		    	else {
		    		Toast.makeText(getApplicationContext(), getString(R.string.mex_password_too_short), Toast.LENGTH_SHORT).show();		    		
		    	}
		    }
		    else {
	    		hideLoadingDialog();
	    		tvError.setText(getString(R.string.mex_mail_not_valid));
        		tvError.setVisibility(View.VISIBLE);
		    }
	    }
	    
	    /**
	     * Clears any earlier error before a new attempt. Passwords under five characters go
	     * through confirmation dialog DIALOG_AUTOREGMAIL first; longer ones are sent straight away.
	     */
	    private void registerUser() {
	    	tvError.setText("");
	    	
	    	if (etPass.getText().toString().length() < 5) 
	    		showAutoRegistrationConfirm();
	    	else 
	    		registerUserMail();
	    }
	    
	    /**
	     * Gets the shared RemoteApiManager and initialises it with this activity before each
	     * request. The loading dialog shown here is closed by the listener's success or error
	     * path.
	     */
	    private void registerUserMail() {
    		RemoteApiManager rApi = RemoteApiManager.getHandle();
    		rApi.init(this);
    		showLoadingDialog();

			// The email is used as the nick for registration and for the later login.
			mUserNick = etEmail.getText().toString();
			mUserPassword = etPass.getText().toString();

			rApi.callUserRegister(mUserNick, mUserPassword, mUserRegisterListener);
	    }
	    
	    /**
	     * Shows the confirmation dialog; confirming it runs registerUserMail through
	     * mAutoRegListener.
	     */
	    public void showAutoRegistrationConfirm() {
	    	showCustomDialog(DIALOG_AUTOREGMAIL, mAutoRegListener);
	    }
	    
        /** Called when the activity is first created. */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
        	Log.v(TAG, "onCreate");
                super.onCreate(savedInstanceState);
                setContentView(R.layout.sign);

                tvLogTitle = (TextView) findViewById(R.id.tvLogTitle);
                tvLogTitle.setText(getString(R.string.create_account));
                
                etEmail = (EditText) findViewById(R.id.etEmail);
                etEmail.setVisibility(View.VISIBLE);
                // ENTER is acted on when the key is released and moves focus from email to
                // password, and from password to the repeat field; returning true consumes the
                // key.
                etEmail.setOnKeyListener(new EditText.OnKeyListener() {
                	public boolean onKey(View v, int keyCode, KeyEvent event) {
                	    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER&
                	        (event.getAction() == KeyEvent.ACTION_UP) )
                	    {
                	    	Log.e(TAG, "Pressed ENTER");
                	    	etPass.requestFocus();
                	    	
                	      return true;
                	      }
                	    
                	    return false;
                		}
                });
                
                etPass = (EditText) findViewById(R.id.etPassword);
                etPass.setVisibility(View.VISIBLE);
                etPass.setOnKeyListener(new EditText.OnKeyListener() {
                	public boolean onKey(View v, int keyCode, KeyEvent event) {
                	    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER&
                	        (event.getAction() == KeyEvent.ACTION_UP) )
                	    {
                	    	Log.e(TAG, "Pressed ENTER");
                	    	etRepeatPass.requestFocus();
                	      return true;
                	      }
                	    
                	    return false;
                		}
                });

                tvRepeatPass = (TextView) findViewById(R.id.tvRePassword);
                tvRepeatPass.setVisibility(View.VISIBLE);

                etRepeatPass = (EditText) findViewById(R.id.etRePassword);
                etRepeatPass.setVisibility(View.VISIBLE);
                // Returns false so the normal touch handling, such as focus and cursor placement,
                // still runs after the one-time clear.
                etRepeatPass.setOnTouchListener(new EditText.OnTouchListener() {
                	public boolean onTouch(View v, MotionEvent event) {
                		if (!rpassChanged) {
                			rpassChanged = true;
                			etRepeatPass.setText("");
                		}
                	
                		return false;
                }});
                
                // The one-time clear also runs on the first key event, so keyboard-only users get
                // the same behaviour as on touch.
                etRepeatPass.setOnKeyListener(new EditText.OnKeyListener() {
                	public boolean onKey(View v, int keyCode, KeyEvent event) {
                		if (!rpassChanged) {
                			rpassChanged = true;
                			etRepeatPass.setText("");
                		}

                		// ENTER released in the last field submits the form in the same way as
                		// btNext.
                		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER&
                	        (event.getAction() == KeyEvent.ACTION_UP) )
                	    	{
                			Log.e(TAG, "Pressed ENTER");
                	    	hideVirtualKeyboard();
                	    	goToRegister();
                	    	
                	    	return true;
                	    	}
                	    
                	    return false;
                		}
                });
                
                tvError = (TextView) findViewById(R.id.tvErrore);
                tvError.setText("");

                btNext = (Button) findViewById(R.id.btNext);
                btNext.setText(getString(R.string.next));
                btNext.setOnClickListener(mButtonListener);
                
                tvForgot = (TextView) findViewById(R.id.tvForgotPassword);
                // The layout's forgot-password texts are hidden on this screen.
                tvForgot.setVisibility(View.GONE);
                tvForgotClick = (TextView) findViewById(R.id.tvForgotPasswordClick);
                tvForgotClick.setVisibility(View.GONE);

                
                // Restores the error text saved by onSaveInstanceState when the activity is
                // recreated.
                if (savedInstanceState != null)
                	tvError.setText(savedInstanceState.getString(KEY_ERROR_MESSAGE));
        }
        
        
        /*
         * Values saved across orientation changes
         */
        @Override
        protected void onSaveInstanceState(Bundle outState) {
            // The current error text is stored under KEY_ERROR_MESSAGE so onCreate or
            // onRestoreInstanceState can put it back.
            outState.putString(KEY_ERROR_MESSAGE, tvError.getText().toString());
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onRestoreInstanceState(final Bundle savedInstanceState) {
        	super.onRestoreInstanceState(savedInstanceState);
        	// Sets the same saved text again after onCreate has already run, using the views found
        	// there.
        	tvError.setText(savedInstanceState.getString(KEY_ERROR_MESSAGE));
        }

        /**
         * Hides the keyboard against each of the three fields' window tokens, because focus may be
         * in any of them.
         */
        private void hideVirtualKeyboard() {
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(etPass.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			inputManager.hideSoftInputFromWindow(etEmail.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			inputManager.hideSoftInputFromWindow(etRepeatPass.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        
        @Override
        public void onStart() {
            super.onStart();
            // Starts a Flurry session for each visible period; onStop ends it, and the onEvent
            // calls in the listeners fall between the two.
            FlurryAgent.onStartSession(this, getString(R.string.flurry_app_id));
        }

        @Override
        public void onStop() {
            super.onStop();
            
            FlurryAgent.onEndSession(this);
        }
        
        /**
         * finish is called before startActivity, so the sign-up screen is closed and is not kept
         * behind the login screen.
         */
        private void startLoginActivity() {
        	Intent myIntent = new Intent(getApplicationContext(), SignInActivity.class);
    		
        	finish();
            startActivity(myIntent);
        }

        /**
         * Same pattern as startLoginActivity: the finished sign-up screen is not kept behind the
         * home screen.
         */
        private void startHomeActivity() {
        	Intent myIntent = new Intent(getApplicationContext(), HomeActivity.class);
        	
        	finish();
            startActivity(myIntent);
	    }
        
        /**
         * Passes bind a Runnable that performs the login with the stored nick and password plus
         * R.string.android_porting, and sends the result to mUserLoginListener.
         */
        private void autologinUser() {
    		HTServiceClient.getInstance().bind(this, new Runnable() {
    			public void run() {
    				HTServiceClient.getInstance().loginUser(mUserNick, mUserPassword, getString(R.string.android_porting), mUserLoginListener);
    			}
    		});  
        }

	    /**
	     * Sends the key obtained at login to the validate API, reinitialising RemoteApiManager
	     * with this activity as registerUserMail does.
	     */
	    private void validateUser() {
	    	RemoteApiManager rApi = RemoteApiManager.getHandle();
    		rApi.init(this);
	    	rApi.callUserValidate(mKey, mUserValidateListener);
	    }

}
