/*
 * Receives the colour chosen in the picker for the incoming-call screen, stores it as the
 * activity's band colour and redraws the preview. Saving happens separately, through the save
 * button.
 */
package com.mc.mibandfree.ui;

class IncomingCallColorCallback implements ColorSelectedCallback {

    final IncomingCallColorListener owner;

    /**
     * Package-local constructor
     *
     * @param incomingCallColorListener owner
     */
    IncomingCallColorCallback(final IncomingCallColorListener incomingCallColorListener) {
        this.owner = incomingCallColorListener;
    }

    @Override
    public void onColorSelected(final int color) {
        owner.activity.bandColor = color;
        owner.activity.drawColorPreview();
    }
}
