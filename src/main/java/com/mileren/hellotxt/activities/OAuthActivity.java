/*
 * Links the current user's account on a network through OAuth 1.0a inside a web view, acting only
 * when the application's current network id matches the Twitter id resource. onCreate picks
 * consumer key and secret by server mode, fetches a request token and loads the authorization
 * page, and the web view client then watches for the callback URL. When it appears, the verifier
 * is exchanged for an access token and secret and web data is cleared. The tokens, with default
 * nick and password resources, are then sent through RemoteApiManager's user add service. Success
 * shows a toast and finishes, and OAuth failures report an error and finish.
 */
package com.mileren.hellotxt.activities;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

public class OAuthActivity extends BaseActivity {
    private WebView mWebview;
    /**
     * The consumer holds the request token between onCreate and the callback handler, and the
     * access token exchange must use this same consumer and provider pair.
     */
    private CommonsHttpOAuthConsumer mConsumer;
    private OAuthProvider mOAuthProvider;

    /**
     * These stay empty until the access token exchange succeeds, and they are what the service
     * call sends.
     */
    private String mToken = "";
    private String mTokenSecret = "";

    private static String TAG = "OAuthActivity";

    private String mConsumerKey;
    private String mConsumerSecret;
    private String mCallbackUrl;

    private String mNetId;

    private HTApplicationNetwork mCurrentNet;

    /**
     * Sent to the service with the tokens; both come from default string resources, not from the
     * user.
     */
    private String mUserNick;
    private String mUserPwd;

    /**
     * Only the Twitter network id sets key, secret or callback; for any other id, or a server mode
     * outside dev, prod and beta, they stay null.
     */
    private void setUpOAuthParameters() {
        String netId = mCurrentNet.getNetId();
        
        mUserNick = getString(R.string.oauth_default_nick);
        mUserPwd =getString(R.string.oauth_default_pwd);
        
        int serverMode = getResources().getInteger(R.integer.server_mode);        
        
        if (serverMode == RemoteApiManager.SERVER_MODE_DEV) {        	
            if (netId.equalsIgnoreCase(getString(R.string.sn_id_twitter))) {
                mConsumerKey = getString(R.string.tr_oauth_consumer_key_dev);
                mConsumerSecret = getString(R.string.tr_oauth_consumer_secret_dev);                
            }            
        } else if (serverMode == RemoteApiManager.SERVER_MODE_PROD) {        	
            if (netId.equalsIgnoreCase(getString(R.string.sn_id_twitter))) {
                mConsumerKey = getString(R.string.tr_oauth_consumer_key_prod);
                mConsumerSecret = getString(R.string.tr_oauth_consumer_secret_prod);                
            }        	
        } else if (serverMode == RemoteApiManager.SERVER_MODE_BETA) {        	
            if (netId.equalsIgnoreCase(getString(R.string.sn_id_twitter))) {
                mConsumerKey = getString(R.string.tr_oauth_consumer_key_beta);
                mConsumerSecret = getString(R.string.tr_oauth_consumer_secret_beta);                
            }
        }
        
        if (netId.equalsIgnoreCase(getString(R.string.sn_id_twitter))) {
            mCallbackUrl = getString(R.string.tr_oauth_callback_url);
        }

        Log.v(TAG, "mConsumerKey = " + mConsumerKey);
        Log.v(TAG, "mCallbackUrl = " + mCallbackUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        mWebview = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = mWebview.getSettings();
        // Scripts, plugins, multiple windows, zoom, saved passwords and caching are all turned off
        // for the authorization pages.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setPluginsEnabled(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Every link the page follows goes through HelloWebViewClient, which is where the callback
        // is caught.
        mWebview.setWebViewClient(new HelloWebViewClient());

        boolean oAuthNetwork = false;
        MyApplication myApp = (MyApplication) this.getApplication();
        mCurrentNet = myApp.getCurrNetwork();

        if (mCurrentNet.getNetId().equalsIgnoreCase(
                getString(R.string.sn_id_twitter))) {
            oAuthNetwork = true;

            setUpOAuthParameters();

            mConsumer = new CommonsHttpOAuthConsumer(mConsumerKey,
                    mConsumerSecret);

            String request_token = getString(R.string.tr_oauth_request_token_url);
            String access_token = getString(R.string.tr_oauth_access_token_url);
            String authorize_url = getString(R.string.tr_oauth_authorize_url);

            mOAuthProvider = new DefaultOAuthProvider(request_token,
                    access_token, authorize_url);
            // Marks the provider as OAuth 1.0a, in which the access token request carries the
            // verifier from the callback.
            mOAuthProvider.setOAuth10a(true);
        }

        if (oAuthNetwork == true) {
            try {

                // The request token yields the authorization URL. A failure here is reported and
                // closes the screen, as the other OAuth failures do.
                String authUrl = mOAuthProvider.retrieveRequestToken(mConsumer,
                        mCallbackUrl);
                // The dialog shown here is hidden by onPageFinished once the authorization page
                // loads.
                showLoadingDialog();
                mWebview.loadUrl(authUrl);

            } catch (Exception ex) {
                ex.printStackTrace();
                // The error is reported with reason -1 and the exception's simple class name.
                handleOAuthErrorMessages(-1, ex.getClass().getSimpleName());
            }
        }
    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.v(TAG, "Loading " + url);

            Uri uri = Uri.parse(url);

            if (mCurrentNet.getNetId().equalsIgnoreCase(
                    getString(R.string.sn_id_twitter))) {
                // A plain substring test: any URL that contains the callback string counts as the
                // callback.
                if (url.contains(mCallbackUrl)) {
                    handleAnsToken(uri);
                } else {
                    webView.loadUrl(url);
                    showLoadingDialog();
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "Finished " + url);
            hideLoadingDialog();
        }
        
        /**
         * Load errors are reported through handleGenericError, but unlike the OAuth failures the
         * activity is not finished.
         */
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
            Log.v(TAG, "onReceivedError by webView");
            Log.v(TAG, "Url "+failingUrl);
            Log.v(TAG, "description "+description);
            
            handleGenericError(-1, description);
        }
    }    
        
    private void handleAnsToken(Uri uri) {
        hideLoadingDialog();
        // Hiding then showing restarts the dialog for the token exchange, which completes before
        // this method goes on.
        showLoadingDialog();
        // The verifier comes from the callback URL's oauth_verifier query parameter; if it is
        // absent, null is passed to the exchange.
        String verifier = uri.getQueryParameter("oauth_verifier");
        try {
            // Get the accessToken and accessTokenSecret
            mOAuthProvider.retrieveAccessToken(mConsumer, verifier);

            // Update attributes
            mToken = mConsumer.getToken();
            mTokenSecret = mConsumer.getTokenSecret();

            // Clearing cache, history and session cookies afterwards means the next authorization
            // does not start inside this login's web session.
            mWebview.clearCache(true);
            mWebview.clearHistory();

            // Drop the session cookies of the web view
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();

            // Call service for update current user's networks
            registerNetwork();
        } catch (OAuthMessageSignerException e) {
            handleOAuthErrorMessages(-1, "OAuthMessageSignerException");
            e.printStackTrace();
        } catch (OAuthNotAuthorizedException e) {
            handleOAuthErrorMessages(-1, "OAuthNotAuthorizedException");
            e.printStackTrace();
        } catch (OAuthExpectationFailedException e) {
            handleOAuthErrorMessages(-1, "OAuthExpectationFailedException");
            e.printStackTrace();
        } catch (OAuthCommunicationException e) {
            handleOAuthErrorMessages(-1, "OAuthCommunicationException");
            e.printStackTrace();
        }
    }
    
    /**
     * Shared failure path: report, hide the dialog and finish, so a failed flow does not leave
     * this screen open.
     */
    private void handleOAuthErrorMessages(int reason, String message) {
        handleGenericError(reason, message);
        hideLoadingDialog();
        finish();
    }
    
    private void registerNetwork() {
        // The listener is built first and the stored tokens sent afterwards; the activity finishes
        // only in onResult.
        OnContentResultListener<HTRsp> mAddServiceListener = new OnContentResultListener<HTRsp>() {

            public void onResult(HTRsp rsp) {
                Log.e(TAG, "Result: BEGIN") ;
                Log.e(TAG, "-----------------------------------") ;                
                Log.e(TAG, rsp.printValues());
                Log.e(TAG, "-----------------------------------") ;
                Log.e(TAG, "Result: END") ;
                
                hideLoadingDialog();

                MyApplication myApp = (MyApplication) getApplication();
                // The application's networks list is set to null once the add succeeds, dropping
                // the list that predates the new network.
                myApp.setNetworksList(null);
                
                Toast.makeText(getApplicationContext(),
                        getString(R.string.mex_network_added), Toast.LENGTH_SHORT)
                        .show();                
                finish();
            }

            // On a service error the dialog is hidden and the error reported, but finish is not
            // called, so the user stays on this screen.
            public void onError(int reason, String message) {            	
                Log.e(TAG, "Error: " + reason);;
                hideLoadingDialog();
                
                handleGenericError(reason, message);                
            }            
        };

        MyApplication myApp = (MyApplication) getApplication();
        RemoteApiManager ram = RemoteApiManager.getHandle();
        // The shared manager is initialized with this activity before the call is made.
        ram.init(OAuthActivity.this);

        Log.e(TAG, "OAuth parameters: BEGIN");
        Log.e(TAG, "-----------------------------------");
        Log.e(TAG, "consumerKey: " + mConsumerKey);
        Log.e(TAG, "-----------------------------------");
        Log.e(TAG, "OAuth parameters: END");
        
        // Passes the current user's key, the network id, null, the default nick and password, then
        // the access token and secret.
        ram.callUserAddService(myApp.getCurrentUser().getUserKey(),
                mCurrentNet.getNetId(), null, mUserNick, mUserPwd, mToken,
                mTokenSecret, mAddServiceListener);
        
    }
}
