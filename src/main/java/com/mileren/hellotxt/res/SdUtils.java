package com.mileren.hellotxt.res;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Checks if external SD Card is present
 *
 */

public final  class SdUtils {
    /**
     * Log tag
     */
    final static String TAG = "SdUtils";

    private static final int THRESHOLD = 10;

    /**
     * Checks if there is an external storage available to use
     *
     * @return True if available, False if not
     */
    public boolean isExternalStoragePresent() {
    	// True only when the state is MEDIA_MOUNTED and the directory exists. Any other state,
    	// including a read-only mount, gives false.
    	Log.v(TAG, "isExternalStoragePresent");
        boolean isExternalPresent = false;
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            isExternalPresent = false;
        } else {
            File sdcard = Environment.getExternalStorageDirectory();
            isExternalPresent = sdcard.exists();
        }
        return isExternalPresent;
    }

    /**
     * Exception thrown if no storage card was present
     */
    public static class NoStorageCardException extends Exception {
        public NoStorageCardException() {
            super("No storage card mounted");
        }
    }

}
