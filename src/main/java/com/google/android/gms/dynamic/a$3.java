package com.google.android.gms.dynamic;

import android.os.Bundle;

/** Queued create. */
class a$3 implements a$a {
    final a_2<?> a;
    final Bundle b;

    /**
     * A queued run passes the state merged in a_2; a run with the delegate present, when a_2
     * holds none, passes the state it was given.
     */
    a$3(a_2<?> outer, Bundle savedInstanceState) {
        this.a = outer;
        this.b = savedInstanceState;
    }

    @Override
    public int a() {
        return 1;
    }

    @Override
    public void a(LifecycleDelegate delegate) {
        delegate.a(a.b_2 != null ? a.b_2 : b);
    }
}
