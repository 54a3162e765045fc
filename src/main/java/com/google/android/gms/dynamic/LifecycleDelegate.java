package com.google.android.gms.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The object that a_2 forwards lifecycle calls to once it has been handed one.
 */
public interface LifecycleDelegate {
    /** inflate */
    void a(Activity activity, Bundle attrs, Bundle savedInstanceState);

    /** create */
    void a(Bundle savedInstanceState);

    /** create view */
    View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** start */
    void a();

    /** resume */
    void b();

    /** save instance state */
    void b(Bundle outState);

    /** pause */
    void c();

    /** stop */
    void d();

    /** destroy view */
    void e();

    /** destroy */
    void f();

    /** low memory */
    void g();
}
