// Stand-in for the wire-format helpers of a protobuf-style library (javanano WireFormatNano) bundled in Google Play services.
package com.google.android.gms.e;

import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class cb {
    public static final int[] a = WireFormatNano.EMPTY_INT_ARRAY;
    public static final long[] b = WireFormatNano.EMPTY_LONG_ARRAY;
    public static final String[] f = WireFormatNano.EMPTY_STRING_ARRAY;
    public static final byte[][] g = WireFormatNano.EMPTY_BYTES_ARRAY;
    public static final byte[] h = WireFormatNano.EMPTY_BYTES;

    private cb() {
    }

    /** Skips an unknown field; false when parsing must stop (end of group). */
    public static boolean a(bq in, int tag) throws IOException {
        return WireFormatNano.parseUnknownField(in.input, tag);
    }

    /** Number of consecutive fields with this tag from here; the reader stays where it is. */
    public static int b(bq in, int tag) throws IOException {
        return WireFormatNano.getRepeatedFieldArrayLength(in.input, tag);
    }
}
