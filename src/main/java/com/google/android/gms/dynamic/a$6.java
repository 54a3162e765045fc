package com.google.android.gms.dynamic;

/** Queued start. */
class a$6 implements a$a {
    final a_2<?> a;

    a$6(a_2<?> outer) {
        this.a = outer;
    }

    @Override
    public int a() {
        return 4;
    }

    @Override
    public void a(LifecycleDelegate delegate) {
        delegate.a();
    }
}
