// Stand-in for the internal helpers of a protobuf-style library (javanano InternalNano) bundled in Google Play services.
package com.google.android.gms.e;

import com.google.protobuf.nano.InternalNano;

public final class bw {
    /** Lock for the lazily built shared empty arrays. */
    public static final Object a = InternalNano.LAZY_INIT_LOCK;

    private bw() {
    }

    // Array equals/hashCode: null and empty count alike, null elements are skipped.
    public static boolean a(int[] x, int[] y) {
        return InternalNano.equals(x, y);
    }

    public static boolean a(long[] x, long[] y) {
        return InternalNano.equals(x, y);
    }

    public static boolean a(byte[][] x, byte[][] y) {
        return InternalNano.equals(x, y);
    }

    public static boolean a(Object[] x, Object[] y) {
        return InternalNano.equals(x, y);
    }

    public static int a(int[] x) {
        return InternalNano.hashCode(x);
    }

    public static int a(long[] x) {
        return InternalNano.hashCode(x);
    }

    public static int a(byte[][] x) {
        return InternalNano.hashCode(x);
    }

    public static int a(Object[] x) {
        return InternalNano.hashCode(x);
    }
}
