package com.google.android.gms.dynamic;

import android.os.Bundle;

/** Queued create. */
class a$3 implements a$a {
    final a_2<?> a;

    /** The saved state is not kept: the run passes the state merged in a_2. */
    a$3(a_2<?> outer, Bundle savedInstanceState) {
        this.a = outer;
    }

    @Override
    public int a() {
        return 1;
    }

    @Override
    public void a(LifecycleDelegate delegate) {
        delegate.a(a.b_2);
    }
}
