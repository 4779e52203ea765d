/*
 * Callback pair for asynchronous content requests: onResult receives the parsed value, onError a
 * status code and message.
 */
package com.mileren.hellotxt.content;

public interface OnContentResultListener<T> {
	
	public static final int CONTENTRESULT_OPERATION_IN_PROGRESS=0;
	public static final int CONTENTRESULT_NO_ERROR=-1;
	public static final int CONTENTRESULT_ERROR_EXCEPTION=1;
	
	public void onResult(T result);
	public void onError(int status,String message);
}
