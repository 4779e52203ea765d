package com.mileren.hellotxt.res;

/**
 * Shared codes and keys. Abstract, so it cannot be instantiated.
 */
public abstract class Constant {
	
	
	
	/**
	 * IO error
	 */
	public static final int ERROR_CODE_IO_EXCEPTION = 1;

	/**
	 * Invalid URL
	 */
	public static final int ERROR_CODE_INVALID_URL = 2;

	
	/**
	 * Extra key for the selected color
	 */
	public static final String EXTRA_COLOR = "SETCOLOR";

}
