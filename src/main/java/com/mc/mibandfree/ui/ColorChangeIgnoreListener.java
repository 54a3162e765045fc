/*
 * Discards live colour changes on the picker wheel; only the colour confirmed with the done button
 * is used.
 */
package com.mc.mibandfree.ui;

import com.larswerkman.holocolorpicker.ColorPicker;

final class ColorChangeIgnoreListener implements ColorPicker.OnColorChangedListener {
    @Override
    public void onColorChanged(final int color) {
        //ignore color changes
    }
}
