package com.google.android.gms.dynamic;

/**
 * Takes the delegate, replays the queued calls in order, then drops the queue and saved state.
 */
class a$1<T extends LifecycleDelegate> implements f<T> {
    final a_2<T> a;

    a$1(a_2<T> outer) {
        this.a = outer;
    }

    @Override
    public void a(T delegate) {
        a.a = delegate;
        if (a.c != null) {
            for (a$a action : a.c) {
                action.a(delegate);
            }
            a.c.clear();
        }
        a.b_2 = null;
    }
}
