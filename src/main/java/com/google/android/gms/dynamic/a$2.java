package com.google.android.gms.dynamic;

import android.app.Activity;
import android.os.Bundle;

/** Queued inflate. */
class a$2 implements a$a {
    final a_2<?> a;
    final Activity b;
    final Bundle c;
    final Bundle d;

    /**
     * A queued run passes the state merged in a_2; a run with the delegate present, when a_2
     * holds none, passes the state it was given.
     */
    a$2(a_2<?> outer, Activity activity, Bundle attrs, Bundle savedInstanceState) {
        this.a = outer;
        this.b = activity;
        this.c = attrs;
        this.d = savedInstanceState;
    }

    @Override
    public int a() {
        return 0;
    }

    @Override
    public void a(LifecycleDelegate delegate) {
        delegate.a(b, c, a.b_2 != null ? a.b_2 : d);
    }
}
