/*
 * Runs the two-stage sign-in flow. A login attempt requires a non-empty email and password, and
 * only then does it bind HTServiceClient and send the credentials. On success the user key is read
 * from the service client, the service is unbound, and the remote user-validate call is made with
 * that key. The validation result is combined with the typed password and the key into an
 * HTApplicationUser. That user becomes the application's current user and LocalManager's last
 * user, and the activity then moves to HomeActivity. A failure at any stage hides the loading
 * dialog and shows a message in tvError, whose text is saved and restored when the activity is
 * recreated. Each visible period of the screen is wrapped in a FlurryAgent session.
 */
package com.mileren.hellotxt.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTApplicationUser;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.HTUserValidate;
import com.mileren.hellotxt.content.LocalManager;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.RemoteApiManager;
import com.mileren.hellotxt.service.HTServiceClient;
import com.flurry.android.FlurryAgent;

/**
 * This class is used to show sign in screen.
 * 
 * <hr />
 * <p>
 * <strong>Project</strong> HelloTxt
 * </p>
 */
public class SignInActivity extends BaseActivity
{
   /**
    * Log tag for every message this activity writes.
    */
   private static final String      TAG             = "SignInActivity";

   private TextView                 tvLogTitle      = null;

   private EditText                 etEmail         = null;
   private EditText                 etPass          = null;

   private TextView                 tvRepeatPass    = null;
   private EditText                 etRepeatPass    = null;

   private TextView                 tvError         = null;
   private Button                   btNext          = null;
   private TextView                 tvForgot        = null;
   private TextView                 tvForgotClick   = null;

   private boolean                  emailChanged    = false;
   private boolean                  passChanged     = false;

   /**
    * User key returned by the service after login. It stays empty until a login succeeds, is sent
    * by validateUser, and is stored in the resulting HTApplicationUser.
    */
   private String                   mKey            = "";
   /**
    * One listener is shared by the login button and the forgot-password link, and it dispatches on
    * the clicked view's id.
    */
   private final View.OnClickListener mButtonListener = new View.OnClickListener()
                                                   {

                                                      public void onClick(final View v)
                                                      {
                                                         switch (v.getId())
                                                         {
                                                            case R.id.btNext:
                                                               hideVirtualKeyboard();
                                                               // The keyboard is hidden before the attempt.
                                                               // goToLoginUser either starts the bind and login or
                                                               // shows a validation message.
                                                               goToLoginUser();
                                                            break;

                                                            case R.id.tvForgotPasswordClick:
                                                               hideVirtualKeyboard();
                                                               // Opens the forgot-password address from a string
                                                               // resource in whatever app handles ACTION_VIEW.
                                                               final Intent i = new Intent(Intent.ACTION_VIEW);
                                                               i.setData(Uri.parse(getString(R.string.link_forgot_password)));
                                                               startActivity(i);
                                                            break;

                                                            default:
                                                            break;
                                                         }
                                                      }
                                                   };
   /**
    * Second stage: receives the user-validate response that validateUser requests with mKey.
    */
   private final OnContentResultListener<HTRsp>
                                    mUserValidateListener = new OnContentResultListener<HTRsp>()
                                                   {

                                                      public void onError(final int reason, final String message)
                                                      {
                                                         Log.e(TAG, "Error: " + reason);
                                                         Log.e(TAG, "Message->" + message);
                                                         hideLoadingDialog();
                                                         Log.e(TAG, "message->" + message);
                                                         // The message is shown as received and made visible.
                                                         tvError.setText(message);
                                                         tvError.setVisibility(View.VISIBLE);
                                                      }

                                                      public void onResult(final HTRsp result)
                                                      {
                                                         Log.e(TAG, "Result: BEGIN");
                                                         Log.e(TAG, "-----------------------------------");
                                                         Log.e(TAG, result.printValues());
                                                         Log.e(TAG, "-----------------------------------");
                                                         Log.e(TAG, "Result: END");
                                                         // The type is set to T_USER_VALIDATE before the
                                                         // payload is read and cast to HTUserValidate below.
                                                         result.setType(HTRsp.PayloadType.T_USER_VALIDATE);

                                                         try
                                                         {
                                                            final HTUserValidate userValidate =
                                                                     (HTUserValidate) result.getPayload();
                                                            // Nick, name and avatar come from the validation
                                                            // payload, the password from the field as typed, and
                                                            // the key from mKey, which the login stage set.
                                                            final HTApplicationUser appUser =
                                                                     new HTApplicationUser(userValidate.getNick(),
                                                                              etPass.getText().toString(),
                                                                              userValidate.getName(), userValidate
                                                                                       .getAvatarUrl(), mKey);

                                                            final MyApplication myApp =
                                                                     (MyApplication) SignInActivity.this.getApplication();
                                                            // This becomes the current user that
                                                            // SettingsActivity reads in its onCreate.
                                                            myApp.setCurrentUser(appUser);

                                                            final LocalManager lm = LocalManager.getHandle();
                                                            // The application context is passed here, not this
                                                            // activity, since the activity finishes a few lines
                                                            // below.
                                                            lm.init(appUser.getUserKey(), getApplicationContext());
                                                            lm.setAsLastUser(appUser);

                                                            hideLoadingDialog();
                                                            FlurryAgent.onEvent(getString(R.string.flurry_login));
                                                            final Intent myIntent =
                                                                     new Intent(SignInActivity.this, HomeActivity.class);
                                                            // finish is called before the start, so this screen
                                                            // leaves the back stack and Back from HomeActivity
                                                            // does not return here.
                                                            finish();
                                                            startActivity(myIntent);
                                                         } catch (final Exception ex)
                                                         {
                                                            Log.e(TAG, ex.toString());
                                                            hideLoadingDialog();
                                                            Log.e(TAG, "message->" + ex.toString());
                                                            tvError.setText(ex.toString());
                                                            tvError.setVisibility(View.VISIBLE);
                                                         }
                                                      }
                                                   };
   /**
    * First stage: receives whether the service accepted the credentials sent by loginUser.
    */
   private final OnContentResultListener<Boolean>
                                    mUserLoginListener  = new OnContentResultListener<Boolean>()
                                                   {

                                                      public void onError(final int reason, final String message)
                                                      {
                                                         // The service is unbound on every failure, including
                                                         // rejected credentials sent here from onResult, so a
                                                         // failed attempt leaves nothing bound before the
                                                         // next attempt binds again.
                                                         HTServiceClient.getInstance().unbind();

                                                         Log.e(TAG, "Error: " + reason);
                                                         Log.e(TAG, "Message->" + message);
                                                         hideLoadingDialog();
                                                         Log.e(TAG, "message->" + message);
                                                         tvError.setText(message);
                                                         tvError.setVisibility(View.VISIBLE);
                                                      }

                                                      public void onResult(final Boolean result)
                                                      {
                                                         Log.d(TAG, "onResult");
                                                         // Credentials that were not accepted go the error's way
                                                         if (!result)
                                                         {
                                                            // Going through onError keeps the unbinding and the
                                                            // error display in one place.
                                                            onError(CONTENTRESULT_ERROR_EXCEPTION, getString(R.string.mex_error_generic_body));
                                                            return;
                                                         }

                                                         try
                                                         {
                                                            // The key is read from the service client before
                                                            // unbinding; validateUser then sends it.
                                                            mKey = HTServiceClient.getInstance().getUserKey();
                                                            HTServiceClient.getInstance().unbind();

                                                            validateUser();
                                                         } catch (final Exception ex)
                                                         {
                                                            Log.e(TAG, ex.toString());
                                                            hideLoadingDialog();
                                                            Log.e(TAG, "message->" + ex.toString());
                                                            tvError.setText(ex.toString());
                                                            tvError.setVisibility(View.VISIBLE);
                                                         }
                                                      }
                                                   };

   /**
    * Initialises the remote API manager with this activity and asks it to validate mKey. The
    * answer arrives at mUserValidateListener.
    */
   private void validateUser()
   {
      final RemoteApiManager rApi = RemoteApiManager.getHandle();
      rApi.init(this);
      rApi.callUserValidate(mKey, mUserValidateListener);
   }

   /**
    * Runs as the bind callback, so the service client is ready when the login request is made. It
    * clears the old error, shows the loading dialog and sends the credentials together with the
    * porting string.
    */
   private void loginUser()
   {
      tvError.setText("");
      showLoadingDialog();
      // When the debug_mode resource equals DEBUG_MODE_ON, both fields are overwritten with fixed
      // values before they are read below.
      if (getResources().getInteger(R.integer.debug_mode) == MyApplication.DEBUG_MODE_ON)
      {
         etEmail.setText("test_user");
         etPass.setText("YOUR_PASSWORD_HERE");
      }
      HTServiceClient
               .getInstance()
               .loginUser(etEmail.getText().toString(), etPass.getText().toString(),
                        getString(R.string.android_porting), mUserLoginListener);
   }

   /**
    * Checks the email first and then the password, and binds only when both are non-empty. For
    * example, email "a" with an empty password gives the password message, and an empty email
    * gives the account message whatever the password holds.
    */
   private void goToLoginUser()
   {
      if (etEmail.getText().toString().length() > 0)
      {
         if (etPass.getText().toString().length() > 0)
         {
            // Binding is asynchronous, and loginUser runs only once the bind completes.
            HTServiceClient.getInstance().bind(this, new Runnable()
            {

               public void run()
               {
                  loginUser();
               }
            });
         } else
         {

            // Hides any loading dialog that may still be showing before the validation message
            // appears.
            hideLoadingDialog();
            tvError.setText(getString(R.string.mex_password_not_valid));
            tvError.setVisibility(View.VISIBLE);
         }
      } else
      {
         hideLoadingDialog();
         tvError.setText(getString(R.string.mex_account_not_valid));
         tvError.setVisibility(View.VISIBLE);
      }
   }

   /** Called when the activity is first created. */
   @Override
   protected void onCreate(final Bundle savedInstanceState)
   {
      Log.v(TAG, "onCreate");
      super.onCreate(savedInstanceState);

      // The sign layout also contains a repeat-password row, which is hidden below for login.
      setContentView(R.layout.sign);
      tvLogTitle = (TextView) findViewById(R.id.tvLogTitle);
      tvLogTitle.setText(getString(R.string.login));

      etEmail = (EditText) findViewById(R.id.etEmail);
      // Focus moves from email to password to the login button.
      etEmail.setNextFocusDownId(R.id.etPassword);
      etEmail.setVisibility(View.VISIBLE);
      etEmail.setOnKeyListener(new View.OnKeyListener()
      {

         public boolean onKey(final View v, final int keyCode, final KeyEvent event)
         {
            // Only the release of Enter is handled, moving focus to the password; every other key
            // event returns false and gets default handling.
            if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) & (event.getAction() == KeyEvent.ACTION_UP))
            {
               Log.e(TAG, " etEmail Pressed ENTER");
               etPass.requestFocus();
               return true;
            }
            return false;
         }
      });

      etPass = (EditText) findViewById(R.id.etPassword);
      etPass.setNextFocusDownId(R.id.btNext);
      etPass.setVisibility(View.VISIBLE);
      etPass.setOnKeyListener(new View.OnKeyListener()
      {

         public boolean onKey(final View v, final int keyCode, final KeyEvent event)
         {
            // Releasing Enter in the password field submits, just as the login button does.
            if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) & (event.getAction() == KeyEvent.ACTION_UP))
            {
               Log.e(TAG, " etPass Pressed ENTER");
               hideVirtualKeyboard();
               goToLoginUser();
               return true;
            }
            return false;
         }
      });

      tvRepeatPass = (TextView) findViewById(R.id.tvRePassword);
      tvRepeatPass.setVisibility(View.GONE);
      etRepeatPass = (EditText) findViewById(R.id.etRePassword);
      etRepeatPass.setVisibility(View.GONE);

      tvError = (TextView) findViewById(R.id.tvErrore);
      tvError.setText("");

      btNext = (Button) findViewById(R.id.btNext);
      btNext.setText(getString(R.string.login));
      btNext.setOnClickListener(mButtonListener);

      tvForgot = (TextView) findViewById(R.id.tvForgotPassword);
      tvForgot.setVisibility(View.VISIBLE);
      tvForgotClick = (TextView) findViewById(R.id.tvForgotPasswordClick);
      tvForgotClick.setVisibility(View.VISIBLE);
      tvForgotClick.setOnClickListener(mButtonListener);

      if (savedInstanceState != null)
      {
         // Restores the error text saved by onSaveInstanceState.
         tvError.setText(savedInstanceState.getString(KEY_ERROR_MESSAGE));
      }
   }

   @Override
   protected void onSaveInstanceState(final Bundle outState)
   {
      // Saves the current error text so that it survives recreation, for example on rotation.
      outState.putString(KEY_ERROR_MESSAGE, tvError.getText().toString());
      super.onSaveInstanceState(outState);
   }

   private void hideVirtualKeyboard()
   {
      final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      // Each of the three fields' window tokens is used, so the keyboard is hidden whichever field
      // opened it.
      inputManager.hideSoftInputFromWindow(etPass.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      inputManager.hideSoftInputFromWindow(etEmail.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      inputManager.hideSoftInputFromWindow(etRepeatPass.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
   }

   @Override
   public void onStart()
   {
      super.onStart();
      // Flurry Agent
      FlurryAgent.onStartSession(this, getString(R.string.flurry_app_id));
   }

   @Override
   public void onStop()
   {
      super.onStop();
      // Flurry Agent
      FlurryAgent.onEndSession(this);
   }
}
