/*
 * Runs as a bound Android service that keeps the login state and owns the feed polling. On
 * creation it builds the shared HtFeedManager if none exists, listens for refresh, next and
 * previous broadcasts, and tries to log in the last stored user. A login reply that parses stores
 * the user key, starts polling and broadcasts ACTION_LOGGED. A logout resets the state, stops
 * polling and broadcasts ACTION_NOT_LOGGED. The login state lives in a static VolatileStorage and
 * the feed manager in a static field, so both outlast a single service instance in the process.
 */
package com.mileren.hellotxt.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mileren.hellotxt.MyApplication;
import com.mileren.hellotxt.R;
import com.mileren.hellotxt.content.HTApplicationUser;
import com.mileren.hellotxt.content.HTFriend;
import com.mileren.hellotxt.content.HTRsp;
import com.mileren.hellotxt.content.HTUserLogin;
import com.mileren.hellotxt.content.LocalManager;
import com.mileren.hellotxt.content.OnContentResultListener;

import java.text.ParseException;
import java.util.List;

public class HTServiceImp extends Service {

	private static final String TAG = "HTService";
	private static HtFeedManager mFeedManager = null;
	private final IHTServiceInterfaceStubImp stub = new IHTServiceInterfaceStubImp();
	private final ServiceRemoteApiManager mAPi = new ServiceRemoteApiManager();
	private final ServiceReceiver mServiceReceiver = new ServiceReceiver();
	/**
	 * Being static, this survives service recreation within the same process. onCreate logs its
	 * old flag before the login attempt resets it.
	 */
	private final static VolatileStorage mStorage = new VolatileStorage();
	
	@Override
	public IBinder onBind(Intent arg0) {
		Log.d(TAG,"onBind");
		
		return stub;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG,"onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		Log.d(TAG,"onCreate" + mStorage.mIsLogged);
		super.onCreate();
		// create the shared feed manager once
		synchronized (this) {
			// The manager is created only when absent, so later service instances reuse the
			// existing manager and its list.
			if (mFeedManager == null) {
				mFeedManager = new HtFeedManager(getApplicationContext());
			}
		}
		
		IntentFilter filter = new IntentFilter(HTServiceAction.ACTION_REFRESH_FEED);
		filter.addAction(HTServiceAction.ACTION_NEXT_FEED);
		filter.addAction(HTServiceAction.ACTION_PREV_FEED);
		registerReceiver(mServiceReceiver, filter);
		mAPi.init(getApplicationContext());
		
		try {
			// This runs the stored-user login with no listener. OnUserLoginListener skips a null
			// listener, so the outcome reaches others only by broadcast.
			stub.loginLastUser(null);
		} catch (RemoteException e) { }
		
		// This is true here only if the login reply already set it during the call above.
		// Otherwise polling is started from OnUserLoginListener.onResult.
		if ( mStorage.mIsLogged )
			mFeedManager.start(mAPi,mStorage.mUserKey);
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG,"onDestroy");
		mFeedManager.stop();
		unregisterReceiver(mServiceReceiver);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed after being
		// started.
		return START_STICKY;
	}
	
	/**
	 * Which action is sent depends on mIsLogged alone, so this call must come after the state has
	 * been updated.
	 */
	private void sendLoginIntent() {
		if ( mStorage.mIsLogged ) {
			Intent i = new Intent(HTServiceAction.ACTION_LOGGED);
			i.setPackage(getPackageName());
			sendBroadcast(i);
		}
		else {
			Intent i = new Intent(HTServiceAction.ACTION_NOT_LOGGED);
			i.setPackage(getPackageName());
			sendBroadcast(i);
		}

	}

	
	class IHTServiceInterfaceStubImp extends IHTServiceInterface.Stub{
		@Override
		public void loginLastUser(IHTResultInterface listener) throws RemoteException {
			Log.d(TAG,"loginLastUser");
			// get default user
			LocalManager lm = LocalManager.getHandle();
			lm.init("",getApplicationContext());		
			HTApplicationUser user = lm.getLastUser();
			// State is cleared before the login attempt. With no stored user, the service stays
			// logged out and neither a listener call nor a broadcast follows.
			mStorage.reset();
			if ( user != null ) {
				mAPi.callUserLogin(user.getNick(), user.getPassword(), getString(R.string.android_porting), new OnUserLoginListener(listener));
			}
		}
		
		@Override
		public void loginUser(String eMail, String password, String porting,IHTResultInterface listener) throws RemoteException {
			Log.d(TAG,"loginUser");
			mAPi.callUserLogin(eMail, password, porting, new OnUserLoginListener(listener));
		}
		
		@Override
		public String getUserKey() throws RemoteException {
			// This is the empty string whenever no login has succeeded since the last reset.
			return mStorage.mUserKey;
		}
		
		@Override
		public List<HTFriend> getFeeds() throws RemoteException {
			return mFeedManager.getFeeds();
		}

		@Override
		public void logout(IHTResultInterface listener) throws RemoteException {
			Log.d(TAG,"logout");
			mStorage.reset();
			logoutSuccess(listener);
		}
		
		@Override
		public void logoutAndClean(IHTResultInterface listener) throws RemoteException {
			Log.d(TAG,"logoutAndClean");
			LocalManager lm = LocalManager.getHandle();
			// Stored local data is cleared first, then the method continues exactly like a plain
			// logout.
			lm.cleanAtLogout();
			logoutSuccess(listener);
		}
		
		/**
		 * The steps run in this order: clear the state, stop polling and cancel notifications,
		 * broadcast ACTION_NOT_LOGGED (mIsLogged is now false), then tell the caller.
		 */
		private void logoutSuccess(IHTResultInterface listener) {
			mStorage.reset();
			mFeedManager.stop();
			sendLoginIntent();
			try {
				listener.onSuccess();
			} catch (RemoteException e) {
			}
		}
	}
	
	private final class OnUserLoginListener implements OnContentResultListener<HTRsp> {
		private IHTResultInterface mListener = null;
		
		public OnUserLoginListener(IHTResultInterface listener) {
			mListener = listener;
		}
		
		@Override
		public void onError(int reason, String message) {
			Log.v(TAG,"onError");
			try {
				if ( mListener != null ) {
					mListener.onError(reason,message);
				}
			} catch (RemoteException e) {
			}
			// As after a reply, receivers learn the outcome: ACTION_NOT_LOGGED here.
			sendLoginIntent();
		}

		@Override
		public void onResult(HTRsp result) {
			// The type is set before getPayload so the reply is read as a login payload. A
			// ParseException leaves mIsLogged false, so the closing broadcast reports not logged.
			result.setType(HTRsp.PayloadType.T_USER_LOGIN);
			result.printValues();			
			try {
				HTUserLogin userLogin = (HTUserLogin) result.getPayload();
				mStorage.mUserKey = userLogin.getUserKey();
				mStorage.mIsLogged = true;
				// start is ignored while the manager is already polling, so a repeated login keeps
				// polling with the first user key.
				mFeedManager.start(mAPi, mStorage.mUserKey);
			
				// Set current user
				LocalManager lm = LocalManager.getHandle();
				lm.init("",getApplicationContext());		
				HTApplicationUser user = lm.getLastUser();
				if ( user != null ) {
					// The current user is taken from the last stored user, not from the
					// credentials passed to loginUser.
					MyApplication myApp = (MyApplication) getApplication();
					// set current user
					myApp.setCurrentUser(user);
				}
			
				if ( mListener != null )
					mListener.onSuccess();
				
			} catch (ParseException e) {
				try {
					if ( mListener != null )
						mListener.onError(-1, e.toString());
				} catch (RemoteException e1) {
				}
			} catch ( RemoteException e) {
			}
			// This runs after success and after a parse failure alike, and mIsLogged chooses
			// between ACTION_LOGGED and ACTION_NOT_LOGGED.
			sendLoginIntent();
		}
	}
	
	/**
	 * These are plain public fields without synchronisation. Login replies and logouts write them;
	 * getUserKey and onCreate read them.
	 */
	private static class VolatileStorage {
		public boolean mIsLogged = false;
		public String mUserKey = "";
		void reset() {
			mIsLogged = false;
			mUserKey = "";
		}
	}	
	
	public class ServiceReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive - " + intent.getAction());
			String action = intent.getAction();
				// mFeedManager is created in onCreate before this receiver is registered, so it is
				// set whenever a broadcast arrives.
				if (action.equals(HTServiceAction.ACTION_REFRESH_FEED)) {
					mFeedManager.forceRefresh();
				} else if (action.equals(HTServiceAction.ACTION_NEXT_FEED)) {
					mFeedManager.sendNextPost();
				} else if (action.equals(HTServiceAction.ACTION_PREV_FEED)) {
					mFeedManager.sendPrevPost();
				}
		}
	}

}
