// Stand-in for the wire writer and size functions of a protobuf-style library (javanano CodedOutputByteBufferNano) bundled in Google Play services.
package com.google.android.gms.e;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import java.io.IOException;

public final class br {
    final CodedOutputByteBufferNano output;

    public br(byte[] buffer) {
        this.output = CodedOutputByteBufferNano.newInstance(buffer);
    }

    public int spaceLeft() {
        return output.spaceLeft();
    }

    public void a(int field, int value) throws IOException {
        output.writeInt32(field, value);
    }

    public void a(int field, long value) throws IOException {
        output.writeInt64(field, value);
    }

    public void b(int field, long value) throws IOException {
        output.writeUInt64(field, value);
    }

    public void c(int field, long value) throws IOException {
        output.writeSInt64(field, value);
    }

    public void a(int field, boolean value) throws IOException {
        output.writeBool(field, value);
    }

    public void a(int field, float value) throws IOException {
        output.writeFloat(field, value);
    }

    public void a(int field, String value) throws IOException {
        output.writeString(field, value);
    }

    public void a(int field, byte[] value) throws IOException {
        output.writeBytes(field, value);
    }

    /** Writes msg as a length-delimited nested message. */
    public void a(int field, by msg) throws IOException {
        output.writeTag(field, 2);
        msg.B = msg.b();
        output.writeRawVarint32(msg.B);
        msg.a(this);
    }

    public static int b(int field, String value) {
        return CodedOutputByteBufferNano.computeStringSize(field, value);
    }

    public static int b(int field, boolean value) {
        return CodedOutputByteBufferNano.computeBoolSize(field, value);
    }

    public static int b(int field, byte[] value) {
        return CodedOutputByteBufferNano.computeBytesSize(field, value);
    }

    public static int b(int field, float value) {
        return CodedOutputByteBufferNano.computeFloatSize(field, value);
    }

    public static int c(int field, int value) {
        return CodedOutputByteBufferNano.computeInt32Size(field, value);
    }

    public static int c(int field, by msg) {
        msg.B = msg.b();
        return CodedOutputByteBufferNano.computeTagSize(field) + CodedOutputByteBufferNano.computeRawVarint32Size(msg.B) + msg.B;
    }

    public static int d(int field, long value) {
        return CodedOutputByteBufferNano.computeUInt64Size(field, value);
    }

    public static int e(int field, long value) {
        return CodedOutputByteBufferNano.computeSInt64Size(field, value);
    }

    public static int b(String value) {
        return CodedOutputByteBufferNano.computeStringSizeNoTag(value);
    }

    public static int c(byte[] value) {
        return CodedOutputByteBufferNano.computeBytesSizeNoTag(value);
    }

    public static int c(int value) {
        return CodedOutputByteBufferNano.computeInt32SizeNoTag(value);
    }

    public static int d(long value) {
        return CodedOutputByteBufferNano.computeInt64SizeNoTag(value);
    }

    public static int e(long value) {
        return CodedOutputByteBufferNano.computeUInt64SizeNoTag(value);
    }
}
