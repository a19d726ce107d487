// Stand-in for the extendable-message class of a protobuf-style library (javanano ExtendableMessageNano) bundled in Google Play services: keeps unknown fields.
package com.google.android.gms.e;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class bs<T extends bs<T>> extends by {
    /** Unknown fields read by mergeFrom, written back after the known ones; null when none. */
    protected UnknownFields f;

    /** Keeps the field under tag as read; false when parsing must stop (end of group). */
    protected boolean a(bq in, int tag) throws IOException {
        int start = in.input.getPosition();
        if (!in.input.skipField(tag)) {
            return false;
        }
        if (f == null) {
            f = new UnknownFields();
        }
        f.fields.add(new UnknownField(tag, in.input.getData(start, in.input.getPosition() - start)));
        return true;
    }

    @Override
    public void a(br out) throws IOException {
        if (f != null) {
            for (UnknownField field : f.fields) {
                out.output.writeRawVarint32(field.tag);
                out.output.writeRawBytes(field.bytes);
            }
        }
    }

    @Override
    protected int b() {
        int size = 0;
        if (f != null) {
            for (UnknownField field : f.fields) {
                size += CodedOutputByteBufferNano.computeRawVarint32Size(field.tag) + field.bytes.length;
            }
        }
        return size;
    }

    /** The stored unknown fields in the order read. */
    public static final class UnknownFields {
        final List<UnknownField> fields = new ArrayList<>();

        /** True when no field is stored. */
        public boolean b() {
            return fields.isEmpty();
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof UnknownFields && fields.equals(((UnknownFields) o).fields);
        }

        @Override
        public int hashCode() {
            return fields.hashCode();
        }
    }

    static final class UnknownField {
        final int tag;
        final byte[] bytes;

        UnknownField(int tag, byte[] bytes) {
            this.tag = tag;
            this.bytes = bytes;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof UnknownField && tag == ((UnknownField) o).tag && Arrays.equals(bytes, ((UnknownField) o).bytes);
        }

        @Override
        public int hashCode() {
            return 31 * tag + Arrays.hashCode(bytes);
        }
    }
}
