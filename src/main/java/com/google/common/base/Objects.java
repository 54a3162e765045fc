package com.google.common.base;

import com.google.common.annotations.GwtCompatible;

import java.util.Arrays;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;

@GwtCompatible
public final class Objects {
    private Objects() {
    }

    /**
     * Order-sensitive over all arguments; a null array hashes to 0.
     */
    public static int hashCode(@Nullable Object... values) {
        return Arrays.hashCode(values);
    }

    @CheckReturnValue
    public static boolean equal(@Nullable Object a, @Nullable Object b) {
        // The identity check makes two nulls equal; otherwise a.equals decides.
        return a == b || (a != null && a.equals(b));
    }

    @Deprecated
    public static ToStringHelper toStringHelper(Object self) {
        return new ToStringHelper(MoreObjects.simpleName(self.getClass()));
    }

    @Deprecated
    public static final class ToStringHelper {
        private final String className;
        private ValueHolder holderHead;
        private ValueHolder holderTail;
        private boolean omitNullValues;

        ToStringHelper(String className) {
            // The first holder is a sentinel that is never printed; holderTail always points at the
            // tail.
            this.holderHead = new ValueHolder();
            this.holderTail = this.holderHead;
            this.omitNullValues = false;
            this.className = Preconditions.checkNotNull(className);
        }

        // Appends a new holder to the end of the linked list.
        private ValueHolder addHolder() {
            ValueHolder valueHolder = new ValueHolder();
            // Link the new holder after the current tail before moving the tail to it, or the chain
            // breaks.
            this.holderTail.next = valueHolder;
            this.holderTail = valueHolder;
            return valueHolder;
        }

        private ToStringHelper addHolder(String name, @Nullable Object value) {
            ValueHolder valueHolder = addHolder();
            valueHolder.value = value;
            valueHolder.name = Preconditions.checkNotNull(name);
            return this;
        }

        public ToStringHelper add(String name, int value) {
            // The int is stored as its string form, so it prints exactly as String.valueOf gives it.
            return addHolder(name, String.valueOf(value));
        }

        public ToStringHelper add(String name, @Nullable Object value) {
            return addHolder(name, value);
        }

        @Override
        public String toString() {
            boolean omitNullValuesSnapshot = this.omitNullValues;
            StringBuilder builder = new StringBuilder(32).append(this.className).append('{');
            String separator = "";
            // Starts after the sentinel. With no fields added the result is just the class name
            // followed by {}.
            ValueHolder valueHolder = this.holderHead.next;
            while (valueHolder != null) {
                // A skipped null value adds no separator, so no doubled ", " appears. With add("x", 1)
                // and add("y", null) and the flag off, the output ends {x=1, y=null}.
                if (!omitNullValuesSnapshot || valueHolder.value != null) {
                    builder.append(separator);
                    separator = ", ";
                    // A holder without a name prints its value alone, without "=".
                    if (valueHolder.name != null) {
                        builder.append(valueHolder.name).append('=');
                    }
                    builder.append(valueHolder.value);
                }
                valueHolder = valueHolder.next;
            }
            return builder.append('}').toString();
        }

        /**
         * One name and value of a ToStringHelper, linked to the next one; a null name prints the value
         * alone.
         */
        private static final class ValueHolder {
            String name;
            Object value;
            ValueHolder next;
        }
    }
}
