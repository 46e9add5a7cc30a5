/*
 * Equality, hash and toString helpers built on java.util.Objects and Arrays.
 */
package com.google.android.gms.common.internal;

import java.util.Arrays;
import java.util.Objects;

/**
 * Stand-in for Google Play Services' equals / hashCode / toString helper.
 */
public final class zzw {

    public static boolean a(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hashCode(Object... values) {
        return Arrays.hashCode(values);
    }

    public static zza f(Object object) {
        return new zza(object);
    }

    /** Builds "Name{key=value, ...}". */
    public static final class zza {
        private final StringBuilder text;
        private int count;

        zza(Object object) {
            text = new StringBuilder(object.getClass().getSimpleName()).append('{');
        }

        public zza a(String name, Object value) {
            text.append(count++ > 0 ? ", " : "").append(name).append('=').append(value);
            return this;
        }

        @Override
        public String toString() {
            return text + "}";
        }
    }
}
