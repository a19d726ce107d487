/*
 * Round-trips several message classes through the write and read helpers and compares the result
 * with the input, which relies on the messages' equals comparing field contents. The other tests
 * pin down that fields at their default add no bytes, and that ProtoTypes.Config keeps an unknown
 * field while bc.f drops it. They also check that out-of-range enum values leave the target field
 * alone, and that a packed run is appended to values already held.
 */
package com.google.android.gms.e;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

import org.junit.Test;

import java.io.IOException;

public class WireFormatTest {

    /** Writes into a buffer of exactly the computed size and checks that it is filled. */
    private static byte[] write(by message) throws IOException {
        byte[] bytes = new byte[message.b()];
        br out = new br(bytes);
        message.a(out);
        assertEquals(0, out.spaceLeft());
        return bytes;
    }

    /**
     * Parses into the instance given rather than a new one, so values already set on it survive
     * unless the input overwrites them; the enum and packed tests depend on this.
     */
    private static <T extends by> T read(T message, byte[] bytes) throws IOException {
        message.b(new bq(bytes));
        return message;
    }

    @Test
    public void eachMessageIsSizedWrittenAndReadBackEqual() throws IOException {
        ProtoTypes.Item item = new ProtoTypes.Item();
        item.key = "k";
        item.value = "v";
        ProtoTypes.Config config = new ProtoTypes.Config();
        config.createdAt = 1500000000000L;
        config.label = "label";
        config.items = new ProtoTypes.Item[] {item, new ProtoTypes.Item()};
        config.detail = new ProtoTypes.TypedValue();
        config.detail.kind = 26;
        config.detail.value = "x";
        config.stats = new ProtoTypes.Stats();
        config.stats.names = new String[] {"a", "b"};
        config.stats.ids = new int[] {-1, 300};
        config.stats.counts = new long[] {Long.MAX_VALUE};
        config.blob = new ProtoTypes.Blob();
        config.blob.payload = new byte[] {1, 2};
        config.blob.chunks = new byte[][] {{3}, {}};
        config.blob.enabled = true;
        config.timeoutMs = -5;
        config.policy = 2;
        config.codes = new int[] {7, 8};
        config.deadline = 9;
        assertEquals(config, read(new ProtoTypes.Config(), write(config)));

        bc.c inner = new bc.c();
        inner.a = new bc.f();
        inner.a.a = 6;
        inner.a.d = new String[] {"t1", "t2"};
        inner.b = new bc.d();
        inner.b.a = 4;
        inner.b.b = false;
        inner.c = true;
        // The same inner object sits under both root.b[0].c and root.c[1].c_3, so it is written
        // twice and must come back as two equal copies.
        bc.a_2 root = new bc.a_2();
        root.a = 1;
        root.b = new bc.e[] {new bc.e()};
        root.b[0].a = -2;
        root.b[0].c = inner;
        root.c = new bc.b_2[] {new bc.b_2(), new bc.b_2()};
        root.c[1].c_3 = new bc.c[] {inner, new bc.c()};
        root.c[1].e = new bc.d();
        root.c[1].e.e = "end";
        assertEquals(root, read(new bc.a_2(), write(root)));

        be.e event = new be.e();
        event.a = 3;
        event.b = new be.b_2[] {new be.b_2()};
        event.b[0].a = new be.c[] {new be.c()};
        event.b[0].a[0].c = 42L;
        event.b[0].a[0].d = 1.5f;
        event.b[0].e = 5;
        event.c = new be.g[] {new be.g()};
        event.c[0].e = -0.25f;
        event.c[0].b = "g";
        event.g_3 = 26L;
        event.p = "p";
        event.z = true;
        event.A = new be.a_2[] {new be.a_2()};
        event.A[0].b = new be.f();
        event.A[0].b.a = new long[] {-1, 2};
        event.A[0].b.b = new long[] {3};
        event.A[0].d = false;
        be.d list = new be.d();
        list.a = new be.e[] {event, new be.e()};
        assertEquals(list, read(new be.d(), write(list)));
    }

    @Test
    public void fieldsAtTheirDefaultAreNotWritten() throws IOException {
        ProtoTypes.Config config = new ProtoTypes.Config();
        // The test's name treats 180000 and an empty label as the defaults of these fields, so
        // setting them explicitly must still write zero bytes.
        config.timeoutMs = 180000;
        config.label = "";
        assertEquals(0, write(config).length);
        ProtoTypes.Blob blob = new ProtoTypes.Blob();
        blob.payload = new byte[0];
        assertEquals(0, write(blob).length);
        assertEquals(0, write(new bc.f()).length);
        assertEquals(0, write(new be.a_2()).length);
    }

    @Test
    public void unknownFieldsAreKeptByProtoTypesAndSkippedByTheOthers() throws IOException {
        // Field 2 is read as the label; field 5 is the one the test treats as unknown to both
        // message classes.
        byte[] bytes = new byte[br.b(2, "label") + br.b(5, "kept")];
        br out = new br(bytes);
        out.a(2, "label");
        out.a(5, "kept");

        ProtoTypes.Config config = read(new ProtoTypes.Config(), bytes);
        assertEquals("label", config.label);
        // Writing gives back the exact input, so the unknown field is kept and written again. It
        // also counts in equals, which is why a Config with only the label differs.
        assertArrayEquals(bytes, write(config));
        ProtoTypes.Config labelOnly = new ProtoTypes.Config();
        labelOnly.label = "label";
        assertNotEquals(labelOnly, config);

        bc.f skipped = read(new bc.f(), bytes);
        assertEquals("label", skipped.b);
        // bc.f keeps field 2 in b and drops field 5, so its output is only as long as the label
        // field alone.
        assertEquals(br.b(2, "label"), write(skipped).length);
    }

    @Test
    public void outOfRangeEnumValuesAreIgnored() throws IOException {
        ProtoTypes.TypedValue typed = new ProtoTypes.TypedValue();
        typed.kind = 27;
        ProtoTypes.TypedValue held = new ProtoTypes.TypedValue();
        held.kind = 3;
        // The held kind 3 survives reading 27, so an unrecognized value leaves the field
        // untouched. A fresh Config shows this as policy 0, and bc.f and bc.d show it as null.
        assertEquals(3, read(held, write(typed)).kind);
        ProtoTypes.Config config = new ProtoTypes.Config();
        config.policy = 3;
        assertEquals(0, read(new ProtoTypes.Config(), write(config)).policy);
        bc.f f = new bc.f();
        f.a = 7;
        assertNull(read(new bc.f(), write(f)).a);
        bc.d d = new bc.d();
        d.a = 5;
        assertNull(read(new bc.d(), write(d)).a);
    }

    @Test
    public void packedRunsAppendToHeldValues() throws IOException {
        long[] values = {1, 300, -1};
        int length = 0;
        for (long value : values) {
            length += br.d(value);
        }
        // The loop above must total what writeInt64NoTag writes, which for 1, 300 and -1 is 1, 2
        // and 10 bytes, 13 in all. Adding one tag byte (field 1, wire type 2) and one length byte
        // gives a 15-byte buffer.
        byte[] bytes = new byte[1 + CodedOutputByteBufferNano.computeRawVarint32Size(length) + length];
        CodedOutputByteBufferNano out = CodedOutputByteBufferNano.newInstance(bytes);
        out.writeTag(1, 2);
        out.writeRawVarint32(length);
        for (long value : values) {
            out.writeInt64NoTag(value);
        }
        be.f held = new be.f();
        held.a = new long[] {7};
        // The parsed run lands after the held 7 instead of replacing it.
        assertArrayEquals(new long[] {7, 1, 300, -1}, read(held, bytes).a);
    }
}
