package com.mileren.hellotxt.content;

import android.os.Handler;
import android.os.Message;

/**
 * The results of this internal listener will be propagated, on the handler's thread,
 * to the listener given to the constructor
 *
 * @param <T> The class to be received on result.
 */
public class InternalHandlerListener<T> implements OnContentResultListener<T> {
	/**
	 * arg1 values that tell the handler which callback to forward.
	 */
	private static final int IHL_ONERROR = 0;
	private static final int IHL_ONRESULT = 1;
	private OnContentResultListener<T> mListener = null;
	
	private static final String TAG = "InternalHandlerListener";

	public InternalHandlerListener(OnContentResultListener<T> listener) {
		this.mListener = listener;
	}
	
	/**
	 * Safe to call from any thread. The call is queued and the wrapped listener's onError runs
	 * later on the handler's thread.
	 */
	@Override
	public void onError(final int reason, final String help) {
		Message msg = mHandler.obtainMessage();
		msg.arg1 = IHL_ONERROR;
		msg.arg2 = reason;
		msg.obj = help;
		mHandler.sendMessage(msg);
	}

	/**
	 * Queued like onError. The result is passed by reference in msg.obj.
	 */
	@Override
	public void onResult(T result) {
		Message msg = mHandler.obtainMessage();
		msg.arg1 = IHL_ONRESULT;
		msg.obj = result;
		mHandler.sendMessage(msg);

	}
	
	/**
	 * Created with the instance, so it binds to the constructing thread's Looper. That thread must
	 * have one. Messages are forwarded in the order they were sent.
	 */
	final Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(final Message msg) {
			if ( msg.arg1 == IHL_ONERROR ) {
				mListener.onError(msg.arg2, (String)msg.obj);
			} else {
				// Unchecked cast. Only onResult puts a result in obj, so it is a T.
				T result = (T) msg.obj;
				mListener.onResult(result);
			}
		}
	};

}
