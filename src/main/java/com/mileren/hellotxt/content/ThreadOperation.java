/*
 * Runs one multipart POST on a new background thread, parses the reply into an HTRsp and reports
 * back through an OnContentResultListener. The request data and listener are fixed by the
 * constructor. executeRequest starts the thread, and run does the work, ending in an onResult or
 * onError call.
 */
package com.mileren.hellotxt.content;

import android.content.Context;
import android.util.Log;

import com.mileren.hellotxt.R;
import com.mileren.hellotxt.net.PostManager;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.http.client.HttpResponseException;

public class ThreadOperation <T> implements Runnable{

	private static String TAG="ThreadOperation";



	private Part[] mParams;
	private String mUrl;
	private OnContentResultListener<T> mListener;
	private Context mContext;

	/**
	 * Wraps the listener in an InternalHandlerListener unless it already is one, so it is never
	 * wrapped twice.
	 */
	public ThreadOperation(Part[] partArray, String url,
			OnContentResultListener<T> listener,Context ctx) {
		mParams=partArray;
		mUrl=url;
		if(listener instanceof InternalHandlerListener){
			mListener=listener;
		}else{
			mListener=new InternalHandlerListener<T>(listener);
		}
		mContext=ctx;
	}

	/**
	 * The flag is unused and only selects this overload, which keeps the listener as given without
	 * wrapping.
	 */
	public ThreadOperation(Part[] partArray, String url,
			OnContentResultListener<T> listener,Context ctx,boolean dummy) {
		mParams=partArray;
		mUrl=url;
		mListener=listener;
		mContext=ctx;
	}

	/**
	 * Each call starts a fresh thread, so calling it twice sends the request twice.
	 */
	public void executeRequest(){
		Thread th=new Thread(this);
		th.start();
	}

	@Override
	public void run() {
		try {
			String responce=PostManager.post(mUrl, mParams);
			HTRsp resp=new HTRsp(responce ,mContext);
			// An error reply with a body reports the parsed error message; with a null body a
			// fixed text is reported instead.
			if (resp.isOnError()) {
				if (responce != null) {
					Log.e(TAG, "XML"+responce);
					Log.e(TAG, "ERROR: BEGIN");
					Log.e(TAG, "-----------------------------------");
					Log.e(TAG, resp.printValues());
					Log.e(TAG, "-----------------------------------");
					Log.e(TAG, "ERROR: END");
					Log.v(TAG, "Error message: " + resp.getErrorMessage());
					mListener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION,resp.getErrorMessage());
				}else{
					Log.e(TAG, "Exception -- NULLO");
					mListener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, "Exception in POST");
				}
			} else {
				// Unchecked cast: the HTRsp itself is the result, so T must be a type HTRsp can be
				// assigned to.
				mListener.onResult((T) resp);
			}
		}catch (HttpResponseException hre) {
			// This catch must come before the general one, since HttpResponseException is also an
			// Exception. The HTTP status is only logged, and the user gets a retry message.
			Log.e(TAG,"HttpResponseException: "+hre.getStatusCode());
			mListener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION,mContext.getResources().getString(R.string.mex_error_retry));
		} 
		catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getClass().getCanonicalName());
			mListener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION,mContext.getResources().getString(R.string.mex_error_generic_body));
		}
	}

}
