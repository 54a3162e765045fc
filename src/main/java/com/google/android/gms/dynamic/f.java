package com.google.android.gms.dynamic;

/**
 * Handed to a_2's subclass, which calls it once its delegate exists.
 */
public interface f<T extends LifecycleDelegate> {
    void a(T delegate);
}
