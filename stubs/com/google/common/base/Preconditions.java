/*
 * Stand-in for the one Preconditions check that Objects.ToStringHelper calls, written here
 * because the full library would clash with the project's own com.google.common.base.Objects.
 */
package com.google.common.base;

public final class Preconditions {
    private Preconditions() {
    }

    /** Returns the reference; null throws NullPointerException. */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
