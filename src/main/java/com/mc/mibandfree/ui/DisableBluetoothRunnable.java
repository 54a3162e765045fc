package com.mc.mibandfree.ui;

// Start a new thread that turns bluetooth off and on again, then restarts the search
class DisableBluetoothRunnable implements Runnable {
    /**
     * Starts a worker thread so the waits below do not block the thread that runs this.
     */
    DisableBluetoothRunnable(SearchingMiFitActivity activity) {
        this.activity = activity;
    }
    final SearchingMiFitActivity activity;

    @Override
    public void run() {
        new Thread(new BluetoothToggleRunnable(this)).start();
    }
}
