/*
 * Holds state shared across the app's activities: the current user, several network lists, the
 * selected feed, friend, POI and stamp, the picture and doodle bitmaps, context-menu actions with
 * their listener, and a few flags. Also defines integer request codes, geolocation provider codes,
 * and small enums for pointer, feed and doodle modes. Most members just store or return a
 * reference. The exceptions are setCurrentUser, which stores a newly constructed
 * HTApplicationUser; the bitmap setters, which store the result of Bitmap.createBitmap; and the
 * clean methods, which recycle and clear the bitmaps. Fields are set and read by separate calls,
 * so a getter returns null until its setter has run, unless a default is given.
 */
package com.mileren.hellotxt;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.mileren.hellotxt.content.HTApplicationNetwork;
import com.mileren.hellotxt.content.HTApplicationUser;
import com.mileren.hellotxt.content.HTFriend;
import com.mileren.hellotxt.content.HTPOI;

import java.util.HashMap;
import java.util.List;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    public static int DEBUG_MODE_ON = 1;
    public static int DEBUG_MODE_OFF = 0;
    /**
     * The REQUEST_FOR_* and REQUEST_DOODLE codes run from 1 to 10 with no repeats, so any two can
     * be told apart by value.
     */
    public static int REQUEST_FOR_CAMERA_FOR_IMAGE = 1;
    public static int REQUEST_FOR_MY_POI = 2;
    public static int REQUEST_FOR_COMMENT = 3;
    public static int REQUEST_FOR_GALLERY_FOR_IMAGE = 4;
    public static int REQUEST_FOR_STAMP = 5;
    public static int REQUEST_FOR_COLOR = 6;
    public static int REQUEST_FOR_CAMERA_FOR_DOODLE = 7;
    public static int REQUEST_FOR_GALLERY_FOR_DOODLE = 8;
    public static int REQUEST_FOR_MAP_FOR_DOODLE = 9;
    public static int REQUEST_DOODLE = 10;
    /**
     * The geolocation provider codes start at 1001, outside the 1 to 10 range used by the request
     * codes above.
     */
    public static final int GEOLOCATION_PROVIDER_GPS = 1001;
    public static final int GEOLOCATION_PROVIDER_WIFI = 1002;
    public static final int GEOLOCATION_PROVIDER_USER = 1003;

    private List<HTPOI> ListOfPOI;
    private HTApplicationUser mCurrentUser;
    private List<HTApplicationNetwork> mCurrentHTApplicationNets;
    private int mSelectedStampType;
    private int mSelectedStampId;
    private List<HTApplicationNetwork> mAppNets;
    private HTApplicationNetwork mCurrNetwork;
    private HTFriend mCurrFriend;
    private HTPOI mCurrPOI;
    private Activity mHomeActivity;
    private WebView mMyWebView;

    private Bitmap mPictureBitmap = null;
    private Bitmap mDoodleBitmap = null;
    private boolean mNetworkListWithUsername = false;
    private List<HTApplicationNetwork> mNetworksListToBePosted = null;
    private List<HTApplicationNetwork> mNetworksList = null;
    /**
     * Starts as an empty string rather than null, so getCurrPost returns non-null until
     * setCurrPost is given null.
     */
    private String mCurrPost = "";
    private boolean mPostValid;
    private boolean mCurrPostEnabled = true;
    private HTFriend mCurrFeed;
    /**
     * Defaults to 0 until setAddEditActionOnNetwork stores another value.
     */
    private int mAddEditActionOnNetwork = 0;
    private HTFriend mCurrFacebookFeed = null;
    private List<HTApplicationNetwork> mTwitterNets;
    /**
     * Maps an integer key to a network. It is stored and returned through
     * setFeedsFilterCtxMenuActions and getFeedsFilterCtxMenuActions.
     */
    private HashMap<Integer, HTApplicationNetwork> mNetMap;
    private Uri mUriCameraProvider;
    private boolean mFacebookAdded_autoInvite = false;
    private boolean mSomethingShared = false;
    private boolean mAlreadyGoneOnFeedsList = false;
    /**
     * Holds the caller's array itself, so later writes to that array show through
     * getCtxMenuActions.
     */
    private int[] mCtxMenuActions;
    private ContextMenuDialog.OnCtxMenuActionTakenListener mCtxDialogActionListener;

    public enum PointerType {
        PT_SELECTED, PT_NORMAL
    }

    public enum FeedsTypeDisplayed {
        FT_PERSONAL, FT_MY_FEEDS, FT_COMMENTS
    }

    public enum DoodleMode {
        DM_LINE, DM_STAMP
    }

    /**
     * Feeds start in FT_MY_FEEDS mode until setFeedsTypeDisplayed changes it.
     */
    private FeedsTypeDisplayed mFeedsTypeDisplayed = FeedsTypeDisplayed.FT_MY_FEEDS;
    private List<HTFriend> mFeedsList = null;

    public void setPostValid(boolean value) {
        mPostValid = value;
    }

    public boolean isPostValid() {
        return mPostValid;
    }

    public void setCtxMenuActions(int[] actions) {
        mCtxMenuActions = actions;
    }

    public int[] getCtxMenuActions() {
        return mCtxMenuActions;
    }

    public void setFeedsFilterCtxMenuActions(HashMap<Integer, HTApplicationNetwork> map) {
        mNetMap = map;
    }

    public HashMap<Integer, HTApplicationNetwork> getFeedsFilterCtxMenuActions() {
        return mNetMap;
    }

    public void setCtxMenuActionTakenListener(ContextMenuDialog.OnCtxMenuActionTakenListener listener) {
        mCtxDialogActionListener = listener;
    }

    public ContextMenuDialog.OnCtxMenuActionTakenListener getCtxMenuDialogActionTakenListener() {
        return mCtxDialogActionListener;
    }

    public void setNetworkListWithUsername(boolean networkListWithUsername) {
        mNetworkListWithUsername = networkListWithUsername;
    }

    public boolean isNetworkListWithUsername() {
        return mNetworkListWithUsername;
    }

    public void setNetworksListToBePosted(List<HTApplicationNetwork> networksListToBePosted) {
        mNetworksListToBePosted = networksListToBePosted;
    }

    public List<HTApplicationNetwork> getNetworksListToBePosted() {
        return mNetworksListToBePosted;
    }

    public void setNetworksList(List<HTApplicationNetwork> networksList) {
        mNetworksList = networksList;
    }

    public List<HTApplicationNetwork> getNetworksList() {
        return mNetworksList;
    }

    public void setFeedsTypeDisplayed(FeedsTypeDisplayed feedsType) {
        mFeedsTypeDisplayed = feedsType;
    }

    public FeedsTypeDisplayed getFeedsTypeDisplayed() {
        return mFeedsTypeDisplayed;
    }

    public void setFeedsList(List<HTFriend> mFeedsList) {
        this.mFeedsList = mFeedsList;
    }

    /**
     * Logs at error level whether the list is null, then returns it unchanged. A null result means
     * setFeedsList was never called or was given null.
     */
    public List<HTFriend> getFeedsList() {
        if (mFeedsList != null) {
            Log.e(TAG, "feeds list not null");
        } else {
            Log.e(TAG, "feeds list IS null");
        }
        return mFeedsList;
    }

    public void setCurrPost(String currPost) {
        mCurrPost = currPost;
    }

    public String getCurrPost() {
        return mCurrPost;
    }

    public void setCurrFeed(HTFriend currFeed) {
        mCurrFeed = currFeed;
    }

    public HTFriend getCurrFeed() {
        return mCurrFeed;
    }

    public void setListOfPOI(List<HTPOI> listOfPOI) {
        ListOfPOI = listOfPOI;
    }

    public List<HTPOI> getListOfPOI() {
        return ListOfPOI;
    }

    public void setCurrPOI(HTPOI currPOI) {
        mCurrPOI = currPOI;
    }

    public HTPOI getCurrPOI() {
        return mCurrPOI;
    }

    /**
     * Recycles the bitmap and clears the field. Any reference obtained earlier from
     * getDoodleBitmap points to the recycled bitmap afterwards. A second call finds null and only
     * logs.
     */
    public void cleanDoodleBitmap() {
        Log.e("MyApp", "cleanDoodleBitmap");
        if (mDoodleBitmap != null) {
            mDoodleBitmap.recycle();
            mDoodleBitmap = null;
        }
    }

    /**
     * Any previous doodle is recycled before the new one is stored. Bitmap.createBitmap(Bitmap)
     * may return its source rather than a copy. Passing the bitmap already held leaves the field
     * unchanged.
     */
    public void setDoodleBitmap(Bitmap bitmap) {
        if (bitmap != mDoodleBitmap) {
            // The old doodle is recycled before the new bitmap is created. Because the identity
            // check above has already passed, the bitmap being recycled is not the argument.
            cleanDoodleBitmap();
            Log.e("MyApp", "setDoodleBitmap");
            mDoodleBitmap = Bitmap.createBitmap(bitmap);
        }
    }

    public Bitmap getDoodleBitmap() {
        Log.e("MyApp", "getDoodleBitmap");
        return mDoodleBitmap;
    }

    public void cleanPictureBitmap() {
        Log.e("MyApp", "cleanPictureBitmap");
        if (mPictureBitmap != null) {
            mPictureBitmap.recycle();
            mPictureBitmap = null;
        }
    }

    /**
     * Unlike setDoodleBitmap, the previous picture is not recycled here; only cleanPictureBitmap
     * recycles it.
     */
    public void setPictureBitmap(Bitmap bitmap) {
        Log.e("MyApp", "setPictureBitmap");

        // Identity check: passing the bitmap already held skips createBitmap and leaves the field
        // as it is.
        if (bitmap != mPictureBitmap) {
            mPictureBitmap = Bitmap.createBitmap(bitmap);
        }
    }

    public Bitmap getPictureBitmap() {
        Log.e("MyApp", "getPictureBitmap");
        return mPictureBitmap;
    }

    public void setCurrentUser(HTApplicationUser user) {
        // Stores a new HTApplicationUser constructed from the argument rather than the argument
        // itself. getCurrentUser returns that stored instance.
        mCurrentUser = new HTApplicationUser(user);
    }

    public HTApplicationUser getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentHTApplicationNets(List<HTApplicationNetwork> currentHTApplicationNets) {
        this.mCurrentHTApplicationNets = currentHTApplicationNets;
    }

    public List<HTApplicationNetwork> getCurrentHTApplicationNets() {
        return mCurrentHTApplicationNets;
    }

    /**
     * Type and id are always set together, so the two getters describe the same selection.
     */
    public void setSelectedStamp(int type, int id) {
        mSelectedStampType = type;
        mSelectedStampId = id;
    }

    public int getSelectedStampType() {
        return mSelectedStampType;
    }

    public int getSelectedStampId() {
        return mSelectedStampId;
    }

    public void setAppNets(List<HTApplicationNetwork> appNets) {
        this.mAppNets = appNets;
    }

    public List<HTApplicationNetwork> getAppNets() {
        return mAppNets;
    }

    public void setCurrNetwork(HTApplicationNetwork currNetwork) {
        this.mCurrNetwork = currNetwork;
    }

    public HTApplicationNetwork getCurrNetwork() {
        return mCurrNetwork;
    }

    public void setCurrFriend(HTFriend currFriend) {
        this.mCurrFriend = currFriend;
    }

    public HTFriend getCurrFriend() {
        return mCurrFriend;
    }

    public void setAddEditActionOnNetwork(int addEditAction) {
        mAddEditActionOnNetwork = addEditAction;
    }

    public int getAddEditActionOnNetwork() {
        return mAddEditActionOnNetwork;
    }

    public void setHomeActivity(Activity act) {
        mHomeActivity = act;
    }

    /**
     * Finishes the stored activity but keeps the reference. setHomeActivity must have run first,
     * or mHomeActivity is null and finish() throws a NullPointerException.
     */
    public void removeHomeActivity() {
        mHomeActivity.finish();
    }

    public void setCurrFacebookFeed(HTFriend currFacebookFeed) {
        mCurrFacebookFeed = currFacebookFeed;
    }

    public HTFriend getCurrFacebookFeed() {
        return mCurrFacebookFeed;
    }

    public void setTwitterNets(List<HTApplicationNetwork> twitterNets) {
        mTwitterNets = twitterNets;
    }

    public List<HTApplicationNetwork> getTwitterNets() {
        return mTwitterNets;
    }

    public void setMyWebView(WebView webView) {
        mMyWebView = webView;
    }

    public WebView getMyWebView() {
        return mMyWebView;
    }

    public void setUriCameraProvider(Uri uriCameraProvider) {
        mUriCameraProvider = uriCameraProvider;
    }

    public Uri getUriCameraProvider() {
        return mUriCameraProvider;
    }

    /**
     * Logs each bitmap's state at error level. For example, a 640 by 480 picture logs
     * "mPictureBitmap is 640x480". Recycled bitmaps are not reached here, because both clean
     * methods null the field after recycling.
     */
    public void logBitmapStatus() {
        if (mPictureBitmap == null) {
            Log.e(TAG, "mPictureBitmap is null");
        } else {
            Log.e(TAG, "mPictureBitmap is " + mPictureBitmap.getWidth() + "x" + mPictureBitmap.getHeight());
        }
        if (mDoodleBitmap == null) {
            Log.e(TAG, "mDoodleBitmap is null");
        } else {
            Log.e(TAG, "mDoodleBitmap is " + mDoodleBitmap.getWidth() + "x" + mDoodleBitmap.getHeight());
        }
    }

    public void setFacebookAdded_autoInvite(boolean fAddedAutoInvite) {
        mFacebookAdded_autoInvite = fAddedAutoInvite;
    }

    public boolean isFacebookAdded_autoInvite() {
        return mFacebookAdded_autoInvite;
    }

    /**
     * The flag defaults to false until set.
     */
    public void setSomethingShared(boolean flag) {
        mSomethingShared = flag;
    }

    public boolean isSomethingShared() {
        return mSomethingShared;
    }

    /**
     * Sets the flag to true, after which alreadyGoneOnFeedsList returns true.
     */
    public void goingOnFeedList() {
        mAlreadyGoneOnFeedsList = true;
    }
    
    /**
     * Writes the given value to the same flag that goingOnFeedList sets, so passing false resets
     * alreadyGoneOnFeedsList to false.
     */
    public void setFirstTimeOnFeedsList(boolean flag) {
        mAlreadyGoneOnFeedsList = flag;
    }

    public boolean alreadyGoneOnFeedsList() {
        return mAlreadyGoneOnFeedsList;
    }
}
