package com.google.android.gms.dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Queued create view: the delegate's view replaces whatever the frame holds. */
class a$4 implements a$a {
    final a_2<?> a;
    final FrameLayout b;
    final LayoutInflater c;
    final ViewGroup d;
    final Bundle e;

    /**
     * A queued run passes the state merged in a_2; a run with the delegate present, when a_2
     * holds none, passes the state it was given.
     */
    a$4(a_2<?> outer, FrameLayout frame, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.a = outer;
        this.b = frame;
        this.c = inflater;
        this.d = container;
        this.e = savedInstanceState;
    }

    @Override
    public int a() {
        return 2;
    }

    @Override
    public void a(LifecycleDelegate delegate) {
        b.removeAllViews();
        b.addView(delegate.a(c, d, a.b_2 != null ? a.b_2 : e));
    }
}
