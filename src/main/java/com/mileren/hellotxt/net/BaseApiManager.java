/*
 * Supplies a shared base for API managers: it picks the server setup from an integer resource and
 * exposes the base URL and app key to subclasses. A Context must be passed to init before any
 * other instance method is used, since each one reads resources through mCtx. init fills mBasicUrl
 * and the key first and then calls the subclass hook, so subclasses can build their endpoint URLs
 * from mBasicUrl. The key helpers wrap values as multipart string parts whose field names come
 * from string resources, and a static helper downloads and decodes images.
 */
package com.mileren.hellotxt.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.mileren.hellotxt.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class BaseApiManager {
	
	private static String TAG ="BaseApiManager";

	/**
	 * These values are compared against the server_mode integer resource in loadUrl and
	 * printServer.
	 */
	public static int SERVER_MODE_PROD=0;
	public static int SERVER_MODE_DEV=1;
	public static int SERVER_MODE_BETA=2;

	protected Context mCtx;
	protected String mBasicUrl;
	
	private String mAppKey = "";
	
	protected BaseApiManager() {	
	}

	public void init(Context ctx) {
		// Only the first Context is kept; later calls reuse it but still reload the URL, the key
		// and the subclass URLs.
		if(mCtx == null){
			this.mCtx = ctx;
		}
		// Must run before loadAPIUrls so that subclasses see the freshly built mBasicUrl.
		loadUrl();
		loadAPIUrls();
		Log.v(TAG, "# # # # # # # SERVER: "+printServer());
	}

	protected abstract void loadAPIUrls();

	/**
	 * Builds host plus basic path for the chosen mode; any other mode value leaves mBasicUrl and
	 * mAppKey unchanged, so mAppKey stays empty on a first run.
	 */
	protected void loadUrl() {
		int server = mCtx.getResources().getInteger(R.integer.server_mode);
		if (server == SERVER_MODE_DEV) {
			mBasicUrl = mCtx.getResources().getString(R.string.api_host_dev)
					+ mCtx.getResources().getString(R.string.api_basic_path);
			mAppKey = mCtx.getResources().getString(R.string.app_key_dev);
		} else if (server == SERVER_MODE_PROD) {
			mBasicUrl = mCtx.getResources().getString(R.string.api_host_prod)
					+ mCtx.getResources().getString(R.string.api_basic_path);
			mAppKey = mCtx.getResources().getString(R.string.app_key_prod);
		} else if (server == SERVER_MODE_BETA) {
			mBasicUrl = mCtx.getResources().getString(R.string.api_host_beta)
					+ mCtx.getResources().getString(R.string.api_basic_path);
			mAppKey = mCtx.getResources().getString(R.string.app_key_beta);
		}
	}
	
	/**
	 * Returns an empty string when the mode matches none of the three constants.
	 */
	private String printServer(){		
		String mode = "";
		int server = mCtx.getResources().getInteger(R.integer.server_mode);
		if (server == SERVER_MODE_DEV) {
			mode = "SERVER_MODE_DEV";			
		} else if (server == SERVER_MODE_PROD) {			
			mode = "SERVER_MODE_PROD";			
		} else if (server == SERVER_MODE_BETA) {			
			mode = "SERVER_MODE_BETA";						
		}		
		return mode;
	}
	
	protected StringPart addAppKey(){
		
		// The log prints a placeholder in place of the key's value.
		Log.v(TAG, mCtx.getResources().getString(R.string.api_tags_app_key)+": <hidden>");
		
		return new StringPart(mCtx.getResources().getString(R.string.api_tags_app_key), mAppKey);
	}
	
	protected StringPart addUserKey(String userKey){
		
		Log.v(TAG, mCtx.getResources().getString(R.string.api_tags_user_key)+": <hidden>");
		
		return new StringPart(mCtx.getResources().getString(R.string.api_tags_user_key), userKey);
	}
	
	/**
	 * Returns null when decoding yields nothing, when memory runs out, or when fetching or
	 * decoding throws any exception.
	 */
	public static Bitmap fetchBitmapImage(String url) throws MalformedURLException, IOException {
		Bitmap bmImg = null;
		try {
			// Passing null options decodes the image with default settings.
			bmImg = BitmapFactory.decodeStream(fetch(url),null,null);
			if(bmImg!=null){
				Log.e(TAG, "bmp decoded is not null");
			}
			else{
				Log.e(TAG, "bmp decoded is null");
			}			
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "OutOfMemoryError in fetchBitmapImage(\""+url+"\")");
			e.printStackTrace();
			bmImg = null;
		}	
		catch(IllegalArgumentException ex) {
			Log.e(TAG, "IllegalArgumentException in fetchBitmapImage(\""+url+"\")");
			ex.printStackTrace();
			bmImg = null;
		}
		catch(Exception exce){
			Log.e(TAG, "IllegalArgumentException in fetchBitmapImage(\""+url+"\")");
			exce.printStackTrace();
			bmImg = null;
		}
		return bmImg;
	}

	private static InputStream fetch(String urlString) throws MalformedURLException, IOException {
		// A new client is built for every image request. The image is read whole, so the client
		// and its connection are shut down before it is decoded.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlString);
		HttpResponse response = httpClient.execute(request);
		byte[] image = EntityUtils.toByteArray(response.getEntity());
		httpClient.getConnectionManager().shutdown();
		return new ByteArrayInputStream(image);
	}
}
