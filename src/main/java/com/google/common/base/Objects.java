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
    public static int a(@Nullable Object... values) {
        return Arrays.hashCode(values);
    }

    @CheckReturnValue
    public static boolean a(@Nullable Object a, @Nullable Object b) {
        // The identity check makes two nulls equal; otherwise a.equals decides.
        return a == b || (a != null && a.equals(b));
    }

    @Deprecated
    public static Objects$ToStringHelper a(Object self) {
        return new Objects$ToStringHelper(MoreObjects.b(self.getClass()));
    }
}
