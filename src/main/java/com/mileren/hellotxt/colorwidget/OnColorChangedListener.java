package com.mileren.hellotxt.colorwidget;

import android.view.View;

/**
 * Interface that notifies the observes (listeners) that the color has been
 * changed or selected.
 */
public interface OnColorChangedListener {

    /**
     * Callback method to notify that the color has been changed.
     */
    public void onColorChanged(View colorPicker, int color);

    /**
     * Callback method to notify that the color has been finally picked.
     */
    public void onColorPicked(View colorPicker, int color);
}
