// Stand-in for the wire reader of a protobuf-style library (javanano CodedInputByteBufferNano) bundled in Google Play services.
package com.google.android.gms.e;

import com.google.protobuf.nano.CodedInputByteBufferNano;

import java.io.IOException;

public final class bq {
    final CodedInputByteBufferNano input;

    public bq(byte[] data) {
        this.input = CodedInputByteBufferNano.newInstance(data);
    }

    /** Next tag, 0 at the end. */
    public int a() throws IOException {
        return input.readTag();
    }

    /** Reads a length-delimited nested message into msg. */
    public void a(by msg) throws IOException {
        int oldLimit = input.pushLimit(input.readRawVarint32());
        msg.b(this);
        input.checkLastTagWas(0);
        input.popLimit(oldLimit);
    }

    public float d() throws IOException {
        return input.readFloat();
    }

    /** Limits reading to the next length bytes; returns the old limit for e(int). */
    public int d(int length) throws IOException {
        return input.pushLimit(length);
    }

    public long e() throws IOException {
        return input.readInt64();
    }

    public void e(int oldLimit) {
        input.popLimit(oldLimit);
    }

    public long f() throws IOException {
        return input.readUInt64();
    }

    public void f(int position) {
        input.rewindToPosition(position);
    }

    public int g() throws IOException {
        return input.readInt32();
    }

    public boolean h() throws IOException {
        return input.readBool();
    }

    public String i() throws IOException {
        return input.readString();
    }

    public byte[] j() throws IOException {
        return input.readBytes();
    }

    public long l() throws IOException {
        return input.readSInt64();
    }

    public int m() throws IOException {
        return input.readRawVarint32();
    }

    /** Bytes left until the current limit. */
    public int q() {
        return input.getBytesUntilLimit();
    }

    public int s() {
        return input.getPosition();
    }
}
