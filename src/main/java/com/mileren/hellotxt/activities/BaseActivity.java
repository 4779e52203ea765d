/*
 * Gives screen activities a shared base that builds and removes their dialogs and turns menu picks
 * into doodle sources, network editing and network removal. Callers store the text and the
 * positive-button listener in mErrorMessage and mPositiveDialogListener, then call showDialog.
 * Activity then runs onCreateDialog, which reads those fields plus getDialogTitle and
 * getDialogBody and caches the result under that id until removeDialog. Context menus keep their
 * action list and listener in the MyApplication object, set before showDialog. Picks arrive at
 * mChooseNetworkAction or mChooseDoodleListener, which start camera, gallery, map or blank
 * doodles, the edit screen, or a delete confirmation that ends in callApiNetworkDelete.
 */
package com.mileren.hellotxt.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.mileren.hellotxt.ContextMenuDialog;
import com.mileren.hellotxt.ContextMenuDialog.OnCtxMenuActionTakenListener;
import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTApplicationNetwork;
import com.mileren.hellotxt.content.HTNetworkHelper;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.RemoteApiManager;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Subclasses inherit the dialog ids and action codes below and reach the dialogs through the show
 * and hide helpers. The same id both selects the case in onCreateDialog and keys the Activity's
 * dialog cache.
 */
public class BaseActivity extends Activity {

    protected static final String TAG = "BaseActivity";

    // error message string
    protected static final String KEY_ERROR_MESSAGE = "ERROR_MESSAGE";

    // dialog codes
    protected static final int DIALOG_IMAGE_MENU = 100;
    /**
     * Ids 100 to 119 are handed to showDialog and removeDialog, and each has its own case in
     * onCreateDialog. Any other id reaching onCreateDialog gets null back.
     */
    protected static final int DIALOG_FEED_MENU = 101;
    protected static final int DIALOG_TWITTER_ACTION_MENU = 102;
    protected static final int DIALOG_YES_NO = 103;
    protected static final int DIALOG_LOADING = 104;
    protected static final int DIALOG_ERROR = 105;
    protected static final int DIALOG_ABOUT = 106;
    protected static final int DIALOG_EXIT_APP = 107;
    protected static final int DIALOG_LOGOUT_USER = 108;
    protected static final int DIALOG_AUTOREGMAIL = 109;
    protected static final int DIALOG_INFO = 110;
    protected static final int DIALOG_DOODLE_MENU = 111;
    protected static final int DIALOG_NO_CONNECTION_AT_STARTUP = 112;
    protected static final int DIALOG_CONFIRM_OPERATION = 113;
    protected static final int DIALOG_ERROR_AT_LOGIN = 114;
    protected static final int DIALOG_NETWORK_ACTIONS = 115;
    protected static final int DIALOG_NETWORK_DELETE = 116;
    protected static final int DIALOG_CONFIRM_DOODLE_EXIT_OPERATION = 117;
    protected static final int DIALOG_CONFIRM_FUNNY_OPERATION = 118;
    protected static final int DIALOG_CONFIRM_DOODLE_CLEAR_OPERATION = 119;

    // ctx menu voices code
    protected final static int CTX_POST_MENU_ACTION_SELECT_SOURCE = 200;
    /**
     * Matched in the DIALOG_IMAGE_MENU loop. An action-array value with no case there, such as
     * CTX_POST_MENU_ACTION_SELECT_SOURCE, adds no menu entry.
     */
    protected final static int CTX_POST_MENU_ACTION_USE_CAMERA = 201;
    protected final static int CTX_POST_MENU_ACTION_SELECT_PHOTO_FROM_GALLERY = 202;

    // ctx menu voices code
    protected final static int CTX_POST_MENU_ACTION_CAMERA_DOODLE = 500;
    /**
     * openDoodle passes all four codes in this order, so the doodle menu lists camera, gallery,
     * map, then blank. mChooseDoodleListener switches on the same values.
     */
    protected final static int CTX_POST_MENU_ACTION_GALLERY_DOODLE = 501;
    protected final static int CTX_POST_MENU_ACTION_MAP_DOODLE = 502;
    protected final static int CTX_POST_MENU_ACTION_BLANK_DOODLE = 503;

    // feed filter code
    protected final static int CTX_FEED_FILTER_LATEST = 300;
    /**
     * Used as keys of the map from getFeedsFilterCtxMenuActions. The DIALOG_FEED_MENU builder
     * labels key 300 with the fixed "Latest" text and every other key with its network's
     * description.
     */
    protected final static int CTX_FEED_FILTER_FACEBOOK = 301;
    protected final static int CTX_FEED_FILTER_TWITTER = 302;
    protected final static int CTX_FEED_FILTER_LINKEDIN = 303;

    // feed filter description
    protected final static String CTX_FEED_FILTER_LATEST_STRING = "Latest";

    // twitter action code
    protected final static int CTX_TWITTER_ACTION_RETWEET = 400;
    /**
     * Only these two codes produce entries in the DIALOG_TWITTER_ACTION_MENU loop; other codes in
     * the action array are skipped.
     */
    protected final static int CTX_TWITTER_ACTION_REPLY = 401;

    // network action code
    protected final static int CTX_NETWORK_ACTION_DELETE_NETWORK = 600;
    /**
     * openNetworkActions always offers delete and adds edit only for networks whose OAuth type is
     * OAUTH_NET_CASE_NO.
     */
    protected final static int CTX_NETWORK_ACTION_EDIT_NETWORK = 601;

    /**
     * Holds the dialog built by the latest onCreateDialog call. It is reset to null at the start
     * of each call, so an id with no case returns null rather than an earlier dialog.
     */
    protected Dialog lastDialog = null;

    /**
     * Message text read by the error, login-error, no-connection and info dialogs. The show
     * helpers write it before showDialog because onCreateDialog copies it only while building the
     * dialog.
     */
    protected String mErrorMessage = "";
    protected String mErrorTitle = "";
    /**
     * Positive-button listener for the info, logout and auto-registration dialogs and all four
     * confirm dialogs. It starts as null, and a null listener on an AlertDialog button just
     * dismisses the dialog.
     */
    protected OnClickListener mPositiveDialogListener = null;
    /**
     * Default "No" action for the logout and auto-registration dialogs. Cancel closes the dialog
     * but leaves it cached, so a later showDialog with the same id reuses that instance and its
     * listeners.
     */
    protected OnClickListener mNegativeDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
        }
    };

    /**
     * Content Uri of the MediaStore row made by openCameraForDoodle, passed to the camera as its
     * output target. It stays set after that call returns, and it is also the row the
     * ActivityNotFoundException path deletes.
     */
    protected Uri mUriCameraProvider;

    /**
     * Stores the listener and action list on the application before showDialog, because the menu
     * cases in onCreateDialog read them back from there. The menu is built only on the first show
     * for menuId, unless it was removed in between.
     */
    protected void showCtxMenuDialog(int menuId, int[] actions,
            OnCtxMenuActionTakenListener listener) {

        MyApplication myApp = (MyApplication)getApplication();
        myApp.setCtxMenuActionTakenListener(listener);
        myApp.setCtxMenuActions(actions);
        showDialog(menuId);
    }

    /**
     * removeDialog drops the cached dialog, so the next showDialog for that id calls
     * onCreateDialog again and picks up fresh text, actions and listeners.
     */
    protected void hideContextMenuDialog(int menuId) {

        removeDialog(menuId);
    }

    protected void hideAutoRegDialog() {

        removeDialog(DIALOG_AUTOREGMAIL);
    }

    protected void showAboutDialog() {

        showDialog(DIALOG_ABOUT);
    }

    protected void hideAboutDialog() {

        removeDialog(DIALOG_ABOUT);
    }

    /**
     * The message must be stored before showDialog, because the text is copied into the dialog
     * only when onCreateDialog builds it. The dialog's OK button removes it, so the next error is
     * rebuilt with its own message.
     */
    protected void showErrorDialog(String message) {

        mErrorMessage = message;
        showDialog(DIALOG_ERROR);
    }

    protected void hideErrorDialog() {

        removeDialog(DIALOG_ERROR);
    }

    /**
     * Same order as showErrorDialog. This dialog's OK button opens SignInActivity and finishes
     * this activity.
     */
    protected void showErrorAtLoginDialog(String message) {

        mErrorMessage = message;
        showDialog(DIALOG_ERROR_AT_LOGIN);
    }

    protected void hideErrorAtLoginDialog() {

        removeDialog(DIALOG_ERROR_AT_LOGIN);
    }

    /**
     * The message is shown under the generic error title, and OK finishes the activity.
     */
    protected void showNoConnectionAtStartupDialog(String message) {

        mErrorMessage = message;
        showDialog(DIALOG_NO_CONNECTION_AT_STARTUP);
    }

    protected void hideNoConnectionAtStartupDialog() {

        removeDialog(DIALOG_NO_CONNECTION_AT_STARTUP);
    }

    /**
     * The body text is built in getDialogBody from the application's current network, followed by
     * the delete-confirmation string.
     */
    protected void showNetworkDeleteDialog(String netName) {

        showDialog(DIALOG_NETWORK_DELETE);
    }

    protected void hideNetworkDeleteDialog() {

        removeDialog(DIALOG_NETWORK_DELETE);
    }

    /**
     * onCreateDialog creates this dialog with ProgressDialog.show and an empty title. In this file
     * callApiNetworkDelete shows it, and both its result path and handleGenericError remove it.
     */
    protected void showLoadingDialog() {

        showDialog(DIALOG_LOADING);
    }

    /**
     * An IllegalStateException from removeDialog is logged and swallowed, so error and result
     * paths can call this without failing.
     */
    protected void hideLoadingDialog() {

        try {
            removeDialog(DIALOG_LOADING);
        } catch (IllegalStateException e) {
            Log.e(TAG, "Dialog not opened before!");
        }

    }

    /**
     * Starts from the generic error title and overrides it per id. Ids without a case, such as
     * DIALOG_ERROR or DIALOG_YES_NO, keep the generic title, and DIALOG_LOADING gets an empty one.
     */
    private String getDialogTitle(int dialogId) {

        String errorTitle = getString(R.string.mex_error_generic_title);

        switch (dialogId) {
        case DIALOG_LOADING:
            errorTitle = "";
            break;
        case DIALOG_CONFIRM_OPERATION:
            errorTitle = getString(R.string.mex_confirm_title);
            break;
        case DIALOG_EXIT_APP:
            errorTitle = getString(R.string.mex_exit_title);
            break;
        case DIALOG_AUTOREGMAIL:
            errorTitle = getString(R.string.mex_AutoRegMailTitle);
            break;
        case DIALOG_ABOUT:
            errorTitle = getString(R.string.about_title);
            break;
        case DIALOG_LOGOUT_USER:
            errorTitle = getString(R.string.mex_logout_title);
            break;
        case DIALOG_NETWORK_DELETE:
            errorTitle = getString(R.string.mex_network_delete_title);
            break;
        case DIALOG_CONFIRM_DOODLE_EXIT_OPERATION:
            errorTitle = getString(R.string.mex_confirm_exit_doodle_title);
            break;
        case DIALOG_CONFIRM_FUNNY_OPERATION:
            errorTitle = getString(R.string.mex_confirm_funny_title);
            break;
        case DIALOG_CONFIRM_DOODLE_CLEAR_OPERATION:
            errorTitle = getString(R.string.mex_confirm_clear_doodle_title);
            break;
        case DIALOG_INFO:
            errorTitle = getString(R.string.mex_InfoTitle);
            break;
        default:
            break;
        }

        return errorTitle;
    }

    /**
     * Starts from the generic error body and overrides it per id. DIALOG_INFO and unlisted ids
     * keep the generic body, though the error and info cases in onCreateDialog display
     * mErrorMessage instead.
     */
    private String getDialogBody(int dialogId) {

        String errorBody = getString(R.string.mex_error_generic_body);
        MyApplication myApp = (MyApplication)getApplication();

        switch (dialogId) {
        case DIALOG_LOADING:
            errorBody = getString(R.string.mex_loading_please_wait);
            break;
        case DIALOG_CONFIRM_OPERATION:
            errorBody = getString(R.string.mex_confirm_msg);
            break;
        case DIALOG_EXIT_APP:
            errorBody = getString(R.string.mex_exit_body);
            break;
        case DIALOG_AUTOREGMAIL:
            errorBody = getString(R.string.mex_AutoRegMail);
            break;
        case DIALOG_LOGOUT_USER:
            errorBody = getString(R.string.mex_logout_body);
            break;
        case DIALOG_NETWORK_DELETE:
            // Reads the current network from the application, so one must be set before
            // DIALOG_NETWORK_DELETE is built. For example, a description "Work mail" yields "Work
            // mail " followed by the delete string.
            errorBody = myApp.getCurrNetwork().getDescription() + " "
                    + getString(R.string.mex_network_delete_body);
            break;
        case DIALOG_ABOUT:
            // Joins four resource strings with newlines, one per line of the about text.
            errorBody = getString(R.string.tst_about1) + "\n" + getString(R.string.tst_about2)
                    + "\n" + getString(R.string.tst_about3) + "\n"
                    + getString(R.string.tst_about4);
            break;
        case DIALOG_CONFIRM_DOODLE_EXIT_OPERATION:
            errorBody = getString(R.string.mex_confirm_exit_doodle_msg);
            break;
        case DIALOG_CONFIRM_FUNNY_OPERATION:
            errorBody = getString(R.string.mex_confirm_funny_msg);
            break;
        case DIALOG_CONFIRM_DOODLE_CLEAR_OPERATION:
            errorBody = getString(R.string.mex_confirm_clear_doodle_msg);
            break;
        case DIALOG_INFO:
            break;
        default:
            break;
        }

        return errorBody;
    }

    /**
     * Activity calls this only when an id has no cached dialog. Title and body are computed for
     * every id first, even when the chosen case ignores them.
     */
    protected Dialog onCreateDialog(int id) {

        if (lastDialog != null) {
            Log.e(TAG, "lastDialog is NOT null");
        } else {
            Log.e(TAG, "lastDialog is null");
        }

        // Clears the previous result so an id matching no case below returns null.
        lastDialog = null;

        String mexTitle = getDialogTitle(id);
        String mexBody = getDialogBody(id);

        switch (id) {
        case DIALOG_YES_NO:
            Log.v(TAG, "DIALOG_YES_NO");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(mexBody).setTitle(mexTitle)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // "Yes" finishes the activity, while "No" only cancels the
                                    // dialog.
                                    finish();
                                }
                            })
                    .setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            lastDialog = alert;
            break;
        case DIALOG_FEED_MENU:
            Log.v(TAG, "DIALOG_FEED_MENU");
            MyApplication myApp = (MyApplication)getApplication();

            // Maps menu ids to networks. Iteration follows the HashMap key order, which is not
            // insertion order, so the entry order can differ from how the map was filled.
            HashMap<Integer, HTApplicationNetwork> netsMap = myApp.getFeedsFilterCtxMenuActions();

            ContextMenuDialog ctxMenuDialog = new ContextMenuDialog(this,
                    getString(R.string.select_filter));
            ctxMenuDialog.setOnActionTakenListener(myApp.getCtxMenuDialogActionTakenListener());

            for (Iterator<Integer> iterator = netsMap.keySet().iterator(); iterator.hasNext();) {
                int netId = iterator.next();
                // Label for key CTX_FEED_FILTER_LATEST; every other key looks up its network
                // description by the same key.
                String message = CTX_FEED_FILTER_LATEST_STRING;

                if (netId != CTX_FEED_FILTER_LATEST) {
                    message = netsMap.get(netId).getDescription();
                }

                ctxMenuDialog.addMenuVoice(message, netId);
            }

            lastDialog = ctxMenuDialog;
            break;
        case DIALOG_TWITTER_ACTION_MENU:
            Log.v(TAG, "DIALOG_TWITTER_ACTION_MENU");
            myApp = (MyApplication)getApplication();
            // Action list stored on the application by showCtxMenuDialog. Entries are added in
            // array order and codes without a case are skipped.
            int[] ctxMenuActions = myApp.getCtxMenuActions();

            ctxMenuDialog = new ContextMenuDialog(this, "");
            ctxMenuDialog.setOnActionTakenListener(myApp.getCtxMenuDialogActionTakenListener());

            for (int i = 0; i < ctxMenuActions.length; i++) {
                switch (ctxMenuActions[i]) {
                case CTX_TWITTER_ACTION_RETWEET:
                    ctxMenuDialog.addMenuVoice(myApp.getResources().getText(R.string.twitter_retweet)
                            .toString(), CTX_TWITTER_ACTION_RETWEET);
                    break;
                case CTX_TWITTER_ACTION_REPLY:
                    ctxMenuDialog.addMenuVoice(myApp.getResources().getText(R.string.twitter_reply)
                            .toString(), CTX_TWITTER_ACTION_REPLY);
                    break;
                default:
                    break;
                }
            }

            lastDialog = ctxMenuDialog;
            break;
        case DIALOG_NETWORK_ACTIONS:
            Log.v(TAG, "DIALOG_NETWORK_ACTIONS");
            myApp = (MyApplication)getApplication();
            ctxMenuActions = myApp.getCtxMenuActions();

            ctxMenuDialog = new ContextMenuDialog(this, "");
            ctxMenuDialog.setOnActionTakenListener(myApp.getCtxMenuDialogActionTakenListener());

            for (int i = 0; i < ctxMenuActions.length; i++) {
                switch (ctxMenuActions[i]) {
                case CTX_NETWORK_ACTION_DELETE_NETWORK:
                    ctxMenuDialog.addMenuVoice(
                            myApp.getResources().getText(R.string.network_delete).toString(),
                            CTX_NETWORK_ACTION_DELETE_NETWORK);
                    break;
                case CTX_NETWORK_ACTION_EDIT_NETWORK:
                    ctxMenuDialog.addMenuVoice(
                            myApp.getResources().getText(R.string.network_edit).toString(),
                            CTX_NETWORK_ACTION_EDIT_NETWORK);
                    break;
                default:
                    break;
                }
            }

            lastDialog = ctxMenuDialog;
            break;
        case DIALOG_IMAGE_MENU:
            Log.v(TAG, "DIALOG_IMAGE_MENU");
            myApp = (MyApplication)getApplication();
            // Same pattern with the image codes: {201, 202} gives a camera entry then a gallery
            // entry, while {202} gives only the gallery one.
            ctxMenuActions = myApp.getCtxMenuActions();

            ctxMenuDialog = new ContextMenuDialog(this, getString(R.string.select_source));
            ctxMenuDialog.setOnActionTakenListener(myApp.getCtxMenuDialogActionTakenListener());

            for (int i = 0; i < ctxMenuActions.length; i++) {
                switch (ctxMenuActions[i]) {
                case CTX_POST_MENU_ACTION_USE_CAMERA:
                    ctxMenuDialog.addMenuVoice(myApp.getResources()
                            .getText(R.string.picture_use_camera).toString(),
                            CTX_POST_MENU_ACTION_USE_CAMERA);
                    break;
                case CTX_POST_MENU_ACTION_SELECT_PHOTO_FROM_GALLERY:
                    ctxMenuDialog
                            .addMenuVoice(myApp.getResources()
                                    .getText(R.string.picture_select_photo_from_gallery).toString(),
                                    CTX_POST_MENU_ACTION_SELECT_PHOTO_FROM_GALLERY);
                    break;
                default:
                    break;
                }
            }

            lastDialog = ctxMenuDialog;
            break;
        case DIALOG_DOODLE_MENU:
            Log.v(TAG, "DIALOG_DOODLE_MENU");
            myApp = (MyApplication)getApplication();
            ctxMenuActions = myApp.getCtxMenuActions();

            ctxMenuDialog = new ContextMenuDialog(this, getString(R.string.select_source));
            ctxMenuDialog.setOnActionTakenListener(myApp.getCtxMenuDialogActionTakenListener());

            for (int i = 0; i < ctxMenuActions.length; i++) {
                switch (ctxMenuActions[i]) {
                case CTX_POST_MENU_ACTION_CAMERA_DOODLE:
                    ctxMenuDialog.addMenuVoice(myApp.getResources().getText(R.string.doodle_camera)
                            .toString(), CTX_POST_MENU_ACTION_CAMERA_DOODLE);
                    break;
                case CTX_POST_MENU_ACTION_GALLERY_DOODLE:
                    ctxMenuDialog.addMenuVoice(myApp.getResources().getText(R.string.doodle_gallery)
                            .toString(), CTX_POST_MENU_ACTION_GALLERY_DOODLE);
                    break;
                case CTX_POST_MENU_ACTION_MAP_DOODLE:
                    ctxMenuDialog.addMenuVoice(myApp.getResources().getText(R.string.doodle_map)
                            .toString(), CTX_POST_MENU_ACTION_MAP_DOODLE);
                    break;
                case CTX_POST_MENU_ACTION_BLANK_DOODLE:
                    ctxMenuDialog.addMenuVoice(myApp.getResources().getText(R.string.doodle_blank)
                            .toString(), CTX_POST_MENU_ACTION_BLANK_DOODLE);
                    break;
                default:
                    break;
                }
            }

            lastDialog = ctxMenuDialog;
            break;
        case DIALOG_ERROR:
            Log.v(TAG, "DIALOG_ERROR");
            builder = new AlertDialog.Builder(this);
            builder.setMessage(mErrorMessage).setTitle(mexTitle)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.mex_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Cancel alone would keep the cached dialog with its old
                                    // message. Removing it makes the next showErrorDialog build
                                    // with the new text.
                                    hideErrorDialog();
                                }
                            });
            alert = builder.create();
            lastDialog = alert;
            break;
        case DIALOG_INFO:
            Log.v(TAG, "DIALOG_INFO");
            builder = new AlertDialog.Builder(this);
            // Reads mErrorMessage and mPositiveDialogListener as stored by showInfoDialog. There
            // is no negative button and setCancelable(false) blocks back, so the positive button
            // is the only way out.
            builder.setMessage(mErrorMessage).setTitle(mexTitle)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), mPositiveDialogListener);
            alert = builder.create();
            lastDialog = alert;
            break;
        case DIALOG_ERROR_AT_LOGIN:
            Log.v(TAG, "DIALOG_ERROR_AT_LOGIN");
            builder = new AlertDialog.Builder(this);
            builder.setMessage(mErrorMessage).setTitle(mexTitle)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.mex_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Starts sign-in from the application context, then finishes
                                    // so the user lands on the sign-in screen without this
                                    // activity behind it.
                                    Intent myIntent = new Intent(getApplicationContext(),
                                            SignInActivity.class);
                                    startActivity(myIntent);
                                    finish();
                                }
                            });
            alert = builder.create();
            lastDialog = alert;
            break;
        case DIALOG_NO_CONNECTION_AT_STARTUP:
            Log.v(TAG, "DIALOG_NO_CONNECTION_AT_STARTUP");
            builder = new AlertDialog.Builder(this);
            builder.setMessage(mErrorMessage).setTitle(mexTitle)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.mex_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
            alert = builder.create();
            lastDialog = alert;
            break;
        case DIALOG_ABOUT:
            Log.v(TAG, "DIALOG_ABOUT");
            builder = new AlertDialog.Builder(this);
            builder.setTitle(mexTitle);
            builder.setMessage(mexBody)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.close),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            alert = builder.create();
            lastDialog = alert;
            break;
        case DIALOG_LOADING:
            Log.v(TAG, "DIALOG_LOADING");
            // ProgressDialog.show both builds and displays the dialog; the true flag makes the
            // progress indeterminate.
            ProgressDialog dialog = ProgressDialog.show(this, mexTitle, mexBody, true);
            lastDialog = dialog;
            break;
        case DIALOG_EXIT_APP:
            Log.v(TAG, "DIALOG_EXIT_APP");
            builder = new AlertDialog.Builder(this);
            builder.setMessage(mexBody).setTitle(mexTitle)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            })
                    .setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            alert = builder.create();
            lastDialog = alert;
            break;
        case DIALOG_LOGOUT_USER:
            builder = new AlertDialog.Builder(this);
            // Both buttons come from fields: the positive one from whichever helper last set
            // mPositiveDialogListener, the negative one only cancelling.
            builder.setTitle(mexTitle).setMessage(mexBody)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), mPositiveDialogListener)
                    .setNegativeButton(getString(R.string.no), mNegativeDialogListener);
            alert = builder.create();
            lastDialog = alert;
            break;
        case DIALOG_AUTOREGMAIL:
            Log.v(TAG, "DIALOG_AUTOREGMAIL");
            builder = new AlertDialog.Builder(this);
            builder.setTitle(mexTitle);
            builder.setMessage(mexBody)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), mPositiveDialogListener)
                    .setNegativeButton(getString(R.string.no), mNegativeDialogListener);
            alert = builder.create();
            lastDialog = alert;
            break;
        case DIALOG_CONFIRM_OPERATION:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(mexTitle);
            builder.setMessage(mexBody)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), mPositiveDialogListener)
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // "No" removes the dialog instead of just cancelling it, so the next
                            // showConfirmDialog rebuilds it with the then-current positive
                            // listener.
                            hideConfirmDialog();
                        }
                    });
            alert = builder.create();
            lastDialog = alert;
            break;
        case DIALOG_CONFIRM_DOODLE_EXIT_OPERATION:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(mexTitle);
            builder.setMessage(mexBody)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), mPositiveDialogListener)
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Same removal as the plain confirm dialog, so a later
                            // showConfirmDoodleExitDialog gets its new Yes listener.
                            hideConfirmDoodleExitDialog();
                        }
                    });
            alert = builder.create();
            lastDialog = alert;
            break;
        case DIALOG_CONFIRM_FUNNY_OPERATION:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(mexTitle);
            builder.setMessage(mexBody)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), mPositiveDialogListener)
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            hideConfirmFunnyDialog();
                        }
                    });
            alert = builder.create();
            lastDialog = alert;
            break;
        case DIALOG_CONFIRM_DOODLE_CLEAR_OPERATION:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(mexTitle);
            builder.setMessage(mexBody)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), mPositiveDialogListener)
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            hideConfirmDoodleClearDialog();
                        }
                    });
            alert = builder.create();
            lastDialog = alert;
            break;

        case DIALOG_NETWORK_DELETE:
            Log.v(TAG, "DIALOG_NETWORK_DELETE");
            builder = new AlertDialog.Builder(this);
            builder.setMessage(mexBody).setTitle(mexTitle)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Pressing an AlertDialog button already dismisses the dialog;
                                    // removing it lets the next one name its own network.
                                    // callApiNetworkDelete then shows the loading dialog while the
                                    // request runs.
                                    hideNetworkDeleteDialog();
                                    callApiNetworkDelete();
                                }
                            })
                    .setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    hideNetworkDeleteDialog();
                                }
                            });
            alert = builder.create();
            lastDialog = alert;
            break;
        }

        // Null when the id matched no case above.
        return lastDialog;
    }

    /**
     * Hides the soft keyboard tied to the field's window token. The field must be non-null, since
     * its token is read directly.
     */
    protected void hideVirtualKeyboard(EditText field) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
    }

    /**
     * Only removes the loading dialog; no message is shown.
     */
    protected void handleAutologinError() {

        hideLoadingDialog();
    }

    /**
     * Removes the loading dialog first, then shows an error dialog. A null or empty mexError shows
     * the generic error body, while "Timeout" is shown as given.
     */
    protected void handleGenericError(int reason, String mexError) {

        hideLoadingDialog();

        // equalsIgnoreCase("") is true only for a string of length zero, so whitespace-only text
        // is still shown as it is.
        if (mexError != null && !mexError.equalsIgnoreCase("")) {
            showErrorDialog(mexError);
        } else {
            showErrorDialog(getString(R.string.mex_error_generic_body));
        }
    }

    /**
     * Works for any id whose onCreateDialog case reads mPositiveDialogListener. The listener
     * reaches the dialog only if it is not cached yet, so pair each show with hideCustomDialog.
     */
    protected void showCustomDialog(int dialogId, OnClickListener listener) {

        mPositiveDialogListener = listener;

        showDialog(dialogId);
    }

    protected void hideCustomDialog(int dialogId) {

        removeDialog(dialogId);
    }

    /**
     * Sets message and listener together for the caller's dialog id; DIALOG_INFO is the case that
     * reads both.
     */
    protected void showInfoDialog(String message, int dialogId, OnClickListener listener) {

        mErrorMessage = message;
        mPositiveDialogListener = listener;

        showDialog(dialogId);
    }

    /**
     * Stores the Yes action before showDialog. The No button removes this dialog, so a later call
     * rebuilds it with its new listener.
     */
    protected void showConfirmDoodleExitDialog(DialogInterface.OnClickListener listenerOk) {
        mPositiveDialogListener = listenerOk;
        showDialog(DIALOG_CONFIRM_DOODLE_EXIT_OPERATION);
    }

    protected void hideConfirmDoodleExitDialog() {
        removeDialog(DIALOG_CONFIRM_DOODLE_EXIT_OPERATION);
    }

    /**
     * Same order as the doodle exit confirm: store the listener, then show.
     */
    protected void showConfirmDoodleClearDialog(DialogInterface.OnClickListener listenerOk) {
        mPositiveDialogListener = listenerOk;
        showDialog(DIALOG_CONFIRM_DOODLE_CLEAR_OPERATION);
    }

    protected void hideConfirmDoodleClearDialog() {
        removeDialog(DIALOG_CONFIRM_DOODLE_CLEAR_OPERATION);
    }

    /**
     * Same order as the other confirm helpers; No removes the dialog through
     * hideConfirmFunnyDialog.
     */
    protected void showConfirmFunnyDialog(DialogInterface.OnClickListener listenerOk) {
        mPositiveDialogListener = listenerOk;
        showDialog(DIALOG_CONFIRM_FUNNY_OPERATION);
    }

    protected void hideConfirmFunnyDialog() {
        removeDialog(DIALOG_CONFIRM_FUNNY_OPERATION);
    }

    /**
     * Generic confirmation; the listener is captured only when the dialog is built, which the No
     * button's removal allows on the next call.
     */
    protected void showConfirmDialog(OnClickListener listenerOk) {

        mPositiveDialogListener = listenerOk;

        showDialog(DIALOG_CONFIRM_OPERATION);
    }

    protected void hideConfirmDialog() {

        removeDialog(DIALOG_CONFIRM_OPERATION);
    }

    /**
     * Like hideContextMenuDialog, but it logs and swallows IllegalStateException, so the open
     * helpers can call it unconditionally.
     */
    protected void hideCtxMenu(int id) {

        try {
            removeDialog(id);
        } catch (IllegalStateException e) {
            Log.e(TAG, "Dialog not opened before!");
        }
    }

    /**
     * Requires a current network on the application. The action array is chosen from that
     * network's OAuth type and stored before showing.
     */
    protected void openNetworkActions() {
        MyApplication myApp = (MyApplication)getApplication();
        int[] ctxMenuActions;
        HTApplicationNetwork net = myApp.getCurrNetwork();
        // only networks without OAuth can be edited
        if (net.getOAuthType() == HTNetworkHelper.OAUTH_NET_CASE_NO) {
            ctxMenuActions = new int[] {
                    CTX_NETWORK_ACTION_DELETE_NETWORK, CTX_NETWORK_ACTION_EDIT_NETWORK
            };
        } else {
            ctxMenuActions = new int[] {
                CTX_NETWORK_ACTION_DELETE_NETWORK
            };
        }
        myApp.setCtxMenuActions(ctxMenuActions);
        // Drops any cached menu first, since a cached one would keep the entries built for an
        // earlier network.
        hideCtxMenu(DIALOG_NETWORK_ACTIONS);
        showCtxMenuDialog(DIALOG_NETWORK_ACTIONS, ctxMenuActions, mChooseNetworkAction);
    }

    protected void openDoodle() {
        int[] ctxMenuActions = {
                CTX_POST_MENU_ACTION_CAMERA_DOODLE, CTX_POST_MENU_ACTION_GALLERY_DOODLE,
                CTX_POST_MENU_ACTION_MAP_DOODLE, CTX_POST_MENU_ACTION_BLANK_DOODLE
        };

        MyApplication myApp = (MyApplication)getApplication();
        myApp.setCtxMenuActions(ctxMenuActions);
        // Removing first makes onCreateDialog rebuild the menu from the array just stored.
        hideCtxMenu(DIALOG_DOODLE_MENU);
        showCtxMenuDialog(DIALOG_DOODLE_MENU, ctxMenuActions, mChooseDoodleListener);
    }

    /**
     * Makes a MediaStore image row on external storage and has the camera write its picture there,
     * returning under REQUEST_FOR_CAMERA_FOR_DOODLE.
     */
    protected void openCameraForDoodle() {
        ContentValues values = new ContentValues();
        values.put(Media.TITLE, "title");
        values.put(Media.BUCKET_ID, "test");
        values.put(Media.DESCRIPTION, "Hello txt image Doodle");

        try {

            // insert returns the new row's Uri. An UnsupportedOperationException here skips the
            // camera launch and is answered with the mex_sd_card_needed toast.
            mUriCameraProvider = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);

            Log.e(TAG, "mUriCameraProvider: " + mUriCameraProvider);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera save the full-size image to this Uri rather than
            // returning a small bitmap in the result Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriCameraProvider);

            startActivityForResult(intent, MyApplication.REQUEST_FOR_CAMERA_FOR_DOODLE);

        } catch (UnsupportedOperationException e) {
            Toast.makeText(this, getString(R.string.mex_sd_card_needed), Toast.LENGTH_SHORT).show();
        } catch (ActivityNotFoundException e) {
            // When no camera app exists, the entry made for it goes and the user is told.
            Log.e(TAG, "ActivityNotFoundException for Camera");
            getContentResolver().delete(mUriCameraProvider, null, null);
            Toast.makeText(this, getString(R.string.mex_error_generic_body), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks an app handling ACTION_PICK for any image type; the pick returns under
     * REQUEST_FOR_GALLERY_FOR_DOODLE.
     */
    protected void openGalleryForDoodle() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, MyApplication.REQUEST_FOR_GALLERY_FOR_DOODLE);
    }

    /**
     * Starts MyMapActivityForBmp for a result under REQUEST_FOR_MAP_FOR_DOODLE.
     */
    protected void openMapForDoodle() {
        MyApplication myApp = (MyApplication)getApplication();

        Intent myIntent = new Intent(getApplicationContext(), MyMapActivityForBmp.class);
        startActivityForResult(myIntent, MyApplication.REQUEST_FOR_MAP_FOR_DOODLE);
    }

    /**
     * Calls cleanDoodleBitmap before launching the editor, the same call onActivityResult makes
     * after a finished doodle.
     */
    protected void openBlankDoodle() {

        MyApplication myApp = (MyApplication)getApplication();

        myApp.cleanDoodleBitmap();

        launchDoodleActivity();
    }

    /**
     * The editor's outcome returns under REQUEST_DOODLE and is handled in onActivityResult.
     */
    protected void launchDoodleActivity() {
        Intent myIntent = new Intent(getApplicationContext(), DoodleActivity.class);
        startActivityForResult(myIntent, MyApplication.REQUEST_DOODLE);
    }

    protected void notifyOnPictureAdded(boolean status) {
    }

    /**
     * Only REQUEST_DOODLE is acted on here. Other request codes, including the camera, gallery and
     * map ones started above, pass through without action in this class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == MyApplication.REQUEST_DOODLE) {

            Log.e(TAG, "return REQUEST_DOODLE");

            if (resultCode == RESULT_OK) {

                Log.e(TAG, "RESULT_OK");

                MyApplication application = (MyApplication)getApplication();

                // The doodle bitmap is read and stored as the picture before cleanDoodleBitmap is
                // called. A result code other than RESULT_OK leaves both untouched.
                application.setPictureBitmap(application.getDoodleBitmap());

                application.cleanDoodleBitmap();
            }
        }
    }

    /**
     * Created once per activity instance and passed by openNetworkActions. Each branch removes the
     * menu before acting, so the next open rebuilds it.
     */
    protected final OnCtxMenuActionTakenListener mChooseNetworkAction = new OnCtxMenuActionTakenListener() {

        public void onCtxMenuActionTaken(int actionId) {

            MyApplication myApp = (MyApplication)getApplication();

            // This is the application's current network, the same one openNetworkActions read when
            // choosing which actions to offer.
            HTApplicationNetwork net = myApp.getCurrNetwork();

            switch (actionId) {
            case CTX_NETWORK_ACTION_DELETE_NETWORK:
                hideContextMenuDialog(DIALOG_NETWORK_ACTIONS);
                showNetworkDeleteDialog(net.getDescription());
                break;
            case CTX_NETWORK_ACTION_EDIT_NETWORK:

                hideContextMenuDialog(DIALOG_NETWORK_ACTIONS);
                myApp.setAddEditActionOnNetwork(ServiceAddEditActivity.CN_EDIT);
                Intent myIntent = new Intent(BaseActivity.this, ServiceAddEditActivity.class);
                startActivity(myIntent);
                break;
            }
        }
    };

    /**
     * Each choice removes the doodle menu before opening its source, so the next openDoodle builds
     * it fresh.
     */
    protected final OnCtxMenuActionTakenListener mChooseDoodleListener = new OnCtxMenuActionTakenListener() {

        public void onCtxMenuActionTaken(int actionId) {

            switch (actionId) {
            case CTX_POST_MENU_ACTION_CAMERA_DOODLE:
                hideContextMenuDialog(DIALOG_DOODLE_MENU);
                openCameraForDoodle();
                break;
            case CTX_POST_MENU_ACTION_GALLERY_DOODLE:
                hideContextMenuDialog(DIALOG_DOODLE_MENU);
                openGalleryForDoodle();
                break;
            case CTX_POST_MENU_ACTION_MAP_DOODLE:
                hideContextMenuDialog(DIALOG_DOODLE_MENU);
                openMapForDoodle();
                break;
            case CTX_POST_MENU_ACTION_BLANK_DOODLE:
                hideContextMenuDialog(DIALOG_DOODLE_MENU);
                openBlankDoodle();
                break;
            }
        }
    };

    /**
     * Rotates by orientation, which must parse as a float number of degrees. For example, "90" on
     * a 640x480 bitmap yields a 480x640 one; a null or non-numeric string throws from
     * Float.parseFloat before any bitmap is made.
     */
    protected Bitmap rotareImage(Bitmap bmp, String orientation) {

        Log.e(TAG, "orientation " + orientation);
        Log.e(TAG, "rotate " + bmp.getWidth() + "," + bmp.getHeight());

        Matrix matrix = new Matrix();

        matrix.postRotate(Float.parseFloat(orientation));

        // The true flag filters pixels during the transform. createBitmap can return the source
        // itself when nothing changes.
        Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

        // Recycles the source only when a new bitmap was made, so callers must use the returned
        // bitmap and not the one they passed.
        if (bmp2 != bmp) {
            bmp.recycle();
        }

        return bmp2;
    }

    /**
     * Shows the loading dialog, then asks RemoteApiManager to remove the current network for the
     * current user. The listener ends both the success and the error path.
     */
    protected void callApiNetworkDelete() {

        OnContentResultListener<HTRsp> mRemoveNetwork = new OnContentResultListener<HTRsp>() {

            public void onError(int reason, String message) {

                Log.e(TAG, "Error: " + reason);
                // handleGenericError removes the loading dialog and shows the server message or
                // the generic body.
                handleGenericError(reason, message);
            }

            public void onResult(HTRsp result) {

                // Logs the response, then clears the application's network list, removes the
                // loading dialog, shows a toast and calls onResume directly on this activity.
                Log.e(TAG, "Result: BEGIN");
                Log.e(TAG, "-----------------------------------");
                Log.e(TAG, result.printValues());
                Log.e(TAG, "-----------------------------------");
                Log.e(TAG, "Result: END");

                ((MyApplication)getApplication()).setNetworksList(null);
                hideLoadingDialog();
                Toast.makeText(BaseActivity.this, getString(R.string.mex_network_removed),
                        Toast.LENGTH_SHORT).show();

                onResume();
            }
        };

        MyApplication myApp = (MyApplication)getApplication();
        // The network is read once, before the request, so its id and code are fixed for this
        // call.
        HTApplicationNetwork net = myApp.getCurrNetwork();

        // Shown before the call so it is already up when either callback removes it.
        showLoadingDialog();

        RemoteApiManager rApi = RemoteApiManager.getHandle();
        // init with this activity precedes each request.
        rApi.init(this);
        rApi.callUserRemoveService(myApp.getCurrentUser().getUserKey(), net.getNetId(),
                net.getCode(), mRemoveNetwork);
    }

    /**
     * Only null is rejected; any non-null text passes, even one of length zero.
     */
    protected boolean checkPost(String post) {
        return (post != null);
    }

    protected void openSettings() {
        Intent myIntent = new Intent(this, SettingsActivity.class);
        startActivity(myIntent);
    }

    /**
     * Stores only the listener. The DIALOG_FEED_MENU case takes its entries from
     * getFeedsFilterCtxMenuActions, not from an action array.
     */
    protected void showFeedsFilterCtxMenuDialog(int menuId,
            OnCtxMenuActionTakenListener listener) {

        MyApplication myApp = (MyApplication)getApplication();
        myApp.setCtxMenuActionTakenListener(listener);

        showDialog(menuId);
    }
}
