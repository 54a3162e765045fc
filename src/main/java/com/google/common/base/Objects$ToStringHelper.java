package com.google.common.base;

import javax.annotation.Nullable;

@Deprecated
public final class Objects$ToStringHelper {
    private final String a;
    private Objects$ToStringHelper$ValueHolder b;
    private Objects$ToStringHelper$ValueHolder c;
    private boolean d;

    Objects$ToStringHelper(String className) {
        // The first holder is a sentinel that is never printed; c always points at the tail.
        this.b = new Objects$ToStringHelper$ValueHolder();
        this.c = this.b;
        this.d = false;
        this.a = Preconditions.a(className);
    }

    // Appends a new holder to the end of the linked list.
    private Objects$ToStringHelper$ValueHolder a() {
        Objects$ToStringHelper$ValueHolder valueHolder = new Objects$ToStringHelper$ValueHolder();
        // Link the new holder after the current tail before moving the tail to it, or the chain
        // breaks.
        this.c.c = valueHolder;
        Objects$ToStringHelper$ValueHolder added = valueHolder;
        this.c = valueHolder;
        return added;
    }

    private Objects$ToStringHelper b(String name, @Nullable Object value) {
        Objects$ToStringHelper$ValueHolder valueHolder = a();
        valueHolder.b = value;
        valueHolder.a = Preconditions.a(name);
        return this;
    }

    public Objects$ToStringHelper a(String name, int value) {
        // The int is stored as its string form, so it prints exactly as String.valueOf gives it.
        return b(name, String.valueOf(value));
    }

    public Objects$ToStringHelper a(String name, @Nullable Object value) {
        return b(name, value);
    }

    @Override
    public String toString() {
        boolean omitNullValuesSnapshot = this.d;
        StringBuilder builder = new StringBuilder(32).append(this.a).append('{');
        String separator = "";
        // Starts after the sentinel. With no fields added the result is just the class name
        // followed by {}.
        Objects$ToStringHelper$ValueHolder valueHolder = this.b.c;
        while (valueHolder != null) {
            // A skipped null value adds no separator, so no doubled ", " appears. With a("x", 1)
            // and a("y", null) and the flag off, the output ends {x=1, y=null}.
            if (!omitNullValuesSnapshot || valueHolder.b != null) {
                builder.append(separator);
                separator = ", ";
                // A holder without a name prints its value alone, without "=".
                if (valueHolder.a != null) {
                    builder.append(valueHolder.a).append('=');
                }
                builder.append(valueHolder.b);
            }
            valueHolder = valueHolder.c;
        }
        return builder.append('}').toString();
    }
}
