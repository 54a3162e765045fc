/*
 * Colour picker callback: sets the picked colour as the default band colour in the preferences,
 * then redraws the settings screen's colour preview.
 */
package com.mc.mibandfree.ui;

class BandColourPickedListener implements ColorSelectedCallback {
    BandColourPickedListener(BandColourClickListener owner) { this.owner = owner; }
    final BandColourClickListener owner;

    @Override public void onColorSelected(int color) {
        owner.activity.preferences.setmBandColourDefault(color);
        owner.activity.updateColourPreview();
    }
}
