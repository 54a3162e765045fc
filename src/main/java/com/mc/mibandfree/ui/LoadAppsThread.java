package com.mc.mibandfree.ui;

// Thread for slow operations, load applications list in background
class LoadAppsThread extends Thread {
    /**
     * Loads the app list off the main thread and writes the result into the activity.
     */
    LoadAppsThread(MiOverviewActivity activity) {
        this.activity = activity;
    }
    final MiOverviewActivity activity;

    @Override
    public void run() {

        // load applications list
        try {
            // If loading throws, applications keeps its old value, possibly null.
            activity.applications = activity.loadInstalledApps();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
