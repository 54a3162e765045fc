package com.mc.mibandfree.ui;

class MiOverviewColorCallback implements ColorSelectedCallback {
    final MiOverviewActivity activity;

    /**
     * Package-local constructor
     *
     * @param miOverviewActivity parent activity
     */
    MiOverviewColorCallback(final MiOverviewActivity miOverviewActivity) {
        this.activity = miOverviewActivity;
    }

    @Override
    public void onColorSelected(int color) {
        //extract the 3 colors from int
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        //convert the 0-255 values to 0-6
        red = red / 42;
        green = green / 42;
        blue = blue / 42;
        MiOverviewActivity.sendColour(activity, red, green, blue);
        // The full colour is kept after sending the reduced values to the band.
        activity.ledColour = color;
    }
}
