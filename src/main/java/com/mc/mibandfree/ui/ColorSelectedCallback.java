package com.mc.mibandfree.ui;

/**
 * Defines a callback, that is called when the color is selected
 */
public interface ColorSelectedCallback {

    /**
     * Method to call, if the color is picked in the color dialog
     *
     * @param color new color as int
     */
    void onColorSelected(final int color);
}
