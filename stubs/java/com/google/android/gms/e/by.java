// Stand-in for the message base class of a protobuf-style library (javanano MessageNano) bundled in Google Play services.
package com.google.android.gms.e;

import java.io.IOException;

public abstract class by {
    /** Size last computed by b(); -1 until then. */
    protected volatile int B = -1;

    /** Writes the fields; the base has none. */
    public void a(br out) throws IOException {
    }

    /** Size of what a(br) writes; the base writes nothing. */
    protected int b() {
        return 0;
    }

    /** Merges fields read from in into this message. */
    public abstract by b(bq in) throws IOException;
}
