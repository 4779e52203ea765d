/*
 * Calls the service offers its clients: logging in with the saved or the given credentials,
 * reading the user key and the feeds, and logging out, with or without cleaning. The login and
 * logout calls answer through an IHTResultInterface callback rather than a return value.
 */
package com.mileren.hellotxt.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.mileren.hellotxt.content.HTFriend;

import java.util.List;

/**
 * The interface of HTServiceImp, in the form the AIDL tool gives. The service runs in the
 * application's process, so the binder is only ever used locally.
 */
public interface IHTServiceInterface extends IInterface {

	public void loginLastUser(IHTResultInterface listener) throws RemoteException;

	public void loginUser(String eMail, String password, String porting, IHTResultInterface listener) throws RemoteException;

	public String getUserKey() throws RemoteException;

	public List<HTFriend> getFeeds() throws RemoteException;

	public void logout(IHTResultInterface listener) throws RemoteException;

	public void logoutAndClean(IHTResultInterface listener) throws RemoteException;

	public static abstract class Stub extends Binder implements IHTServiceInterface {
		private static final String DESCRIPTOR = "com.mileren.hellotxt.service.IHTServiceInterface";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IHTServiceInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// queryLocalInterface finds the Stub only when it lives in this process. Any other
			// binder yields null rather than a proxy, so callers must handle a null result.
			return (IHTServiceInterface) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
