/*
 * Holds one connection to HTServiceImp for the whole process and forwards calls to the service's
 * binder interface. A caller first calls bind with a runnable. When the system reports the
 * connection, the binder is stored and the runnable is posted on the handler created in bind, so
 * calls made from it find a live binder. Each request wraps the caller's listener in an
 * IHTResultInterface stub, so the service's success or error callback reaches that listener.
 * unbind releases the connection and forgets the binder.
 */
package com.mileren.hellotxt.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mileren.hellotxt.content.HTFriend;
import com.mileren.hellotxt.content.OnContentResultListener;

import java.util.List;

public class HTServiceClient {
	// Singleton instance
	private static final HTServiceClient instance = new HTServiceClient();
	private static final String TAG = "HTServiceClient";
	private Context mCtx = null;
	private Handler mHandler = null; 
	private Runnable mOnConnectRunnable = null;
	/**
	 * This is null until onServiceConnected and again after unbind. Every request method
	 * dereferences it, so each needs a completed bind first.
	 */
	private IHTServiceInterface mServiceBinder = null;
	
	public HTServiceClient() {
		
	}

	public static HTServiceClient getInstance() {
		return instance;
	}
	
	// Bind to the service, or run r right away if already bound
	public void bind(Context ctx, Runnable r){
		// When already connected, the runnable runs at once on the caller's thread instead of
		// waiting for a connection callback.
		if (mServiceBinder != null){
			if ( r != null ) {
				Log.v(TAG,"r != null");
				r.run();
			}
			else {
				Log.v(TAG,"r == null");
			}		
		}
		else {
			Log.v(TAG,"mServiceBinder == null");
			Intent i = new Intent(ctx, HTServiceImp.class);
			mCtx = ctx;
			// The handler belongs to the calling thread's looper, so the connect runnable later
			// runs on that thread. bind therefore has to be called from a thread that has a
			// looper.
			mHandler = new Handler();
			mOnConnectRunnable = r;
			ctx.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	public void unbind(){
		// This needs a prior bind, because mCtx stays null until bind has started a connection.
		mCtx.unbindService(mServiceConnection);
		mServiceBinder = null;
	}
	
	// Connection with the Service
	private final ServiceConnection mServiceConnection = new ServiceConnection(){
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG,"onServiceDisconnected");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG,"onServiceConnected");
			// get an handle to the interface for the service
			mServiceBinder = IHTServiceInterface.Stub.asInterface(service);
			if (mOnConnectRunnable != null){
				// postAtTime takes an instant on the uptime clock, and 100 ms after boot is
				// already past. The runnable is therefore queued to run as soon as the handler's
				// thread is free.
				mHandler.postAtTime(mOnConnectRunnable, 100);
			}
		}
	};
	
	/**
	 * The listener must not be null. A failing remote call reaches it as an error.
	 */
	public void loginLastUser(final OnContentResultListener<Boolean> listener) {
		try {
			mServiceBinder.loginLastUser(new IHTResultInterface.Stub() {
				@Override
				public void onSuccess() throws RemoteException {
					listener.onResult(true);
				}
				
				@Override
				public void onError(int errorcode, String message)
						throws RemoteException {
					listener.onError(errorcode, message);
				}
			});
		} catch (RemoteException e) {
			listener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, e.toString());
		}
	}
	
	public void loginUser(String email,String password,String porting,final OnContentResultListener<Boolean> listener) {
		try {
			mServiceBinder.loginUser(email, password, porting, new IHTResultInterface.Stub() {
				@Override
				public void onSuccess() throws RemoteException {
					listener.onResult(true);
				}
				
				@Override
				public void onError(int errorcode, String message)
						throws RemoteException {
					listener.onError(errorcode, message);
				}
			});
		} catch (RemoteException e) {
			listener.onError(OnContentResultListener.CONTENTRESULT_ERROR_EXCEPTION, e.toString());
		}
	}

	/**
	 * If the remote call throws, this returns the empty string.
	 */
	public String getUserKey() {
		String ret = "";
		try {
			ret = mServiceBinder.getUserKey();
		} catch (RemoteException e) {
		}
		return ret;
	}

	/**
	 * Only success reaches the listener. A service error or a failed remote call is dropped
	 * silently, and logoutAndClean behaves the same way.
	 */
	public void logout(final OnContentResultListener<Boolean> listener) {
		try {
			mServiceBinder.logout(new IHTResultInterface.Stub() {
				
				@Override
				public void onSuccess() throws RemoteException {
					listener.onResult(true);
				}
				
				@Override
				public void onError(int errorcode, String message)
						throws RemoteException {
				}
			});
		} catch (RemoteException e) {
		}
	}
	
	public void logoutAndClean(final OnContentResultListener<Boolean> listener) {
		try {
			mServiceBinder.logoutAndClean(new IHTResultInterface.Stub() {
				
				@Override
				public void onSuccess() throws RemoteException {
					listener.onResult(true);
				}
				
				@Override
				public void onError(int errorcode, String message)
						throws RemoteException {
				}
			});
		} catch (RemoteException e) {
		}
	}

	/**
	 * Returns the service's held list. It is null before the first accepted reply, after a stop,
	 * and when the remote call fails.
	 */
	public List<HTFriend> getFeeds() {
		List<HTFriend> list = null;
		try {
			list = mServiceBinder.getFeeds();
		} catch (RemoteException e) {
		}
		return list;
	}
	
}
