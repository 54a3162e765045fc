/*
 * Stand-in for the one MoreObjects call that Objects.toStringHelper(Object) makes, written here
 * because the full library would clash with the project's own com.google.common.base.Objects.
 */
package com.google.common.base;

public final class MoreObjects {
    private MoreObjects() {
    }

    /** The name a ToStringHelper prints before the braces: the class's simple name. */
    static String simpleName(Class<?> clazz) {
        return clazz.getSimpleName();
    }
}
