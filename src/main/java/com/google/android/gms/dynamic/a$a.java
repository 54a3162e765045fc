package com.google.android.gms.dynamic;

/**
 * A lifecycle call waiting for the delegate: its state (inflate 0, create 1, create view 2,
 * start 4, resume 5) and its run on the delegate.
 */
interface a$a {
    int a();

    void a(LifecycleDelegate delegate);
}
