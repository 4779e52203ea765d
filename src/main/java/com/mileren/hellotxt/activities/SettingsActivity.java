/*
 * Shows the user's settings screen and keeps each preference in step with the per-user store
 * reached through LocalManager. onCreate loads the preference layout, reads the stored values into
 * the controls, and attaches listeners that write each change back. Every read or write first
 * initialises the shared LocalManager handle with the current user's key. Three entries run
 * actions instead of storing values: a market link to check for updates, an about dialog, and a
 * confirmed logout. The logout asks HTServiceClient to log out, then clears cached data on the
 * application and returns to SignInActivity.
 */
package com.mileren.hellotxt.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.LocalManager;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.service.HTServiceClient;

/**
 * This class is used to show user settings information.
 * 
 * <hr />
 * <p>
 * <strong>Project</strong> HelloTxt
 * </p>
 */
public class SettingsActivity extends PreferenceActivity
{
   /**
    * Log tag used only by printSettings.
    */
   private static final String   TAG            = "SettingsActivity";
   /**
    * Key of the current user, read once in onCreate and passed to LocalManager.init by every
    * preference listener.
    */
   private String                mUserKey;
   /**
    * Runs when Yes is pressed in the logout confirmation. The dialog stays open while the logout
    * runs and is cancelled only when the result or the error arrives.
    */
   private final DialogInterface.OnClickListener mLogoutListener = new DialogInterface.OnClickListener()
                                                {

                                                   public void onClick(final DialogInterface dialog, final int which)
                                                   {
                                                      HTServiceClient.getInstance().logoutAndClean(
                                                               new OnContentResultListener<Boolean>()
                                                               {

                                                                  public void onResult(final Boolean result)
                                                                  {
                                                                     // Dismiss the dialog first, then clear cached
                                                                     // application data and move to the sign-in screen.
                                                                     dialog.cancel();
                                                                     cleanDataBeforeLogout();
                                                                  }

                                                                  public void onError(final int reason, final String message)
                                                                  {
                                                                     // Still logged in: the user is told
                                                                     dialog.cancel();
                                                                     // Only a toast is shown, so the settings screen
                                                                     // stays open and no local data is removed.
                                                                     Toast.makeText(SettingsActivity.this, getString(R.string.mex_error_generic_body),
                                                                              Toast.LENGTH_SHORT).show();
                                                                  }

                                                               });
                                                   }
                                                };

   @Override
   protected void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Must run before the findPreference lookups below, which would otherwise return null and
      // fail on the first listener call.
      addPreferencesFromResource(R.xml.settings);

      final MyApplication myApp = (MyApplication) this.getApplication();
      // Requires a current user on the application, which SignInActivity sets after a successful
      // login; with none set this call throws.
      mUserKey = myApp.getCurrentUser().getUserKey();

      final LocalManager lm = LocalManager.getHandle();
      // One init is enough here to read the stored values that set each control's starting state.
      lm.init(mUserKey, this);

      final CheckBoxPreference shareMyLocationPref =
               (CheckBoxPreference) findPreference(getString(R.string.settings_share_my_location_key));
      shareMyLocationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
      {

         public boolean onPreferenceChange(final Preference preference, final Object newValue)
         {
            final LocalManager lm = LocalManager.getHandle();
            // Re-initialise the shared handle with this user's key before writing, so the write
            // does not depend on how the handle was left by earlier calls.
            lm.init(mUserKey, SettingsActivity.this);
            // A CheckBoxPreference passes its new state as a Boolean.
            lm.setPositionShared((Boolean) newValue);
            // Returning true accepts the change, so the checkbox also updates its own checked
            // state; returning false would reject it.
            return true;
         }
      });
      // setChecked from code does not call the change listener, so this only shows the stored
      // value and writes nothing back.
      shareMyLocationPref.setChecked(lm.isPositionShared());

      final CheckBoxPreference automaticStartupPref =
               (CheckBoxPreference) findPreference(getString(R.string.settings_automatic_startup_key));
      automaticStartupPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
      {

         public boolean onPreferenceChange(final Preference preference, final Object newValue)
         {
            final LocalManager lm = LocalManager.getHandle();
            lm.init(mUserKey, SettingsActivity.this);
            lm.setLaunchableAtStartup((Boolean) newValue);
            return true;
         }
      });
      automaticStartupPref.setChecked(lm.isLaunchableAtStartup());

      final CheckBoxPreference showNotification =
               (CheckBoxPreference) findPreference(getString(R.string.settings_show_notification_key));
      showNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
      {

         public boolean onPreferenceChange(final Preference preference, final Object newValue)
         {
            final LocalManager lm = LocalManager.getHandle();
            lm.init(mUserKey, SettingsActivity.this);
            lm.setShowNotification((Boolean) newValue);
            return true;
         }
      });
      showNotification.setChecked(lm.isShowNotificationEnable());

      final CheckBoxPreference shaking = (CheckBoxPreference) findPreference(getString(R.string.settings_shaking_key));
      shaking.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
      {

         public boolean onPreferenceChange(final Preference preference, final Object newValue)
         {
            final LocalManager lm = LocalManager.getHandle();
            lm.init(mUserKey, SettingsActivity.this);
            lm.setShaking((Boolean) newValue);
            return true;
         }
      });
      shaking.setChecked(lm.isShakingEnable());

      final ListPreference feedsPref = (ListPreference) findPreference(getString(R.string.settings_feeds_key));
      feedsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
      {

         public boolean onPreferenceChange(final Preference preference, final Object newValue)
         {
            final LocalManager lm = LocalManager.getHandle();
            lm.init(mUserKey, SettingsActivity.this);
            // A ListPreference passes the chosen entry value as a String, which is stored
            // unchanged.
            lm.setNumberOfFeeds((String) newValue);
            return true;
         }
      });
      feedsPref.setDefaultValue(lm.getNumberOfFeeds());

      final Preference checkUpdatePref = findPreference(getString(R.string.settings_check_update_key));
      checkUpdatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
      {
         public boolean onPreferenceClick(final Preference preference)
         {
            checkUpdate();
            return true;
         }
      });

      final Preference logoutPref = findPreference(getString(R.string.settings_logout_key));
      logoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
      {
         public boolean onPreferenceClick(final Preference preference)
         {
            // This only opens the confirmation dialog; the logout itself starts in
            // mLogoutListener.
            logoutCurrentUser();
            return true;
         }
      });

      final Preference aboutPref = findPreference(getString(R.string.settings_about_key));
      aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
      {
         public boolean onPreferenceClick(final Preference preference)
         {
            about();
            return true;
         }
      });

      // Dumps the stored settings to the verbose log.
      printSettings();
   }

   /**
    * Ask for confirmation, then log out and delete user data.
    */
   public void logoutCurrentUser()
   {
      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // Not cancelable, so Back cannot dismiss it and the user has to choose Yes or No. Only Yes
      // starts the logout.
      builder.setMessage(getString(R.string.mex_logout_body)).setTitle(getString(R.string.mex_logout_title))
               .setCancelable(false).setPositiveButton(getString(R.string.yes), mLogoutListener).setNegativeButton(
                        getString(R.string.no), new DialogInterface.OnClickListener()
                        {
                           public void onClick(final DialogInterface dialog, final int id)
                           {
                              dialog.cancel();
                           }
                        }).show();

   }

   /**
    * Show dialog with HelloTxt description.
    */
   public void about()
   {
      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(getString(R.string.about_title));

      // The four about strings are joined with newlines into one message, and only Close dismisses
      // the dialog.
      builder.setMessage(
               getString(R.string.tst_about1) + "\n" + getString(R.string.tst_about2) + "\n" +
                        getString(R.string.tst_about3) + "\n" + getString(R.string.tst_about4)).setCancelable(false)
               .setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener()
               {
                  public void onClick(final DialogInterface dialog, final int id)
                  {
                     dialog.cancel();
                  }
               }).show();
   }

   /** Open the market page to check for updates. */
   public void checkUpdate()
   {
      final Intent i = new Intent(Intent.ACTION_VIEW);
      // The update address comes from a string resource and is opened by whatever app handles
      // ACTION_VIEW for it.
      i.setData(Uri.parse(getString(R.string.market_hellotxt)));
      // Settings closes once the market link has been handed off. With nothing to handle the URI
      // the user is told and settings stays open.
      try
      {
         startActivity(i);
         finish();
      } catch (final ActivityNotFoundException e)
      {
         Toast.makeText(this, getString(R.string.mex_error_generic_body), Toast.LENGTH_SHORT).show();
      }
   }

   private void cleanDataBeforeLogout()
   {
      final MyApplication myApp = (MyApplication) this.getApplication();
      // clean old messages and networks list
      myApp.removeHomeActivity();
      // Clears the networks list and cached bitmaps held on the application, so none of this
      // user's data stays in memory for the next login.
      myApp.setNetworksList(null);
      myApp.cleanDoodleBitmap();
      myApp.cleanPictureBitmap();

      // go to SignIn activity
      finish();
      final Intent myIntent = new Intent(this, SignInActivity.class);
      // FLAG_ACTIVITY_CLEAR_TOP: if a SignInActivity is already in the task, the activities above
      // it are removed and that instance is brought to the front.
      myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(myIntent);
   }

   private void printSettings()
   {
      final MyApplication myApp = (MyApplication) this.getApplication();
      final LocalManager lm = LocalManager.getHandle();
      // Re-initialises the handle from the application's current user, so the logged values belong
      // to that user.
      lm.init(myApp.getCurrentUser().getUserKey(), this);

      Log.v(TAG, "User: " + myApp.getCurrentUser().getNick());
      Log.v(TAG, "File: " + lm.getFileName());
      Log.v(TAG, "\tLaunchable at startup: " + lm.isLaunchableAtStartup());
      Log.v(TAG, "\tPosition shared: " + lm.isPositionShared());
      Log.v(TAG, "\tNumber of feeds: " + lm.getNumberOfFeeds());
   }
}
