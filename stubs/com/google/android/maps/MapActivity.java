/*
 * Stand-in for the Maps v1 add-on library (com.google.android.maps), which no registry serves.
 * A plain activity base: a screen that holds a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
