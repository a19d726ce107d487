/*
 * Defines five message classes (Blob, Config, Item, Stats and TypedValue) that write, size, read,
 * compare and hash numbered fields. Their tag values are the field number times eight plus a wire
 * type, as in the protocol buffer encoding. Config nests an Item list, a Stats, a TypedValue and a
 * Blob, and its write, size and merge steps hand each nested value to that class's own methods. In
 * every class, a() emits only non-default fields and then calls super.a. b() must total the same
 * fields under the same conditions. mergeFrom() loops over tags until it reads tag 0 or the base
 * a(reader, tag) rejects a tag, and it merges into the current object, so call clear() first when
 * earlier values must not survive.
 */
package com.google.android.gms.e;

import java.io.IOException;
import java.util.Arrays;

/**
 * The interface serves only as a container; as interface members, the nested classes are
 * implicitly public and static.
 */
public interface ProtoTypes {

    /**
     * Holds one byte-array payload (field 1), a repeated list of byte arrays (field 2) and a flag
     * (field 3), and Config carries it as field 16.
     */
    final class Blob extends bs<Blob> {
        /**
         * Payload counts as unset when its bytes equal cb.h by content, so any array with the same
         * contents is skipped on write and in the size, not just the cb.h instance itself.
         */
        public byte[] payload = cb.h;
        /**
         * Entries may be null: write and size both skip null chunks, so they never reach the
         * output.
         */
        public byte[][] chunks = cb.g;
        public boolean enabled = false;

        /**
         * Sets the inherited f and B directly rather than calling clear(), ending in the same
         * state clear() leaves them in.
         */
        public Blob() {
            this.f = null;
            this.B = -1;
        }

        @Override
        public void a(br codedOutput) throws IOException {
            // Fields go out in ascending field number, and b() must count exactly these fields
            // under exactly these conditions.
            if (!Arrays.equals(this.payload, cb.h)) {
                codedOutput.a(1, this.payload);
            }
            // Each non-null chunk becomes its own field-2 entry, so an array {x, null, y} emits
            // two entries and the null is lost on a round trip.
            if (this.chunks != null && this.chunks.length > 0) {
                for (int i = 0; i < this.chunks.length; i++) {
                    byte[] chunk = this.chunks[i];
                    if (chunk != null) {
                        codedOutput.a(2, chunk);
                    }
                }
            }
            // False is the default and is never written, so a reader sees field 3 only when it is
            // true.
            if (this.enabled) {
                codedOutput.a(3, this.enabled);
            }
            // Whatever the base class writes follows the known fields, after field 3.
            super.a(codedOutput);
        }

        @Override
        protected int b() {
            // Starts from the base class size so that the total also covers what super.a writes.
            int computeSerializedSize = super.b();
            if (!Arrays.equals(this.payload, cb.h)) {
                computeSerializedSize += br.b(1, this.payload);
            }
            if (this.chunks != null && this.chunks.length > 0) {
                // Only non-null chunks are counted, matching the null skip in a().
                int dataSize = 0;
                int dataCount = 0;
                for (int i = 0; i < this.chunks.length; i++) {
                    byte[] chunk = this.chunks[i];
                    if (chunk != null) {
                        dataCount++;
                        dataSize += br.c(chunk);
                    }
                }
                // Each counted chunk adds one byte for its tag, because tag 18 (2*8+2) is below
                // 128 and fits in one varint byte. For {x, null, y}, dataCount is 2, so 2 tag
                // bytes are added on top of br.c for x and y.
                computeSerializedSize = (computeSerializedSize + dataSize) + (dataCount * 1);
            }
            // The flag adds br.b(3, true) only when set, mirroring the check in a().
            return this.enabled ? computeSerializedSize + br.b(3, this.enabled) : computeSerializedSize;
        }

        @Override
        public by b(bq codedInputReader) throws IOException {
            // Routes the base class's generic read hook to the typed merge, so both entry points
            // parse the same way.
            return mergeFrom(codedInputReader);
        }

        /**
         * Returns this for chaining; both arrays go back to the shared cb constants rather than
         * being emptied in place.
         */
        public Blob clear() {
            this.payload = cb.h;
            this.chunks = cb.g;
            this.enabled = false;
            this.f = null;
            this.B = -1;
            return this;
        }

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj == this) {
                result = true;
            } else if (obj instanceof Blob) {
                Blob blob = (Blob) obj;
                // Payload is compared by byte content, chunks through bw.a, and the flag directly;
                // the f check runs only when all three match.
                if (Arrays.equals(this.payload, blob.payload) && bw.a(this.chunks, blob.chunks) && this.enabled == blob.enabled) {
                    // A null f and an f whose b() returns true count as the same, so two blobs
                    // that differ only in that way still compare equal; otherwise f.equals
                    // decides.
                    result = (this.f == null || this.f.b()) ? blob.f == null || blob.f.b() : this.f.equals(blob.f);
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            // 527 is 17*31, the usual seed. The hash takes the same fields in the same order as
            // equals, maps the flag to 1231/1237 as Boolean.hashCode does, and adds 0 for f under
            // the same condition equals treats as empty, so equal objects hash equally.
            return ((((getClass().getName().hashCode() + 527) * 31 + Arrays.hashCode(this.payload)) * 31 + bw.a(this.chunks)) * 31 + (this.enabled ? 1231 : 1237)) * 31 + ((this.f == null || this.f.b()) ? 0 : this.f.hashCode());
        }

        public Blob mergeFrom(bq codedInputReader) throws IOException {
            while (true) {
                // Each pass reads one tag; tag 0 leaves the switch and returns this.
                int tag = codedInputReader.a();
                switch (tag) {
                    case 0:
                        break;
                    // Tag 10 is field 1 with wire type 2 (1*8+2); a repeated occurrence replaces
                    // the payload, so the last one wins.
                    case 10:
                        this.payload = codedInputReader.j();
                        continue;
                    case 18:
                        // The count comes from cb.b for tag 18; the array grows by that count and
                        // existing chunks are copied to the front, so merging appends.
                        int count = cb.b(codedInputReader, 18);
                        int length = this.chunks == null ? 0 : this.chunks.length;
                        byte[][] newChunks = new byte[(count + length)][];
                        if (length != 0) {
                            System.arraycopy(this.chunks, 0, newChunks, 0, length);
                        }
                        // With 2 chunks held and count 3, newChunks has 5 slots: this loop fills
                        // slots 2 and 3, reading the tag that follows each, and slot 4 is read
                        // below with no tag read, leaving the next tag for the outer loop.
                        while (length < newChunks.length - 1) {
                            newChunks[length] = codedInputReader.j();
                            codedInputReader.a();
                            length++;
                        }
                        newChunks[length] = codedInputReader.j();
                        this.chunks = newChunks;
                        continue;
                    // Tag 24 is field 3 with wire type 0 (3*8+0).
                    case 24:
                        this.enabled = codedInputReader.h();
                        continue;
                    default:
                        // Any other tag goes to the base a(reader, tag): parsing stops when it
                        // returns false and otherwise continues with the next tag.
                        if (!a(codedInputReader, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }
    }

    /**
     * Holds twenty fields numbered 1 to 22, with no fields 4 or 5: longs, ints, strings, byte
     * arrays, a flag, a repeated Item list, nested Stats, TypedValue and Blob messages, and a
     * repeated int list.
     */
    final class Config extends bs<Config> {
        public long createdAt = 0;
        public long updatedAt = 0;
        public long expiresAt = 0;
        public String label = "";
        public int level = 0;
        public int mode = 0;
        public boolean enabled = false;
        /**
         * Starts as the single zero-length array from Item.emptyArray, so new Configs share it
         * instead of each allocating one.
         */
        public Item[] items = Item.emptyArray();
        /**
         * Nested messages start null and are written only when set; mergeFrom creates them on
         * first use.
         */
        public TypedValue detail = null;
        public byte[] hashKey = cb.h;
        public byte[] token = cb.h;
        public byte[] signature = cb.h;
        public Stats stats = null;
        public String region = "";
        /**
         * The only field whose default is not zero: 180000 is neither written nor sized, and
         * clear() restores it.
         */
        public long timeoutMs = 180000;
        public Blob blob = null;
        public byte[] payload = cb.h;
        /**
         * mergeFrom stores only 0, 1 or 2 here; see the tag 152 case.
         */
        public int policy = 0;
        public int[] codes = cb.a;
        public long deadline = 0;

        public Config() {
            this.f = null;
            this.B = -1;
        }

        /**
         * Writes in field number order; the nested classes write their own contents through
         * codedOutput.a(n, message).
         */
        @Override
        public void a(br codedOutput) throws IOException {
            if (this.createdAt != 0) {
                codedOutput.b(1, this.createdAt);
            }
            if (!this.label.equals("")) {
                codedOutput.a(2, this.label);
            }
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i++) {
                    Item item = this.items[i];
                    if (item != null) {
                        codedOutput.a(3, item);
                    }
                }
            }
            if (!Arrays.equals(this.hashKey, cb.h)) {
                codedOutput.a(6, this.hashKey);
            }
            // A nested message is written whenever it is non-null, even if all its own fields hold
            // defaults, so an empty Stats still produces a field-7 entry.
            if (this.stats != null) {
                codedOutput.a(7, this.stats);
            }
            if (!Arrays.equals(this.token, cb.h)) {
                codedOutput.a(8, this.token);
            }
            if (this.detail != null) {
                codedOutput.a(9, this.detail);
            }
            if (this.enabled) {
                codedOutput.a(10, this.enabled);
            }
            if (this.level != 0) {
                codedOutput.a(11, this.level);
            }
            if (this.mode != 0) {
                codedOutput.a(12, this.mode);
            }
            if (!Arrays.equals(this.signature, cb.h)) {
                codedOutput.a(13, this.signature);
            }
            if (!this.region.equals("")) {
                codedOutput.a(14, this.region);
            }
            // Field 15 is written with c() and sized with e(), a pair no other long here uses. A
            // change on one side needs the matching change in b() and in the tag 120 case, which
            // reads with l().
            if (this.timeoutMs != 180000) {
                codedOutput.c(15, this.timeoutMs);
            }
            if (this.blob != null) {
                codedOutput.a(16, this.blob);
            }
            if (this.updatedAt != 0) {
                codedOutput.b(17, this.updatedAt);
            }
            if (!Arrays.equals(this.payload, cb.h)) {
                codedOutput.a(18, this.payload);
            }
            if (this.policy != 0) {
                codedOutput.a(19, this.policy);
            }
            // Every code is written as its own unpacked field-20 entry, though mergeFrom also
            // accepts the packed form under tag 162.
            if (this.codes != null && this.codes.length > 0) {
                for (int i = 0; i < this.codes.length; i++) {
                    codedOutput.a(20, this.codes[i]);
                }
            }
            if (this.expiresAt != 0) {
                codedOutput.b(21, this.expiresAt);
            }
            if (this.deadline != 0) {
                codedOutput.b(22, this.deadline);
            }
            // Base class output again goes last.
            super.a(codedOutput);
        }

        @Override
        protected int b() {
            // Must mirror a() field for field; a mismatch makes the computed size disagree with
            // the bytes actually written.
            int computeSerializedSize = super.b();
            if (this.createdAt != 0) {
                computeSerializedSize += br.d(1, this.createdAt);
            }
            if (!this.label.equals("")) {
                computeSerializedSize += br.b(2, this.label);
            }
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i++) {
                    Item item = this.items[i];
                    if (item != null) {
                        computeSerializedSize += br.c(3, item);
                    }
                }
            }
            if (!Arrays.equals(this.hashKey, cb.h)) {
                computeSerializedSize += br.b(6, this.hashKey);
            }
            if (this.stats != null) {
                computeSerializedSize += br.c(7, this.stats);
            }
            if (!Arrays.equals(this.token, cb.h)) {
                computeSerializedSize += br.b(8, this.token);
            }
            if (this.detail != null) {
                computeSerializedSize += br.c(9, this.detail);
            }
            if (this.enabled) {
                computeSerializedSize += br.b(10, this.enabled);
            }
            if (this.level != 0) {
                computeSerializedSize += br.c(11, this.level);
            }
            if (this.mode != 0) {
                computeSerializedSize += br.c(12, this.mode);
            }
            if (!Arrays.equals(this.signature, cb.h)) {
                computeSerializedSize += br.b(13, this.signature);
            }
            if (!this.region.equals("")) {
                computeSerializedSize += br.b(14, this.region);
            }
            if (this.timeoutMs != 180000) {
                // Uses e() to match the c() write of field 15 in a().
                computeSerializedSize += br.e(15, this.timeoutMs);
            }
            if (this.blob != null) {
                computeSerializedSize += br.c(16, this.blob);
            }
            if (this.updatedAt != 0) {
                computeSerializedSize += br.d(17, this.updatedAt);
            }
            if (!Arrays.equals(this.payload, cb.h)) {
                computeSerializedSize += br.b(18, this.payload);
            }
            if (this.policy != 0) {
                computeSerializedSize += br.c(19, this.policy);
            }
            if (this.codes != null && this.codes.length > 0) {
                int dataSize = 0;
                for (int code : this.codes) {
                    dataSize += br.c(code);
                }
                // Each code adds two tag bytes, because tag 160 (20*8+0) exceeds 127 and so takes
                // two varint bytes; three codes add 6 bytes plus br.c of each value.
                computeSerializedSize = (computeSerializedSize + dataSize) + (this.codes.length * 2);
            }
            if (this.expiresAt != 0) {
                computeSerializedSize += br.d(21, this.expiresAt);
            }
            // The deadline is sized last, just as it is written last in a().
            return this.deadline != 0 ? computeSerializedSize + br.d(22, this.deadline) : computeSerializedSize;
        }

        @Override
        public by b(bq codedInputReader) throws IOException {
            // Same dispatch as in Blob: the base read hook lands in the typed merge.
            return mergeFrom(codedInputReader);
        }

        /**
         * Restores every declared default, including timeoutMs at 180000 and the shared empty Item
         * array, and returns this.
         */
        public Config clear() {
            this.createdAt = 0;
            this.updatedAt = 0;
            this.expiresAt = 0;
            this.label = "";
            this.level = 0;
            this.mode = 0;
            this.enabled = false;
            this.items = Item.emptyArray();
            this.detail = null;
            this.hashKey = cb.h;
            this.token = cb.h;
            this.signature = cb.h;
            this.stats = null;
            this.region = "";
            this.timeoutMs = 180000;
            this.blob = null;
            this.payload = cb.h;
            this.policy = 0;
            this.codes = cb.a;
            this.deadline = 0;
            this.f = null;
            this.B = -1;
            return this;
        }

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj == this) {
                result = true;
            } else if (obj instanceof Config) {
                Config config = (Config) obj;
                // Compares all twenty fields: arrays by content through Arrays.equals or bw.a,
                // strings and nested messages with null-aware equals.
                if (this.createdAt == config.createdAt && this.updatedAt == config.updatedAt && this.expiresAt == config.expiresAt && (this.label == null ? config.label == null : this.label.equals(config.label)) && this.level == config.level && this.mode == config.mode && this.enabled == config.enabled && bw.a(this.items, config.items) && (this.detail == null ? config.detail == null : this.detail.equals(config.detail)) && Arrays.equals(this.hashKey, config.hashKey) && Arrays.equals(this.token, config.token) && Arrays.equals(this.signature, config.signature) && (this.stats == null ? config.stats == null : this.stats.equals(config.stats)) && (this.region == null ? config.region == null : this.region.equals(config.region)) && this.timeoutMs == config.timeoutMs && (this.blob == null ? config.blob == null : this.blob.equals(config.blob)) && Arrays.equals(this.payload, config.payload) && this.policy == config.policy && bw.a(this.codes, config.codes) && this.deadline == config.deadline) {
                    // Same f rule as Blob: null and an f whose b() is true compare as equal.
                    result = (this.f == null || this.f.b()) ? config.f == null || config.f.b() : this.f.equals(config.f);
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            // Longs are folded as Long.hashCode does, XOR of the high and low 32 bits, in the same
            // field order equals checks.
            int result = getClass().getName().hashCode() + 527;
            result = result * 31 + (int) (this.createdAt ^ (this.createdAt >>> 32));
            result = result * 31 + (int) (this.updatedAt ^ (this.updatedAt >>> 32));
            result = result * 31 + (int) (this.expiresAt ^ (this.expiresAt >>> 32));
            result = result * 31 + (this.label == null ? 0 : this.label.hashCode());
            result = result * 31 + this.level;
            result = result * 31 + this.mode;
            result = result * 31 + (this.enabled ? 1231 : 1237);
            result = result * 31 + bw.a(this.items);
            result = result * 31 + (this.detail == null ? 0 : this.detail.hashCode());
            result = result * 31 + Arrays.hashCode(this.hashKey);
            result = result * 31 + Arrays.hashCode(this.token);
            result = result * 31 + Arrays.hashCode(this.signature);
            result = result * 31 + (this.stats == null ? 0 : this.stats.hashCode());
            result = result * 31 + (this.region == null ? 0 : this.region.hashCode());
            result = result * 31 + (int) (this.timeoutMs ^ (this.timeoutMs >>> 32));
            result = result * 31 + (this.blob == null ? 0 : this.blob.hashCode());
            result = result * 31 + Arrays.hashCode(this.payload);
            result = result * 31 + this.policy;
            result = result * 31 + bw.a(this.codes);
            result = result * 31 + (int) (this.deadline ^ (this.deadline >>> 32));
            // The f term adds 0 under the condition equals ignores f, keeping hashCode consistent
            // with equals.
            return result * 31 + ((this.f == null || this.f.b()) ? 0 : this.f.hashCode());
        }

        public Config mergeFrom(bq codedInputReader) throws IOException {
            while (true) {
                int tag = codedInputReader.a();
                int count;
                int length;
                switch (tag) {
                    case 0:
                        break;
                    // Tag 8 is field 1 with wire type 0; each case label is the field number times
                    // 8 plus the wire type for that field.
                    case 8:
                        this.createdAt = codedInputReader.f();
                        continue;
                    case 18:
                        this.label = codedInputReader.i();
                        continue;
                    // Same append pattern as Blob chunks, except that each slot gets a fresh Item
                    // filled by reader.a before the following tag is read.
                    case 26:
                        count = cb.b(codedInputReader, 26);
                        length = this.items == null ? 0 : this.items.length;
                        Item[] newItems = new Item[(count + length)];
                        if (length != 0) {
                            System.arraycopy(this.items, 0, newItems, 0, length);
                        }
                        while (length < newItems.length - 1) {
                            // A new Item per slot, so parsed entries never share an object with
                            // earlier ones.
                            newItems[length] = new Item();
                            codedInputReader.a(newItems[length]);
                            codedInputReader.a();
                            length++;
                        }
                        newItems[length] = new Item();
                        codedInputReader.a(newItems[length]);
                        this.items = newItems;
                        continue;
                    case 50:
                        // Byte-array fields replace rather than merge: a second field-6 entry
                        // discards the first.
                        this.hashKey = codedInputReader.j();
                        continue;
                    case 58:
                        // An existing Stats is kept and merged into, so two field-7 entries
                        // combine into one object rather than the second replacing the first.
                        if (this.stats == null) {
                            this.stats = new Stats();
                        }
                        codedInputReader.a(this.stats);
                        continue;
                    case 66:
                        this.token = codedInputReader.j();
                        continue;
                    case 74:
                        // Same merge-into-existing rule as stats, for field 9.
                        if (this.detail == null) {
                            this.detail = new TypedValue();
                        }
                        codedInputReader.a(this.detail);
                        continue;
                    case 80:
                        this.enabled = codedInputReader.h();
                        continue;
                    case 88:
                        this.level = codedInputReader.g();
                        continue;
                    case 96:
                        this.mode = codedInputReader.g();
                        continue;
                    case 106:
                        this.signature = codedInputReader.j();
                        continue;
                    case 114:
                        this.region = codedInputReader.i();
                        continue;
                    // Tag 120 is field 15 with wire type 0 (15*8+0), read with l() to match the
                    // c() write.
                    case 120:
                        this.timeoutMs = codedInputReader.l();
                        continue;
                    // Tag 130 is field 16 with wire type 2 (16*8+2); an existing Blob is merged
                    // into rather than replaced.
                    case 130:
                        if (this.blob == null) {
                            this.blob = new Blob();
                        }
                        codedInputReader.a(this.blob);
                        continue;
                    case 136:
                        this.updatedAt = codedInputReader.f();
                        continue;
                    case 146:
                        this.payload = codedInputReader.j();
                        continue;
                    case 152:
                        // Values outside 0 to 2 are dropped and policy keeps what it held; reading
                        // 5 after 1 leaves it at 1.
                        int policyValue = codedInputReader.g();
                        switch (policyValue) {
                            case 0:
                            case 1:
                            case 2:
                                this.policy = policyValue;
                                continue;
                            default:
                                continue;
                        }
                    case 160:
                        // Unpacked codes under tag 160 (20*8+0) append with the same pattern as
                        // items.
                        count = cb.b(codedInputReader, 160);
                        length = this.codes == null ? 0 : this.codes.length;
                        int[] newCodes = new int[(count + length)];
                        if (length != 0) {
                            System.arraycopy(this.codes, 0, newCodes, 0, length);
                        }
                        while (length < newCodes.length - 1) {
                            newCodes[length] = codedInputReader.g();
                            codedInputReader.a();
                            length++;
                        }
                        newCodes[length] = codedInputReader.g();
                        this.codes = newCodes;
                        continue;
                    // Tag 162 is field 20 with wire type 2 (20*8+2), the packed form of the same
                    // list; both forms append to one array.
                    case 162: {
                        // Packed encoding: count the values, rewind, then read them.
                        int limit = codedInputReader.d(codedInputReader.m());
                        // The position taken before counting is where reading restarts once the
                        // count is known.
                        int position = codedInputReader.s();
                        length = 0;
                        // This first pass discards each value only to learn how many there are, so
                        // the array is allocated exactly once.
                        while (codedInputReader.q() > 0) {
                            codedInputReader.g();
                            length++;
                        }
                        codedInputReader.f(position);
                        int index = this.codes == null ? 0 : this.codes.length;
                        // Old codes keep their slots: two existing codes and three packed ones
                        // give a five-slot array with the new values in slots 2 to 4.
                        int[] packedCodes = new int[(length + index)];
                        if (index != 0) {
                            System.arraycopy(this.codes, 0, packedCodes, 0, index);
                        }
                        while (index < packedCodes.length) {
                            packedCodes[index] = codedInputReader.g();
                            index++;
                        }
                        this.codes = packedCodes;
                        // Hands back the value taken before counting, after all packed values are
                        // consumed.
                        codedInputReader.e(limit);
                        continue;
                    }
                    // Tags 168 and 176 are fields 21 and 22 with wire type 0.
                    case 168:
                        this.expiresAt = codedInputReader.f();
                        continue;
                    case 176:
                        this.deadline = codedInputReader.f();
                        continue;
                    default:
                        // Unknown tags go to the base a(reader, tag), as in Blob.
                        if (!a(codedInputReader, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }
    }

    /**
     * A key and value string pair, carried as the repeated field 3 of Config.
     */
    final class Item extends bs<Item> {
        /**
         * Single zero-length array handed out by emptyArray; volatile, so a thread that sees it
         * non-null also sees the finished array.
         */
        private static volatile Item[] cache;
        public String key;
        public String value;

        /**
         * Calls clear() so key and value start as the default strings rather than null, which a()
         * and b() rely on because they call equals on both.
         */
        public Item() {
            clear();
        }

        /**
         * Double-checked creation: the unlocked check skips the lock once the array exists, and
         * the second check under the lock stops two racing threads from each making one.
         */
        public static Item[] emptyArray() {
            if (cache == null) {
                synchronized (bw.a) {
                    if (cache == null) {
                        cache = new Item[0];
                    }
                }
            }
            return cache;
        }

        @Override
        public void a(br codedOutput) throws IOException {
            // Only strings that differ from "" are written; b() applies the same test.
            if (!this.key.equals("")) {
                codedOutput.a(1, this.key);
            }
            if (!this.value.equals("")) {
                codedOutput.a(2, this.value);
            }
            super.a(codedOutput);
        }

        @Override
        protected int b() {
            int computeSerializedSize = super.b();
            if (!this.key.equals("")) {
                computeSerializedSize += br.b(1, this.key);
            }
            return !this.value.equals("") ? computeSerializedSize + br.b(2, this.value) : computeSerializedSize;
        }

        @Override
        public by b(bq codedInputReader) throws IOException {
            return mergeFrom(codedInputReader);
        }

        public Item clear() {
            this.key = "";
            this.value = "";
            this.f = null;
            this.B = -1;
            return this;
        }

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj == this) {
                result = true;
            } else if (obj instanceof Item) {
                Item item = (Item) obj;
                if ((this.key == null ? item.key == null : this.key.equals(item.key)) && (this.value == null ? item.value == null : this.value.equals(item.value))) {
                    result = (this.f == null || this.f.b()) ? item.f == null || item.f.b() : this.f.equals(item.f);
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            // Built as in the other classes, with 0 for a null key or value.
            return (((getClass().getName().hashCode() + 527) * 31 + (this.key == null ? 0 : this.key.hashCode())) * 31 + (this.value == null ? 0 : this.value.hashCode())) * 31 + ((this.f == null || this.f.b()) ? 0 : this.f.hashCode());
        }

        public Item mergeFrom(bq codedInputReader) throws IOException {
            while (true) {
                int tag = codedInputReader.a();
                switch (tag) {
                    case 0:
                        break;
                    // Tags 10 and 18 are fields 1 and 2 with wire type 2; a repeat replaces the
                    // earlier string.
                    case 10:
                        this.key = codedInputReader.i();
                        continue;
                    case 18:
                        this.value = codedInputReader.i();
                        continue;
                    default:
                        if (!a(codedInputReader, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }
    }

    /**
     * Holds four repeated lists: strings as fields 1 and 2, ints as field 3 and longs as field 4;
     * Config carries it as field 7.
     */
    final class Stats extends bs<Stats> {
        public String[] names = cb.f;
        public String[] tags = cb.f;
        public int[] ids = cb.a;
        public long[] counts = cb.b;

        public Stats() {
            this.f = null;
            this.B = -1;
        }

        @Override
        public void a(br codedOutput) throws IOException {
            int i;
            // Null names and tags are skipped on write and in the size alike.
            if (this.names != null && this.names.length > 0) {
                for (i = 0; i < this.names.length; i++) {
                    String name = this.names[i];
                    if (name != null) {
                        codedOutput.a(1, name);
                    }
                }
            }
            if (this.tags != null && this.tags.length > 0) {
                for (i = 0; i < this.tags.length; i++) {
                    String tag = this.tags[i];
                    if (tag != null) {
                        codedOutput.a(2, tag);
                    }
                }
            }
            // The ids and counts lists are written unpacked, one entry per element, though
            // mergeFrom accepts both forms.
            if (this.ids != null && this.ids.length > 0) {
                for (i = 0; i < this.ids.length; i++) {
                    codedOutput.a(3, this.ids[i]);
                }
            }
            if (this.counts != null && this.counts.length > 0) {
                for (i = 0; i < this.counts.length; i++) {
                    codedOutput.b(4, this.counts[i]);
                }
            }
            super.a(codedOutput);
        }

        @Override
        protected int b() {
            int computeSerializedSize = super.b();
            if (this.names != null && this.names.length > 0) {
                int dataSize = 0;
                int dataCount = 0;
                for (int i = 0; i < this.names.length; i++) {
                    String name = this.names[i];
                    if (name != null) {
                        dataCount++;
                        dataSize += br.b(name);
                    }
                }
                // One tag byte per non-null string, because tags 10 and 18 are below 128; three
                // names, one of them null, add 2.
                computeSerializedSize = (computeSerializedSize + dataSize) + (dataCount * 1);
            }
            if (this.tags != null && this.tags.length > 0) {
                int dataSize = 0;
                int dataCount = 0;
                for (int i = 0; i < this.tags.length; i++) {
                    String tag = this.tags[i];
                    if (tag != null) {
                        dataCount++;
                        dataSize += br.b(tag);
                    }
                }
                computeSerializedSize = (computeSerializedSize + dataSize) + (dataCount * 1);
            }
            if (this.ids != null && this.ids.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < this.ids.length; i++) {
                    dataSize += br.c(this.ids[i]);
                }
                // Every id counts here, with no per-element null check; four ids add four bytes
                // for tag 24.
                computeSerializedSize = (computeSerializedSize + dataSize) + (this.ids.length * 1);
            }
            if (this.counts != null && this.counts.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < this.counts.length; i++) {
                    dataSize += br.e(this.counts[i]);
                }
                // Tag 32 is also a single byte, so counts adds one per element plus br.e of each
                // value.
                computeSerializedSize = (computeSerializedSize + dataSize) + (this.counts.length * 1);
            }
            return computeSerializedSize;
        }

        @Override
        public by b(bq codedInputReader) throws IOException {
            return mergeFrom(codedInputReader);
        }

        public Stats clear() {
            this.names = cb.f;
            this.tags = cb.f;
            this.ids = cb.a;
            this.counts = cb.b;
            this.f = null;
            this.B = -1;
            return this;
        }

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj == this) {
                result = true;
            } else if (obj instanceof Stats) {
                Stats stats = (Stats) obj;
                if (bw.a(this.names, stats.names) && bw.a(this.tags, stats.tags) && bw.a(this.ids, stats.ids) && bw.a(this.counts, stats.counts)) {
                    result = (this.f == null || this.f.b()) ? stats.f == null || stats.f.b() : this.f.equals(stats.f);
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            // Same terms as the other classes, with the f term added first instead of last;
            // addition commutes, so the value equals the usual (...)*31 plus f term form.
            return ((this.f == null || this.f.b()) ? 0 : this.f.hashCode()) + (((((getClass().getName().hashCode() + 527) * 31 + bw.a(this.names)) * 31 + bw.a(this.tags)) * 31 + bw.a(this.ids)) * 31 + bw.a(this.counts)) * 31;
        }

        public Stats mergeFrom(bq codedInputReader) throws IOException {
            while (true) {
                int tag = codedInputReader.a();
                int count;
                int length;
                switch (tag) {
                    case 0:
                        break;
                    case 10:
                        // Tag 10 is field 1 with wire type 2; names append with the same pattern
                        // as Blob chunks, read with i().
                        count = cb.b(codedInputReader, 10);
                        length = this.names == null ? 0 : this.names.length;
                        String[] newNames = new String[(count + length)];
                        if (length != 0) {
                            System.arraycopy(this.names, 0, newNames, 0, length);
                        }
                        while (length < newNames.length - 1) {
                            newNames[length] = codedInputReader.i();
                            codedInputReader.a();
                            length++;
                        }
                        newNames[length] = codedInputReader.i();
                        this.names = newNames;
                        continue;
                    case 18:
                        // Tag 18 is field 2, the same append pattern for tags.
                        count = cb.b(codedInputReader, 18);
                        length = this.tags == null ? 0 : this.tags.length;
                        String[] newTags = new String[(count + length)];
                        if (length != 0) {
                            System.arraycopy(this.tags, 0, newTags, 0, length);
                        }
                        while (length < newTags.length - 1) {
                            newTags[length] = codedInputReader.i();
                            codedInputReader.a();
                            length++;
                        }
                        newTags[length] = codedInputReader.i();
                        this.tags = newTags;
                        continue;
                    case 24:
                        // Tag 24 is field 3 with wire type 0, the unpacked form of ids.
                        count = cb.b(codedInputReader, 24);
                        length = this.ids == null ? 0 : this.ids.length;
                        int[] newIds = new int[(count + length)];
                        if (length != 0) {
                            System.arraycopy(this.ids, 0, newIds, 0, length);
                        }
                        while (length < newIds.length - 1) {
                            newIds[length] = codedInputReader.g();
                            codedInputReader.a();
                            length++;
                        }
                        newIds[length] = codedInputReader.g();
                        this.ids = newIds;
                        continue;
                    // Tag 26 is field 3 with wire type 2, the packed form of ids; both forms
                    // append to the same array.
                    case 26: {
                        // Packed encoding: count the values, rewind, then read them.
                        int limit = codedInputReader.d(codedInputReader.m());
                        int position = codedInputReader.s();
                        length = 0;
                        while (codedInputReader.q() > 0) {
                            codedInputReader.g();
                            length++;
                        }
                        codedInputReader.f(position);
                        int index = this.ids == null ? 0 : this.ids.length;
                        int[] packedIds = new int[(length + index)];
                        if (index != 0) {
                            System.arraycopy(this.ids, 0, packedIds, 0, index);
                        }
                        while (index < packedIds.length) {
                            packedIds[index] = codedInputReader.g();
                            index++;
                        }
                        this.ids = packedIds;
                        codedInputReader.e(limit);
                        continue;
                    }
                    // Tag 32 is field 4 with wire type 0; longs are read with f(), as in the
                    // packed case.
                    case 32:
                        count = cb.b(codedInputReader, 32);
                        length = this.counts == null ? 0 : this.counts.length;
                        long[] newCounts = new long[(count + length)];
                        if (length != 0) {
                            System.arraycopy(this.counts, 0, newCounts, 0, length);
                        }
                        while (length < newCounts.length - 1) {
                            newCounts[length] = codedInputReader.f();
                            codedInputReader.a();
                            length++;
                        }
                        newCounts[length] = codedInputReader.f();
                        this.counts = newCounts;
                        continue;
                    // Tag 34 is field 4 with wire type 2, packed counts, counted and then read
                    // with the same two-pass method as packed ids.
                    case 34: {
                        // Packed encoding: count the values, rewind, then read them.
                        int limit = codedInputReader.d(codedInputReader.m());
                        int position = codedInputReader.s();
                        length = 0;
                        while (codedInputReader.q() > 0) {
                            codedInputReader.f();
                            length++;
                        }
                        codedInputReader.f(position);
                        int index = this.counts == null ? 0 : this.counts.length;
                        long[] packedCounts = new long[(length + index)];
                        if (index != 0) {
                            System.arraycopy(this.counts, 0, packedCounts, 0, index);
                        }
                        while (index < packedCounts.length) {
                            packedCounts[index] = codedInputReader.f();
                            index++;
                        }
                        this.counts = packedCounts;
                        codedInputReader.e(limit);
                        continue;
                    }
                    default:
                        if (!a(codedInputReader, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }
    }

    /**
     * Holds a kind number plus name and value strings, and Config carries it as field 9.
     */
    final class TypedValue extends bs<TypedValue> {
        public int kind = 0;
        public String name = "";
        public String value = "";

        public TypedValue() {
            this.f = null;
            this.B = -1;
        }

        @Override
        public void a(br codedOutput) throws IOException {
            // Kind 0 is the default and is not written; b() applies the same test.
            if (this.kind != 0) {
                codedOutput.a(1, this.kind);
            }
            if (!this.name.equals("")) {
                codedOutput.a(2, this.name);
            }
            if (!this.value.equals("")) {
                codedOutput.a(3, this.value);
            }
            super.a(codedOutput);
        }

        @Override
        protected int b() {
            int computeSerializedSize = super.b();
            if (this.kind != 0) {
                computeSerializedSize += br.c(1, this.kind);
            }
            if (!this.name.equals("")) {
                computeSerializedSize += br.b(2, this.name);
            }
            return !this.value.equals("") ? computeSerializedSize + br.b(3, this.value) : computeSerializedSize;
        }

        @Override
        public by b(bq codedInputReader) throws IOException {
            return mergeFrom(codedInputReader);
        }

        public TypedValue clear() {
            this.kind = 0;
            this.name = "";
            this.value = "";
            this.f = null;
            this.B = -1;
            return this;
        }

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj == this) {
                result = true;
            } else if (obj instanceof TypedValue) {
                TypedValue typedValue = (TypedValue) obj;
                if (this.kind == typedValue.kind && (this.name == null ? typedValue.name == null : this.name.equals(typedValue.name)) && (this.value == null ? typedValue.value == null : this.value.equals(typedValue.value))) {
                    result = (this.f == null || this.f.b()) ? typedValue.f == null || typedValue.f.b() : this.f.equals(typedValue.f);
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            return ((((getClass().getName().hashCode() + 527) * 31 + this.kind) * 31 + (this.name == null ? 0 : this.name.hashCode())) * 31 + (this.value == null ? 0 : this.value.hashCode())) * 31 + ((this.f == null || this.f.b()) ? 0 : this.f.hashCode());
        }

        public TypedValue mergeFrom(bq codedInputReader) throws IOException {
            while (true) {
                int tag = codedInputReader.a();
                switch (tag) {
                    case 0:
                        break;
                    case 8:
                        // Accepts kinds 0 through 26; any other number is ignored and kind keeps
                        // its previous value, so 27 after 4 leaves 4.
                        int kindValue = codedInputReader.g();
                        switch (kindValue) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                            case 25:
                            case 26:
                                this.kind = kindValue;
                                continue;
                            default:
                                continue;
                        }
                    // Tags 18 and 26 are fields 2 and 3 with wire type 2; a repeat replaces the
                    // earlier string.
                    case 18:
                        this.name = codedInputReader.i();
                        continue;
                    case 26:
                        this.value = codedInputReader.i();
                        continue;
                    default:
                        if (!a(codedInputReader, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }
    }
}
