package com.google.android.gms.dynamic;

/**
 * Handed to DeferredLifecycleHelper's subclass, which calls it once its delegate exists.
 */
public interface OnDelegateCreatedListener<T extends LifecycleDelegate> {
    void onDelegateCreated(T delegate);
}
