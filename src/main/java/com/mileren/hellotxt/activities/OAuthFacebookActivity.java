/*
 * Signs the user in to Facebook inside an embedded WebView and registers the resulting session key
 * with the app's backend. onCreate sets up a locked-down browser. Then, only when the
 * application's current network is Facebook, it reads the client key, callback URL and query tags
 * for the configured server mode and loads the authorize URL. HelloWebViewClient watches
 * navigations, and a URL containing the callback URL goes to handledFacebookUrl. That method takes
 * the session key from the "code" parameter, wipes the WebView's cache, history and cookies, and
 * calls registerNetwork, which sends the key through RemoteApiManager and then either returns to
 * HomeActivity or closes. The client's mStillInUse flag is cleared once a callback is handled, so
 * later WebView events stop acting on it.
 */
package com.mileren.hellotxt.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTApplicationNetwork;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.OnContentResultListener;
import com.mileren.hellotxt.net.RemoteApiManager;

public class OAuthFacebookActivity extends BaseActivity
{
    private static String TAG = "OAuthFacebookActivity";
    /**
     * These query-building tags are static and stay null until setUpOAuthParameters fills them, so
     * askForPermissions must run after it.
     */
    private static String TAG_QUESTION_MARK;
    private static String TAG_COMMERCIAL_E;
    private static String TAG_EQUAL;
    private static String TAG_CLIENT_ID;
    private static String TAG_REDIRECT_URI;
    private static String TAG_SCOPE;
    private static String TAG_DISPLAY;

    /**
     * Base of the authorize request; filled from resources in setUpOAuthParameters like the tags
     * above.
     */
    private static String AUTHORIZE_ULR;

    private WebView mWebview;
    private HelloWebViewClient mWebviewClient;
    private String mConsumerKey;
    private String mConsumerSecret;
    private String mCallbackUrl;
    private String mPermissions;
    private String mUserNick;
    private String mUserPwd;
    /**
     * Empty until handledFacebookUrl stores the session key here; registerNetwork sends it as the
     * token.
     */
    private String mToken = "";
    /**
     * Reset to empty again just before each registration call, so the service always receives an
     * empty secret.
     */
    private String mTokenSecret = "";
    private String mFacebookCode;
    /**
     * The part of the Facebook code before the first '|'.
     */
    private String mFacebookSessionKey;
    private HTApplicationNetwork mCurrentNet;

    /**
     * Method to be called on start, in order to link paramenter values to specific network
     */
    private void setUpOAuthParameters()
    {
        String netId = mCurrentNet.getNetId();

        mUserNick = getString(R.string.oauth_default_nick);
        mUserPwd = getString(R.string.oauth_default_pwd);
        mPermissions = getString(R.string.fb_oauth_permissions);

        AUTHORIZE_ULR = getString(R.string.fb_oauth_authorize_url);
        TAG_CLIENT_ID = getString(R.string.fb_oauth_tag_client_id);
        TAG_REDIRECT_URI = getString(R.string.fb_oauth_tag_redirect_uri);
        TAG_SCOPE = getString(R.string.fb_oauth_tag_scope);
        TAG_DISPLAY = getString(R.string.fb_oauth_tag_display);
        TAG_QUESTION_MARK = "?";
        TAG_COMMERCIAL_E = "&";
        TAG_EQUAL = "=";

        // First: identify the operational mode
        int operationMode = getResources().getInteger(R.integer.server_mode);
        // The server_mode integer resource selects the dev, prod or beta credentials; any other
        // value, or a non-Facebook network id, leaves key, secret and callback unassigned.
        if(operationMode == RemoteApiManager.SERVER_MODE_DEV)
        {
            if (netId.equalsIgnoreCase(getString(R.string.sn_id_facebook)))
            {
                mConsumerKey = getString(R.string.fb_oauth_consumer_key_dev);
                mConsumerSecret = getString(R.string.fb_oauth_consumer_secret_dev);
                mCallbackUrl = getString(R.string.fb_oauth_callback_url_dev);
            }
        }
        else if(operationMode == RemoteApiManager.SERVER_MODE_PROD)
        {
            if (netId.equalsIgnoreCase(getString(R.string.sn_id_facebook)))
            {
                mConsumerKey = getString(R.string.fb_oauth_consumer_key_prod);
                mConsumerSecret = getString(R.string.fb_oauth_consumer_secret_prod);
                mCallbackUrl = getString(R.string.fb_oauth_callback_url_prod);
            }
        }
        else if(operationMode == RemoteApiManager.SERVER_MODE_BETA)
        {
            if (netId.equalsIgnoreCase(getString(R.string.sn_id_facebook)))
            {
                mConsumerKey = getString(R.string.fb_oauth_consumer_key_beta);
                mConsumerSecret = getString(R.string.fb_oauth_consumer_secret_beta);
                mCallbackUrl = getString(R.string.fb_oauth_callback_url_beta);
            }
        }


        Log.v(TAG, "mConsumerKey = " + mConsumerKey);
        Log.v(TAG, "mCallbackUrl = " + mCallbackUrl);
    }

    /**
     * Method to encapsulate all the initializations of the browser.
     */
    private void setupBrowser()
    {
        // The fields are dropped before being re-bound, so a repeated call never keeps a stale
        // client.
        mWebview = null;
        mWebviewClient = null;
        mWebview = (WebView) findViewById(R.id.webview);
        final WebSettings settings = mWebview.getSettings();

        // JavaScript, saved passwords, plugins, pop-up windows and zoom are all turned off, and
        // pages load without the cache, so each sign-in fetches fresh pages.
        settings.setJavaScriptEnabled(false);
        settings.setSavePassword(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);

        settings.setPluginsEnabled(false);

        settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Installing this client is what lets the activity intercept the callback URL before or
        // while the WebView loads it.
        mWebviewClient = new HelloWebViewClient();
        mWebview.setWebViewClient(mWebviewClient);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupBrowser, which looks up the WebView by id.
        setContentView(R.layout.webview); // if overidden leave it at top

        final MyApplication myApp = (MyApplication) getApplication();

        // The browser is set up before mCurrentNet is assigned; this is harmless because nothing
        // is loaded until askForPermissions runs below.
        setupBrowser();

        mCurrentNet = myApp.getCurrNetwork();

        try
        {
            // For any network other than Facebook nothing is loaded, and the activity shows an
            // empty WebView.
            if (mCurrentNet.getNetId().equalsIgnoreCase(
                    getString(R.string.sn_id_facebook)))
            {
                setUpOAuthParameters();
                askForPermissions();
            }

        }
        catch (Exception ex)
        {
            // Any failure while building parameters or starting the load is only printed, and the
            // activity stays open.
            ex.printStackTrace();
        }
    }

    /**
     * Auxiliary method for cleaning up and closing this activity.
     */
    private void goBack()
    {
        // Clean up before exiting activity
        ((MyApplication) getApplication()).setNetworksList(null);
        ((MyApplication) getApplication()).setMyWebView(null);

        finish();
    }

    private void registerNetwork()
    {
        // On error the server message is toasted and the screen closes; on success the user is
        // told the network was added before navigation continues.
        final OnContentResultListener<HTRsp> mAddServiceListener = new OnContentResultListener<HTRsp>()
        {
            @Override
            public void onError(int reason, String message)
            {
                Log.e(TAG, "Error: " + reason);
                hideLoadingDialog();
                Toast.makeText(getApplicationContext(), message,
                        Toast.LENGTH_SHORT).show();
                goBack();
            }

            @Override
            public void onResult(HTRsp result)
            {
                Log.e(TAG, "Result: BEGIN");
                Log.e(TAG, "-----------------------------------");
                Log.e(TAG, result.printValues());
                Log.e(TAG, "-----------------------------------");
                Log.e(TAG, "Result: END");

                //
                // In this case, nothing arrives from server. So, string
                // is referenced locally
                //
                hideLoadingDialog();

                Toast.makeText(getApplicationContext(),
                        getString(R.string.mex_network_added),
                        Toast.LENGTH_SHORT).show();

                //
                // Go back to Home page. Using due intent flags, it ensures
                // that every activity above it will be killed
                //
                MyApplication myApp = (MyApplication) getApplication();
                // When the application's auto-invite flag for Facebook is set, HomeActivity is
                // started with CLEAR_TOP, which removes this activity from the stack; otherwise
                // goBack closes it directly.
                if (myApp.isFacebookAdded_autoInvite())
                {
                    Intent myIntent = new Intent(OAuthFacebookActivity.this,HomeActivity.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myIntent);
                }
                else
                {
                    goBack();
                }
            };
        };

        MyApplication myApp = (MyApplication) getApplication();

        RemoteApiManager ram = RemoteApiManager.getHandle();
        // The manager is bound to this activity before the call is made.
        ram.init(this);

        mTokenSecret = "";
        // Sends the current user's key, the network id, the default nick and password from
        // resources, the session key as the token and an empty secret; the outcome arrives in
        // mAddServiceListener.
        ram.callUserAddService(myApp.getCurrentUser().getUserKey(),
                mCurrentNet.getNetId(), null, mUserNick, mUserPwd, mToken,
                mTokenSecret, mAddServiceListener);
    }

    /**
     * Always returns true, so a callback URL passed in from shouldOverrideUrlLoading is never
     * loaded by the WebView. The query is decoded before it is split on '&'. The value after
     * "code=" is split on '|' and needs at least two parts: "code=AAA|BBB" gives the session key
     * "AAA". The callback with no such code is reported and closes the screen.
     */
    private boolean handledFacebookUrl(Uri uri)
    {
        boolean toBeReturned = true;
        Log.v(TAG, "handleFacebookUrl()");
        String[] values = null;

        // Nothing to look for in a url without a query
        if (uri.getQuery() == null)
        {
            return toBeReturned;
        }

        // Decoding happens before splitting, so an encoded separator becomes a real one:
        // "code=AAA%7CBBB" turns into "code=AAA|BBB".
        values = Uri.decode(uri.getQuery()).split("&");

        for(String s : values)
        {
            if(s.contains("code="))
            {
                Log.v(TAG, "handleFacebookUrl(): code detected");

                // Keeps only the text between the first and second '=', so "code=AAA|BBB" gives
                // "AAA|BBB".
                mFacebookCode = s.split("=")[1];
                // The '|' is in brackets because a bare '|' in a regular expression means
                // alternation.
                String[] array = mFacebookCode.split("[|]");
                // A code without '|' is not used here, and the loop goes on to the next parameter.
                if(array.length > 1)
                {
                    mFacebookSessionKey = array[0];
                    // Hiding the view and clearing the flag keeps later page events for this same
                    // URL from handling it a second time.
                    mWebview.setVisibility(View.INVISIBLE);
                    mWebviewClient.mStillInUse = false;

                    mWebview.clearCache(true);
                    mWebview.clearHistory();

                    //
                    // The following lines ensure no more cookies are stored in
                    // memory
                    //
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();

                    showLoadingDialog();

                    mToken = mFacebookSessionKey;
                    registerNetwork();
                    return toBeReturned;
                }
            }
        }

        // The callback itself with no usable code: the user declined or Facebook answered an
        // error. The user is told and the screen closes.
        if (uri.toString().startsWith(mCallbackUrl))
        {
            mWebviewClient.mStillInUse = false;
            Toast.makeText(getApplicationContext(), getString(R.string.mex_error_generic_body),
                    Toast.LENGTH_SHORT).show();
            goBack();
        }
        return toBeReturned;
    }

    /**
     * Method encapsulating all the strings used for asking login page to
     * Facebook.
     */
    private void askForPermissions()
    {
        // Produces
        // AUTHORIZE_ULR?clientTag=key&redirectTag=callback&scopeTag=permissions&displayTag=wap-value,
        // with every value appended as it is and not URL-encoded.
        String authUrl = new StringBuilder(AUTHORIZE_ULR)
            .append(TAG_QUESTION_MARK)
            .append(TAG_CLIENT_ID).append(TAG_EQUAL).append(mConsumerKey)
            .append(TAG_COMMERCIAL_E)
            .append(TAG_REDIRECT_URI).append(TAG_EQUAL).append(mCallbackUrl)
            .append(TAG_COMMERCIAL_E)
            .append(TAG_SCOPE).append(TAG_EQUAL).append(mPermissions)
            .append(TAG_COMMERCIAL_E)
            .append(TAG_DISPLAY).append(TAG_EQUAL).append(getString(R.string.fb_oauth_tag_display_wap))
            .toString();

        Log.v(TAG, "authUrl: " + authUrl);
        // The dialog is hidden again by the client's onPageStarted or onPageFinished.
        showLoadingDialog();
        mWebview.loadUrl(authUrl);
    }

    /********************************************************************************
     *
     * HelloWebViewClient.
     *
     ********************************************************************************/
    private class HelloWebViewClient extends WebViewClient
    {
        /**
         * Public so handledFacebookUrl can switch it off once the callback has been dealt with;
         * while false, every callback below does nothing but log.
         */
        public boolean mStillInUse = true;
        /**
         * Only numbers the URLs in the log.
         */
        private int mCount = 0;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            mCount++;
            Log.v(TAG, "\n\n");
            Log.v(TAG, new StringBuilder().append(mCount).append(") Loading ").append(url).toString());
            if(mStillInUse)
            {
                Uri uri = Uri.parse(url);
                if (mCurrentNet.getNetId().equalsIgnoreCase(
                        getString(R.string.sn_id_facebook)))
                {
                    Log.e(TAG, "Url is:    [" + url + "]");
                    Log.e(TAG, "Callback : [" + mCallbackUrl + "]");

                    // Because this is a contains test, the callback may appear anywhere in the
                    // URL; handledFacebookUrl always returns true, so a matching URL is never
                    // loaded by the WebView.
                    if (url.contains(mCallbackUrl))
                    {
                        Log.e(TAG, "Url contains Callback");
                        return handledFacebookUrl(uri);
                    }
                    else
                    {
                        Log.e(TAG, "Url does not contain Callback");
                        // Returning false below lets the WebView load any other page itself,
                        // behind the loading dialog.
                        showLoadingDialog();
                    }
                }
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            Log.v(TAG, "Finished " + url);
            if (mStillInUse)
                hideLoadingDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            Log.v(TAG, "Started " + url);
            if (mStillInUse)
            {
                // The authorize URL also reaches this point, because it carries the callback as
                // its redirect parameter; handledFacebookUrl's final startsWith test does not
                // match it, so that page does not close the screen.
                hideLoadingDialog();

                if (url.contains(mCallbackUrl))
                {
                    Log.e(TAG, "Url contains Callback");
                    Uri uri = Uri.parse(url);
                    handledFacebookUrl(uri);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl)
        {
            Log.v(TAG, "onReceivedError by webView");

            if (mStillInUse)
            {
                Log.v(TAG, "Url " + failingUrl);
                Log.v(TAG, "description " + description);

                // The error is reported first. The failing URL then goes through the same
                // handling, so a callback with a usable code still registers, a bare callback
                // closes the screen, and any other URL leaves it open.
                handleGenericError(-1, description);
                Uri uri = Uri.parse(failingUrl);
                handledFacebookUrl(uri);
            }
        }

    }

}
