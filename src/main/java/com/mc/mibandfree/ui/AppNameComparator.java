package com.mc.mibandfree.ui;

import com.mc.mibandfree.model.Application;

import java.util.Comparator;

class AppNameComparator implements Comparator {
    final MiOverviewActivity activity;

    /**
     * Package-local constructor
     * @param miOverviewActivity parent activity
     */
    AppNameComparator(final MiOverviewActivity miOverviewActivity) {
        this.activity = miOverviewActivity;
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        //sort alphabetically by name, order is equal if
        // names are the same ignoring the case
        return ((Application) o1).getmAppName().
            compareToIgnoreCase(((Application) o2).getmAppName());
    }
}
