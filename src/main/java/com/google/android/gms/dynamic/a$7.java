package com.google.android.gms.dynamic;

/** Queued resume. */
class a$7 implements a$a {
    final a_2<?> a;

    a$7(a_2<?> outer) {
        this.a = outer;
    }

    @Override
    public int a() {
        return 5;
    }

    @Override
    public void a(LifecycleDelegate delegate) {
        delegate.b();
    }
}
