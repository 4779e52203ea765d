/*
 * Callback a service call answers with: either onSuccess, or onError with a code and a message.
 * Stub registers itself under DESCRIPTOR, so asInterface returns that same object for a binder
 * from this process. It returns null for a null binder or for any binder without that local
 * interface; there is no proxy for other processes.
 */
package com.mileren.hellotxt.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The answer of a call to HTServiceImp, in the form the AIDL tool gives; used locally only.
 */
public interface IHTResultInterface extends IInterface {

	public void onSuccess() throws RemoteException;

	public void onError(int errorcode, String message) throws RemoteException;

	public static abstract class Stub extends Binder implements IHTResultInterface {
		private static final String DESCRIPTOR = "com.mileren.hellotxt.service.IHTResultInterface";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IHTResultInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IHTResultInterface) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
