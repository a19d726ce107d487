/*
 * Defines nested message types that read themselves from a bq input, write themselves to a br
 * output, compute their encoded size, and compare and hash by value. They nest as a tree. d holds
 * a list of e. Each e has many scalar fields plus lists of b_2 (each holding a list of c), of g,
 * and of a_2 (each holding two f objects with long lists). Every parser loops on tags of the form
 * field number times 8 plus wire type, appends to lists or overwrites scalars, and stops at tag 0
 * or when cb.a returns false. Writers emit non-null fields in field-number order and then call
 * super.a; each size method b() mirrors its writer, and each constructor calls a reset method that
 * also sets B to -1.
 */
package com.google.android.gms.e;

import java.io.IOException;

/**
 * Declares no methods of its own; it only groups the nested message classes, which refer to each
 * other by their simple names.
 */
public interface be {

    /**
     * Holds two lists of long values: a for field 1 and b for field 2. a_2 nests two of these
     * under its fields 2 and 3. Parsing appends to the arrays rather than replacing them, so
     * reading into an existing instance concatenates the old values with the new ones.
     */
    final static class f extends by {
        /**
         * Filled from tag 8 (one value per entry) and tag 10 (a length-delimited run), both field
         * 1; the writer puts each element back as its own field-1 entry.
         */
        public long[] a;
        /**
         * Filled from tags 16 and 18, both field 2, in exactly the same way as a.
         */
        public long[] b;

        /**
         * Starts from the reset state, so both arrays are non-null right after construction.
         */
        public f() {
            a();
        }

        /**
         * Points both arrays at cb.b, sets B to -1 and returns this for chaining. The parser only
         * copies out of an existing array and then assigns a newly built one, so the shared cb.b
         * array is never written through these fields.
         */
        public f a() {
            this.a = cb.b;
            this.b = cb.b;
            this.B = -1;
            return this;
        }

        /**
         * Reads tags until tag 0, or until cb.a returns false for an unknown tag, and returns this
         * in both cases. Tags 8 and 16 carry single values for fields 1 and 2. Tags 10 and 18
         * carry a length-delimited run for the same fields. Both encodings of a field are merged
         * into the same array, in the order they arrive.
         */
        public f a(bq input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8: {
                        // count sizes the new array for this run of tag-8 entries, placed after
                        // the index values already held. Example: a has 2 values and count is 3,
                        // so values has length 5 and slots 2 to 4 are filled below.
                        int count = cb.b(input, 8);
                        // A null a is treated as having no earlier values, so the run simply
                        // becomes the whole array.
                        int index = this.a == null ? 0 : this.a.length;
                        long[] values = new long[count + index];
                        if (index != 0) {
                            System.arraycopy(this.a, 0, values, 0, index);
                        }
                        // Fills every slot except the last, calling input.a() between values and
                        // discarding its result. That is the same call the outer loop uses to
                        // obtain a tag, and count already fixed how many values follow. With count
                        // 1 this loop runs zero times.
                        for (; index < values.length - 1; index++) {
                            values[index] = input.e();
                            input.a();
                        }
                        // The last value is read with no input.a() after it, which leaves the next
                        // call to input.a() for the outer while loop.
                        values[index] = input.e();
                        // The field is replaced only after the new array is fully filled, so the
                        // earlier values are kept at its front.
                        this.a = values;
                        break;
                    }
                    case 10: {
                        // Packed encoding: count the elements first, then rewind and read them.
                        int limit = input.d(input.m());
                        // limit, taken from input.d(input.m()), is held until input.e(limit) at
                        // the end of this case, so those two calls bracket the entire run.
                        // position marks where the values begin so that input.f(position) can undo
                        // the counting pass.
                        int position = input.s();
                        int count = 0;
                        // First pass: reads and discards values while input.q() is positive, only
                        // to learn how many there are. An empty run leaves count at 0, and the
                        // array built below is then just a copy of the old values.
                        while (input.q() > 0) {
                            input.e();
                            count++;
                        }
                        // Rewinds to position so the second pass reads the same values again, this
                        // time into the array.
                        input.f(position);
                        int index = this.a == null ? 0 : this.a.length;
                        long[] values = new long[count + index];
                        if (index != 0) {
                            System.arraycopy(this.a, 0, values, 0, index);
                        }
                        // Unlike the tag-8 case, there is no tag between packed values, so one
                        // loop reads every slot, including the last.
                        while (index < values.length) {
                            values[index] = input.e();
                            index++;
                        }
                        this.a = values;
                        // Hands the saved limit back after the array is assigned, closing the
                        // bracket opened before the count.
                        input.e(limit);
                        break;
                    }
                    case 16: {
                        // Same count, copy and fill steps as tag 8, applied to b.
                        int count = cb.b(input, 16);
                        int index = this.b == null ? 0 : this.b.length;
                        long[] values = new long[count + index];
                        if (index != 0) {
                            System.arraycopy(this.b, 0, values, 0, index);
                        }
                        for (; index < values.length - 1; index++) {
                            values[index] = input.e();
                            input.a();
                        }
                        values[index] = input.e();
                        this.b = values;
                        break;
                    }
                    case 18: {
                        // Packed encoding: count the elements first, then rewind and read them.
                        int limit = input.d(input.m());
                        int position = input.s();
                        int count = 0;
                        while (input.q() > 0) {
                            input.e();
                            count++;
                        }
                        input.f(position);
                        // Second pass for field 2: appends the counted values after the existing
                        // contents of b, exactly as tag 10 does for a.
                        int index = this.b == null ? 0 : this.b.length;
                        long[] values = new long[count + index];
                        if (index != 0) {
                            System.arraycopy(this.b, 0, values, 0, index);
                        }
                        while (index < values.length) {
                            values[index] = input.e();
                            index++;
                        }
                        this.b = values;
                        input.e(limit);
                        break;
                    }
                    default:
                        // Any other tag is passed to cb.a. A false result ends parsing and returns
                        // the message as read so far; a true result continues with the next tag.
                        if (!cb.a(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Writes each element of a as a separate field-1 entry and each element of b as a separate
         * field-2 entry, never in the packed form. A packed input therefore comes back out as
         * single entries. Null or empty arrays write nothing, and super.a(output) runs last.
         */
        @Override
        public void a(br output) throws IOException {
            int i = 0;
            if (this.a != null && this.a.length > 0) {
                for (int i2 = 0; i2 < this.a.length; i2++) {
                    output.a(1, this.a[i2]);
                }
            }
            // The loop over b reuses i, which was set to 0 above and left untouched by the first
            // loop (that loop counts with i2), so it starts at b's first element.
            if (this.b != null && this.b.length > 0) {
                while (true) {
                    int i3 = i;
                    if (i3 >= this.b.length) {
                        break;
                    }
                    output.a(2, this.b[i3]);
                    i = i3 + 1;
                }
            }
            super.a(output);
        }

        /**
         * Adds to super.b() the br.d size of every element plus one per element for its tag,
         * separately for a and b. Example: if br.d returns 1 and 2 for the two values in a and b
         * is empty, the result is super.b() + 3 + 2.
         */
        @Override
        protected int b() {
            int i = 0;
            int size = super.b();
            if (this.a != null && this.a.length > 0) {
                int dataSize = 0;
                for (int i2 = 0; i2 < this.a.length; i2++) {
                    dataSize += br.d(this.a[i2]);
                }
                // one tag byte per element
                size = size + dataSize + this.a.length * 1;
            }
            // Same sum for b, counting with i, which is still 0 because the loop over a used its
            // own counter.
            if (this.b != null && this.b.length > 0) {
                int dataSize = 0;
                for (; i < this.b.length; i++) {
                    dataSize += br.d(this.b[i]);
                }
                size = size + dataSize + this.b.length * 1;
            }
            return size;
        }

        /**
         * Generic entry point declared on by; it delegates to the typed parser and returns the
         * same instance.
         */
        @Override
        public by b(bq input) throws IOException {
            return a(input);
        }

        /**
         * Equal when obj is this instance, or another f whose a and b both match under bw.a; null
         * and other types fall to the instanceof test and are unequal.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = true;
            if (obj != this) {
                if (!(obj instanceof f)) {
                    result = false;
                } else {
                    f other = (f) obj;
                    if (!bw.a(this.a, other.a)) {
                        result = false;
                    } else if (!bw.a(this.b, other.b)) {
                        result = false;
                    }
                }
            }
            return result;
        }

        /**
         * Starts from the class name hash plus 527, multiplies by 31 before adding bw.a(a), and
         * again before adding bw.a(b), the same order in which equals compares them.
         */
        @Override
        public int hashCode() {
            return ((((getClass().getName().hashCode() + 527) * 31) + bw.a(this.a)) * 31) + bw.a(this.b);
        }
    }

    /**
     * Message with an optional Integer at field 1, two nested f lists at fields 2 and 3, and an
     * optional Boolean at field 4; e keeps a list of these under field 29. A null field means
     * absent and is neither written nor counted in the size.
     */
    final static class a_2 extends by {
        /**
         * Created on first call to a() and then shared; volatile, so the double-checked lock there
         * publishes the array to other threads.
         */
        private static volatile a_2[] e;
        public Integer a;
        public f b;
        public f c;
        public Boolean d;

        public a_2() {
            c();
        }

        /**
         * Double-checked initialization. The first test avoids taking the bw.a lock once e is set;
         * the second, under the lock, keeps two threads from each creating an array. Each call
         * after the first returns the same zero-length instance, which e.c() uses as the empty
         * value of its A list.
         */
        public static a_2[] a() {
            if (e == null) {
                synchronized (bw.a) {
                    if (e == null) {
                        e = new a_2[0];
                    }
                }
            }
            return e;
        }

        /**
         * Reads tags until tag 0 or until cb.a rejects an unknown one. Tags 18 and 26 read into
         * the existing nested f when one is present. Because f's parser appends, a repeated
         * occurrence adds its values to the earlier ones instead of replacing them.
         */
        public a_2 a(bq input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 is field 1 with wire type 0; each occurrence overwrites the previous
                    // value.
                    case 8:
                        this.a = input.g();
                        break;
                    case 18:
                        // Created on first use so the nested read has a target; later occurrences
                        // reuse the same object.
                        if (this.b == null) {
                            this.b = new f();
                        }
                        input.a(this.b);
                        break;
                    case 26:
                        if (this.c == null) {
                            this.c = new f();
                        }
                        input.a(this.c);
                        break;
                    // Field 4 Boolean; as with field 1, the last occurrence wins.
                    case 32:
                        this.d = input.h();
                        break;
                    default:
                        if (!cb.a(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Writes fields 1 to 4 in ascending order, skipping nulls, then calls super.a(output). The
         * nested f values go through output.a(2, ...) and output.a(3, ...), which take the message
         * object itself.
         */
        @Override
        public void a(br output) throws IOException {
            if (this.a != null) {
                output.a(1, this.a.intValue());
            }
            if (this.b != null) {
                output.a(2, this.b);
            }
            if (this.c != null) {
                output.a(3, this.c);
            }
            if (this.d != null) {
                output.a(4, this.d.booleanValue());
            }
            super.a(output);
        }

        /**
         * Mirrors the writer field by field so the total matches what a(output) emits; a field
         * added to one must also be added to the other. Example: with only a and d set, the result
         * is super.b() + br.c(1, a) + br.b(4, d).
         */
        @Override
        protected int b() {
            int size = super.b();
            if (this.a != null) {
                size += br.c(1, this.a.intValue());
            }
            if (this.b != null) {
                size += br.c(2, this.b);
            }
            if (this.c != null) {
                size += br.c(3, this.c);
            }
            // The Boolean is folded into the return expression instead of a separate if; the
            // effect is the same.
            return this.d != null ? size + br.b(4, this.d.booleanValue()) : size;
        }

        @Override
        public by b(bq input) throws IOException {
            return a(input);
        }

        /**
         * Sets every field to null, so a new a_2 has all fields absent, sets B to -1 and returns
         * this; the constructor calls it.
         */
        public a_2 c() {
            this.a = null;
            this.b = null;
            this.c = null;
            this.d = null;
            this.B = -1;
            return this;
        }

        /**
         * Compares field by field: two nulls match, a null against a non-null differs, and
         * non-null values use their own equals. The nested f values are therefore compared by
         * array contents through f.equals. There is no early exit, so every field is checked.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = true;
            if (obj != this) {
                if (!(obj instanceof a_2)) {
                    result = false;
                } else {
                    a_2 other = (a_2) obj;
                    if (this.a == null) {
                        if (other.a != null) {
                            result = false;
                        }
                    } else if (!this.a.equals(other.a)) {
                        result = false;
                    }
                    if (this.b == null) {
                        if (other.b != null) {
                            result = false;
                        }
                    } else if (!this.b.equals(other.b)) {
                        result = false;
                    }
                    if (this.c == null) {
                        if (other.c != null) {
                            result = false;
                        }
                    } else if (!this.c.equals(other.c)) {
                        result = false;
                    }
                    if (this.d == null) {
                        if (other.d != null) {
                            result = false;
                        }
                    } else if (!this.d.equals(other.d)) {
                        result = false;
                    }
                }
            }
            return result;
        }

        /**
         * A null field contributes 0. Each step multiplies the running value by 31 before adding
         * the next field, in the order a, b, c, d that equals checks.
         */
        @Override
        public int hashCode() {
            return ((((((((getClass().getName().hashCode() + 527) * 31) + (this.a == null ? 0 : this.a.hashCode())) * 31) + (this.b == null ? 0 : this.b.hashCode())) * 31) + (this.c == null ? 0 : this.c.hashCode())) * 31) + (this.d != null ? this.d.hashCode() : 0);
        }
    }

    /**
     * Message with two strings at fields 1 and 2, a Long at field 3 and a Float at field 4; b_2
     * holds a list of these under field 1.
     */
    final static class c extends by {
        private static volatile c[] e;
        public String a;
        public String b;
        public Long c;
        public Float d;

        public c() {
            c();
        }

        /**
         * Same double-checked lazy creation as a_2.a(); it returns one shared zero-length array,
         * which b_2.c() uses to reset its list.
         */
        public static c[] a() {
            if (e == null) {
                synchronized (bw.a) {
                    if (e == null) {
                        e = new c[0];
                    }
                }
            }
            return e;
        }

        /**
         * Tags 10 and 18 are fields 1 and 2 with wire type 2, read by input.i(). Tag 24 is field 3
         * with wire type 0, read by input.f(). Tag 37 is field 4 with wire type 5, read by
         * input.d(). Each occurrence replaces the earlier value.
         */
        public c a(bq input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.a = input.i();
                        break;
                    case 18:
                        this.b = input.i();
                        break;
                    case 24:
                        this.c = input.f();
                        break;
                    case 37:
                        this.d = input.d();
                        break;
                    default:
                        if (!cb.a(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Emits fields 1 to 4 in order, each only when non-null. The Long goes through output.b
         * and the Float through output.a(4, float), matching the distinct tags 24 and 37 used when
         * reading.
         */
        @Override
        public void a(br output) throws IOException {
            if (this.a != null) {
                output.a(1, this.a);
            }
            if (this.b != null) {
                output.a(2, this.b);
            }
            if (this.c != null) {
                output.b(3, this.c.longValue());
            }
            if (this.d != null) {
                output.a(4, this.d.floatValue());
            }
            super.a(output);
        }

        /**
         * Adds br.b for each string, br.d for the Long and br.b for the Float, the same selection
         * the writer makes. Example: with only a set, the size is super.b() + br.b(1, a).
         */
        @Override
        protected int b() {
            int size = super.b();
            if (this.a != null) {
                size += br.b(1, this.a);
            }
            if (this.b != null) {
                size += br.b(2, this.b);
            }
            if (this.c != null) {
                size += br.d(3, this.c.longValue());
            }
            return this.d != null ? size + br.b(4, this.d.floatValue()) : size;
        }

        @Override
        public by b(bq input) throws IOException {
            return a(input);
        }

        /**
         * Sets all four fields to null and B to -1, then returns this; used by the constructor.
         */
        public c c() {
            this.a = null;
            this.b = null;
            this.c = null;
            this.d = null;
            this.B = -1;
            return this;
        }

        /**
         * Null-aware comparison of a, b, c and d in turn. There is no early return, so a later
         * mismatch is still checked after an earlier one, but result only ever moves from true to
         * false.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = true;
            if (obj != this) {
                if (!(obj instanceof c)) {
                    result = false;
                } else {
                    c other = (c) obj;
                    if (this.a == null) {
                        if (other.a != null) {
                            result = false;
                        }
                    } else if (!this.a.equals(other.a)) {
                        result = false;
                    }
                    if (this.b == null) {
                        if (other.b != null) {
                            result = false;
                        }
                    } else if (!this.b.equals(other.b)) {
                        result = false;
                    }
                    if (this.c == null) {
                        if (other.c != null) {
                            result = false;
                        }
                    } else if (!this.c.equals(other.c)) {
                        result = false;
                    }
                    if (this.d == null) {
                        if (other.d != null) {
                            result = false;
                        }
                    } else if (!this.d.equals(other.d)) {
                        result = false;
                    }
                }
            }
            return result;
        }

        /**
         * Hashes the same four fields, in the order equals checks them, using 0 for each null.
         */
        @Override
        public int hashCode() {
            return ((((((((getClass().getName().hashCode() + 527) * 31) + (this.a == null ? 0 : this.a.hashCode())) * 31) + (this.b == null ? 0 : this.b.hashCode())) * 31) + (this.c == null ? 0 : this.c.hashCode())) * 31) + (this.d != null ? this.d.hashCode() : 0);
        }
    }

    /**
     * Message with a list of c at field 1, a string at field 2, two Longs at fields 3 and 4, and
     * an Integer at field 5; e keeps a list of these under field 2.
     */
    final static class b_2 extends by {
        /**
         * Shared zero-length array returned by a(), created once under the bw.a lock.
         */
        private static volatile b_2[] f;
        public c[] a;
        public String b;
        public Long c_3;
        public Long d;
        public Integer e;

        public b_2() {
            c();
        }

        /**
         * Same lazy shared empty-array pattern as the other message classes; e.c() resets e.b to
         * it.
         */
        public static b_2[] a() {
            if (f == null) {
                synchronized (bw.a) {
                    if (f == null) {
                        f = new b_2[0];
                    }
                }
            }
            return f;
        }

        /**
         * Reads tags until tag 0 or until cb.a rejects an unknown one. Tag 10 appends a batch of
         * new c messages to a; the other tags replace single values.
         */
        public b_2 a(bq input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        // Each slot receives a fresh c that input.a(values[index]) fills. Between
                        // elements, input.a() is called and its result discarded, the same pattern
                        // as the long lists in f. Example: with 1 existing element and count 2,
                        // values has 3 slots; slot 1 is filled in the loop and slot 2 after it.
                        int count = cb.b(input, 10);
                        int index = this.a == null ? 0 : this.a.length;
                        c[] values = new c[count + index];
                        if (index != 0) {
                            System.arraycopy(this.a, 0, values, 0, index);
                        }
                        for (; index < values.length - 1; index++) {
                            values[index] = new c();
                            input.a(values[index]);
                            input.a();
                        }
                        values[index] = new c();
                        input.a(values[index]);
                        this.a = values;
                        break;
                    }
                    case 18:
                        this.b = input.i();
                        break;
                    case 24:
                        this.c_3 = input.f();
                        break;
                    case 32:
                        this.d = input.f();
                        break;
                    case 40:
                        this.e = input.g();
                        break;
                    default:
                        if (!cb.a(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Writes each non-null c in a as its own field-1 entry, then the scalar fields 2 to 5 when
         * non-null, then super.a(output). Null array slots are skipped, so an array of length 3
         * holding one null writes two entries.
         */
        @Override
        public void a(br output) throws IOException {
            if (this.a != null && this.a.length > 0) {
                for (int i2 = 0; i2 < this.a.length; i2++) {
                    c value = this.a[i2];
                    if (value != null) {
                        output.a(1, value);
                    }
                }
            }
            if (this.b != null) {
                output.a(2, this.b);
            }
            if (this.c_3 != null) {
                output.b(3, this.c_3.longValue());
            }
            if (this.d != null) {
                output.b(4, this.d.longValue());
            }
            if (this.e != null) {
                output.a(5, this.e.intValue());
            }
            super.a(output);
        }

        /**
         * Adds br.c(1, value) for each non-null element of a, then sizes the scalar fields the
         * same way the writer selects them. Skipping the same null slots keeps this total in step
         * with the writer.
         */
        @Override
        protected int b() {
            int size = super.b();
            if (this.a != null && this.a.length > 0) {
                for (int i = 0; i < this.a.length; i++) {
                    c value = this.a[i];
                    if (value != null) {
                        size += br.c(1, value);
                    }
                }
            }
            if (this.b != null) {
                size += br.b(2, this.b);
            }
            if (this.c_3 != null) {
                size += br.d(3, this.c_3.longValue());
            }
            if (this.d != null) {
                size += br.d(4, this.d.longValue());
            }
            return this.e != null ? size + br.c(5, this.e.intValue()) : size;
        }

        @Override
        public by b(bq input) throws IOException {
            return a(input);
        }

        /**
         * Resets a to the shared array from c.a() rather than null, so a fresh b_2 has an empty
         * list. The parser only copies out of the old array and assigns a new one, so the shared
         * instance is not written to.
         */
        public b_2 c() {
            this.a = c.a();
            this.b = null;
            this.c_3 = null;
            this.d = null;
            this.e = null;
            this.B = -1;
            return this;
        }

        /**
         * Compares a with bw.a first; b is checked only when the lists match, because it sits in
         * the same else-if chain. c_3, d and e are checked regardless. Any mismatch leaves result
         * false.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = true;
            if (obj != this) {
                if (!(obj instanceof b_2)) {
                    result = false;
                } else {
                    b_2 other = (b_2) obj;
                    if (!bw.a(this.a, other.a)) {
                        result = false;
                    } else if (this.b == null) {
                        if (other.b != null) {
                            result = false;
                        }
                    } else if (!this.b.equals(other.b)) {
                        result = false;
                    }
                    if (this.c_3 == null) {
                        if (other.c_3 != null) {
                            result = false;
                        }
                    } else if (!this.c_3.equals(other.c_3)) {
                        result = false;
                    }
                    if (this.d == null) {
                        if (other.d != null) {
                            result = false;
                        }
                    } else if (!this.d.equals(other.d)) {
                        result = false;
                    }
                    if (this.e == null) {
                        if (other.e != null) {
                            result = false;
                        }
                    } else if (!this.e.equals(other.e)) {
                        result = false;
                    }
                }
            }
            return result;
        }

        /**
         * Hash order is a, b, c_3, d, e: bw.a for the array and 0 for each null scalar, with a
         * multiply by 31 between steps.
         */
        @Override
        public int hashCode() {
            return ((((((((((getClass().getName().hashCode() + 527) * 31) + bw.a(this.a)) * 31) + (this.b == null ? 0 : this.b.hashCode())) * 31) + (this.c_3 == null ? 0 : this.c_3.hashCode())) * 31) + (this.d == null ? 0 : this.d.hashCode())) * 31) + (this.e != null ? this.e.hashCode() : 0);
        }
    }

    /**
     * Message with a Long at field 1, strings at fields 2 and 3, a Long at field 4 and a Float at
     * field 5; e keeps a list of these under field 3.
     */
    final static class g extends by {
        private static volatile g[] f;
        public Long a;
        public String b;
        public String c;
        public Long d;
        public Float e;

        public g() {
            c();
        }

        /**
         * Lazy shared zero-length array, used by e.c() to reset its field-3 list.
         */
        public static g[] a() {
            if (f == null) {
                synchronized (bw.a) {
                    if (f == null) {
                        f = new g[0];
                    }
                }
            }
            return f;
        }

        /**
         * Tag 45 is field 5 with wire type 5, the same form c uses for its Float at tag 37. Tags
         * 18 and 26 are strings for fields 2 and 3. Every field keeps only its last occurrence.
         */
        public g a(bq input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.a = input.f();
                        break;
                    case 18:
                        this.b = input.i();
                        break;
                    case 26:
                        this.c = input.i();
                        break;
                    case 32:
                        this.d = input.f();
                        break;
                    case 45:
                        this.e = input.d();
                        break;
                    default:
                        if (!cb.a(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Writes fields 1 to 5 in order, Longs through output.b and the Float through output.a,
         * skipping nulls, then calls super.a(output).
         */
        @Override
        public void a(br output) throws IOException {
            if (this.a != null) {
                output.b(1, this.a.longValue());
            }
            if (this.b != null) {
                output.a(2, this.b);
            }
            if (this.c != null) {
                output.a(3, this.c);
            }
            if (this.d != null) {
                output.b(4, this.d.longValue());
            }
            if (this.e != null) {
                output.a(5, this.e.floatValue());
            }
            super.a(output);
        }

        /**
         * Same field selection as the writer. For example, with only a and e set, the result is
         * super.b() + br.d(1, a) + br.b(5, e).
         */
        @Override
        protected int b() {
            int size = super.b();
            if (this.a != null) {
                size += br.d(1, this.a.longValue());
            }
            if (this.b != null) {
                size += br.b(2, this.b);
            }
            if (this.c != null) {
                size += br.b(3, this.c);
            }
            if (this.d != null) {
                size += br.d(4, this.d.longValue());
            }
            return this.e != null ? size + br.b(5, this.e.floatValue()) : size;
        }

        @Override
        public by b(bq input) throws IOException {
            return a(input);
        }

        /**
         * Sets all five fields to null and B to -1; called from the constructor.
         */
        public g c() {
            this.a = null;
            this.b = null;
            this.c = null;
            this.d = null;
            this.e = null;
            this.B = -1;
            return this;
        }

        /**
         * Compares all five fields null-aware, with no early exit, so result ends false if any
         * pair differs.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = true;
            if (obj != this) {
                if (!(obj instanceof g)) {
                    result = false;
                } else {
                    g other = (g) obj;
                    if (this.a == null) {
                        if (other.a != null) {
                            result = false;
                        }
                    } else if (!this.a.equals(other.a)) {
                        result = false;
                    }
                    if (this.b == null) {
                        if (other.b != null) {
                            result = false;
                        }
                    } else if (!this.b.equals(other.b)) {
                        result = false;
                    }
                    if (this.c == null) {
                        if (other.c != null) {
                            result = false;
                        }
                    } else if (!this.c.equals(other.c)) {
                        result = false;
                    }
                    if (this.d == null) {
                        if (other.d != null) {
                            result = false;
                        }
                    } else if (!this.d.equals(other.d)) {
                        result = false;
                    }
                    if (this.e == null) {
                        if (other.e != null) {
                            result = false;
                        }
                    } else if (!this.e.equals(other.e)) {
                        result = false;
                    }
                }
            }
            return result;
        }

        /**
         * Hashes a to e in order, with 0 for each null field and a multiply by 31 before each
         * addition.
         */
        @Override
        public int hashCode() {
            return ((((((((((getClass().getName().hashCode() + 527) * 31) + (this.a == null ? 0 : this.a.hashCode())) * 31) + (this.b == null ? 0 : this.b.hashCode())) * 31) + (this.c == null ? 0 : this.c.hashCode())) * 31) + (this.d == null ? 0 : this.d.hashCode())) * 31) + (this.e != null ? this.e.hashCode() : 0);
        }
    }

    /**
     * The largest message: scalar fields numbered 1 and 4 to 28, a repeated b_2 at field 2, a
     * repeated g at field 3 and a repeated a_2 at field 29; d keeps a list of these. Field numbers
     * do not follow the letter order of the Java names: h is field 7 and g_3 is field 26.
     */
    final static class e extends by {
        /**
         * Shared zero-length array returned by a() and used by d to reset its list.
         */
        private static volatile e[] C;
        /**
         * Field 29 list, read from tag 234 (29 times 8 plus 2) and written after all other fields.
         */
        public a_2[] A;
        public Integer a;
        public b_2[] b;
        public g[] c;
        public Long d;
        public Long e;
        public Long f;
        public Long g_3;
        public Long h;
        public String i;
        public String j;
        public String k;
        public String l;
        public Integer m;
        public String n;
        public String o;
        public String p;
        public Long q;
        public Long r;
        public String s;
        public Boolean t;
        public String u;
        public Long v;
        public Integer w;
        public String x;
        public String y;
        public Boolean z;

        public e() {
            c();
        }

        public static e[] a() {
            if (C == null) {
                synchronized (bw.a) {
                    if (C == null) {
                        C = new e[0];
                    }
                }
            }
            return C;
        }

        /**
         * Dispatches on tag = field number times 8 plus wire type. Wire-type-0 tags (8, 32, 40 and
         * so on) hold Integer, Long or Boolean values. Wire-type-2 tags (18, 26, 66 and so on)
         * hold strings or nested message lists. Tag 130 is field 16 and 208 is field 26. There are
         * no cases for fields 15 and 27, so those go to cb.a like any unknown tag.
         */
        public e a(bq input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.a = input.g();
                        break;
                    case 18: {
                        // Appends a batch of b_2 messages after any already in b, each parsed into
                        // a new instance, with the same step pattern as b_2's handling of its c
                        // list.
                        int count = cb.b(input, 18);
                        int index = this.b == null ? 0 : this.b.length;
                        b_2[] values = new b_2[count + index];
                        if (index != 0) {
                            System.arraycopy(this.b, 0, values, 0, index);
                        }
                        for (; index < values.length - 1; index++) {
                            values[index] = new b_2();
                            input.a(values[index]);
                            input.a();
                        }
                        values[index] = new b_2();
                        input.a(values[index]);
                        this.b = values;
                        break;
                    }
                    case 26: {
                        // Same append scheme, here for the g list at field 3.
                        int count = cb.b(input, 26);
                        int index = this.c == null ? 0 : this.c.length;
                        g[] values = new g[count + index];
                        if (index != 0) {
                            System.arraycopy(this.c, 0, values, 0, index);
                        }
                        for (; index < values.length - 1; index++) {
                            values[index] = new g();
                            input.a(values[index]);
                            input.a();
                        }
                        values[index] = new g();
                        input.a(values[index]);
                        this.c = values;
                        break;
                    }
                    case 32:
                        this.d = input.f();
                        break;
                    case 40:
                        this.e = input.f();
                        break;
                    case 48:
                        this.f = input.f();
                        break;
                    // Tag 56 is field 7 and is stored in h; g_3 is set only by tag 208, further
                    // down.
                    case 56:
                        this.h = input.f();
                        break;
                    case 66:
                        this.i = input.i();
                        break;
                    case 74:
                        this.j = input.i();
                        break;
                    case 82:
                        this.k = input.i();
                        break;
                    case 90:
                        this.l = input.i();
                        break;
                    case 96:
                        this.m = input.g();
                        break;
                    case 106:
                        this.n = input.i();
                        break;
                    case 114:
                        this.o = input.i();
                        break;
                    // Tag 130 is field 16 with wire type 2; the switch has no case for field 15,
                    // just before it.
                    case 130:
                        this.p = input.i();
                        break;
                    case 136:
                        this.q = input.f();
                        break;
                    case 144:
                        this.r = input.f();
                        break;
                    case 154:
                        this.s = input.i();
                        break;
                    case 160:
                        this.t = input.h();
                        break;
                    case 170:
                        this.u = input.i();
                        break;
                    case 176:
                        this.v = input.f();
                        break;
                    case 184:
                        this.w = input.g();
                        break;
                    case 194:
                        this.x = input.i();
                        break;
                    case 202:
                        this.y = input.i();
                        break;
                    // Tag 208 is field 26 with wire type 0 and is stored in g_3.
                    case 208:
                        this.g_3 = input.f();
                        break;
                    case 224:
                        this.z = input.h();
                        break;
                    case 234: {
                        // Appends a batch of a_2 messages to A, using the same count, copy and
                        // fill steps as the b and g lists.
                        int count = cb.b(input, 234);
                        int index = this.A == null ? 0 : this.A.length;
                        a_2[] values = new a_2[count + index];
                        if (index != 0) {
                            System.arraycopy(this.A, 0, values, 0, index);
                        }
                        for (; index < values.length - 1; index++) {
                            values[index] = new a_2();
                            input.a(values[index]);
                            input.a();
                        }
                        values[index] = new a_2();
                        input.a(values[index]);
                        this.A = values;
                        break;
                    }
                    default:
                        // As in the other parsers, a false result from cb.a ends parsing and
                        // returns what has been read so far.
                        if (!cb.a(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Writes fields in ascending field number: 1; the b and g lists (2, 3); 4 to 7; the
         * strings and ints up to 14; 16 to 26; 28; and the A list at 29; then super.a(output). g_3
         * is written at its field number 26, after y, not next to f.
         */
        @Override
        public void a(br output) throws IOException {
            // i is shared by the b and c loops, each of which restarts it at 0; the A loop below
            // sets it again before use.
            int i;
            if (this.a != null) {
                output.a(1, this.a.intValue());
            }
            if (this.b != null && this.b.length > 0) {
                for (i = 0; i < this.b.length; i++) {
                    b_2 series = this.b[i];
                    if (series != null) {
                        output.a(2, series);
                    }
                }
            }
            if (this.c != null && this.c.length > 0) {
                for (i = 0; i < this.c.length; i++) {
                    g attribute = this.c[i];
                    if (attribute != null) {
                        output.a(3, attribute);
                    }
                }
            }
            if (this.d != null) {
                output.b(4, this.d.longValue());
            }
            if (this.e != null) {
                output.b(5, this.e.longValue());
            }
            if (this.f != null) {
                output.b(6, this.f.longValue());
            }
            if (this.h != null) {
                output.b(7, this.h.longValue());
            }
            if (this.i != null) {
                output.a(8, this.i);
            }
            if (this.j != null) {
                output.a(9, this.j);
            }
            if (this.k != null) {
                output.a(10, this.k);
            }
            if (this.l != null) {
                output.a(11, this.l);
            }
            if (this.m != null) {
                output.a(12, this.m.intValue());
            }
            if (this.n != null) {
                output.a(13, this.n);
            }
            if (this.o != null) {
                output.a(14, this.o);
            }
            if (this.p != null) {
                output.a(16, this.p);
            }
            if (this.q != null) {
                output.b(17, this.q.longValue());
            }
            if (this.r != null) {
                output.b(18, this.r.longValue());
            }
            if (this.s != null) {
                output.a(19, this.s);
            }
            if (this.t != null) {
                output.a(20, this.t.booleanValue());
            }
            if (this.u != null) {
                output.a(21, this.u);
            }
            if (this.v != null) {
                output.b(22, this.v.longValue());
            }
            if (this.w != null) {
                output.a(23, this.w.intValue());
            }
            if (this.x != null) {
                output.a(24, this.x);
            }
            if (this.y != null) {
                output.a(25, this.y);
            }
            if (this.g_3 != null) {
                output.b(26, this.g_3.longValue());
            }
            if (this.z != null) {
                output.a(28, this.z.booleanValue());
            }
            if (this.A != null && this.A.length > 0) {
                // Must be set here: i is assigned only inside the earlier loops and may still hold
                // the length of b or c.
                i = 0;
                while (true) {
                    int i2 = i;
                    if (i2 >= this.A.length) {
                        break;
                    }
                    // Null slots in A are skipped, just as in the b and c lists.
                    a_2 bucket = this.A[i2];
                    if (bucket != null) {
                        output.a(29, bucket);
                    }
                    i = i2 + 1;
                }
            }
            super.a(output);
        }

        /**
         * Follows the writer field for field: br.c for Integers and nested messages, br.d for
         * Longs, and br.b for strings and Booleans. The total therefore tracks exactly the fields
         * a(output) emits.
         */
        @Override
        protected int b() {
            int i = 0;
            int size = super.b();
            if (this.a != null) {
                size += br.c(1, this.a.intValue());
            }
            if (this.b != null && this.b.length > 0) {
                for (int i2 = 0; i2 < this.b.length; i2++) {
                    b_2 series = this.b[i2];
                    if (series != null) {
                        size += br.c(2, series);
                    }
                }
            }
            if (this.c != null && this.c.length > 0) {
                for (int i3 = 0; i3 < this.c.length; i3++) {
                    g attribute = this.c[i3];
                    if (attribute != null) {
                        size += br.c(3, attribute);
                    }
                }
            }
            if (this.d != null) {
                size += br.d(4, this.d.longValue());
            }
            if (this.e != null) {
                size += br.d(5, this.e.longValue());
            }
            if (this.f != null) {
                size += br.d(6, this.f.longValue());
            }
            if (this.h != null) {
                size += br.d(7, this.h.longValue());
            }
            if (this.i != null) {
                size += br.b(8, this.i);
            }
            if (this.j != null) {
                size += br.b(9, this.j);
            }
            if (this.k != null) {
                size += br.b(10, this.k);
            }
            if (this.l != null) {
                size += br.b(11, this.l);
            }
            if (this.m != null) {
                size += br.c(12, this.m.intValue());
            }
            if (this.n != null) {
                size += br.b(13, this.n);
            }
            if (this.o != null) {
                size += br.b(14, this.o);
            }
            if (this.p != null) {
                size += br.b(16, this.p);
            }
            if (this.q != null) {
                size += br.d(17, this.q.longValue());
            }
            if (this.r != null) {
                size += br.d(18, this.r.longValue());
            }
            if (this.s != null) {
                size += br.b(19, this.s);
            }
            if (this.t != null) {
                size += br.b(20, this.t.booleanValue());
            }
            if (this.u != null) {
                size += br.b(21, this.u);
            }
            if (this.v != null) {
                size += br.d(22, this.v.longValue());
            }
            if (this.w != null) {
                size += br.c(23, this.w.intValue());
            }
            if (this.x != null) {
                size += br.b(24, this.x);
            }
            if (this.y != null) {
                size += br.b(25, this.y);
            }
            if (this.g_3 != null) {
                size += br.d(26, this.g_3.longValue());
            }
            if (this.z != null) {
                size += br.b(28, this.z.booleanValue());
            }
            // Uses i, set to 0 at the top and left untouched by the b and c loops, which have
            // their own counters.
            if (this.A != null && this.A.length > 0) {
                while (true) {
                    int i4 = i;
                    if (i4 >= this.A.length) {
                        break;
                    }
                    a_2 bucket = this.A[i4];
                    if (bucket != null) {
                        size += br.c(29, bucket);
                    }
                    i = i4 + 1;
                }
            }
            return size;
        }

        @Override
        public by b(bq input) throws IOException {
            return a(input);
        }

        /**
         * Sets every scalar field to null and points the b, c and A lists at the shared empty
         * arrays from b_2.a(), g.a() and a_2.a(), then sets B to -1. The parsers build new arrays
         * and only copy out of the old ones, so these shared arrays are not modified.
         */
        public e c() {
            this.a = null;
            this.b = b_2.a();
            this.c = g.a();
            this.d = null;
            this.e = null;
            this.f = null;
            this.g_3 = null;
            this.h = null;
            this.i = null;
            this.j = null;
            this.k = null;
            this.l = null;
            this.m = null;
            this.n = null;
            this.o = null;
            this.p = null;
            this.q = null;
            this.r = null;
            this.s = null;
            this.t = null;
            this.u = null;
            this.v = null;
            this.w = null;
            this.x = null;
            this.y = null;
            this.z = null;
            this.A = a_2.a();
            this.B = -1;
            return this;
        }

        /**
         * Returns false at the first differing scalar, while a difference in the b, c or A list
         * sets result to false instead; either way the answer is false on any mismatch. The b and
         * c lists are compared right after a, and the remaining scalars are checked only when both
         * lists match.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = true;
            if (obj != this) {
                if (!(obj instanceof e)) {
                    result = false;
                } else {
                    e other = (e) obj;
                    if (this.a == null) {
                        if (other.a != null) {
                            return false;
                        }
                    } else if (!this.a.equals(other.a)) {
                        return false;
                    }
                    if (!bw.a(this.b, other.b)) {
                        result = false;
                    } else if (!bw.a(this.c, other.c)) {
                        result = false;
                    } else {
                        if (this.d == null) {
                            if (other.d != null) {
                                return false;
                            }
                        } else if (!this.d.equals(other.d)) {
                            return false;
                        }
                        if (this.e == null) {
                            if (other.e != null) {
                                return false;
                            }
                        } else if (!this.e.equals(other.e)) {
                            return false;
                        }
                        if (this.f == null) {
                            if (other.f != null) {
                                return false;
                            }
                        } else if (!this.f.equals(other.f)) {
                            return false;
                        }
                        if (this.g_3 == null) {
                            if (other.g_3 != null) {
                                return false;
                            }
                        } else if (!this.g_3.equals(other.g_3)) {
                            return false;
                        }
                        if (this.h == null) {
                            if (other.h != null) {
                                return false;
                            }
                        } else if (!this.h.equals(other.h)) {
                            return false;
                        }
                        if (this.i == null) {
                            if (other.i != null) {
                                return false;
                            }
                        } else if (!this.i.equals(other.i)) {
                            return false;
                        }
                        if (this.j == null) {
                            if (other.j != null) {
                                return false;
                            }
                        } else if (!this.j.equals(other.j)) {
                            return false;
                        }
                        if (this.k == null) {
                            if (other.k != null) {
                                return false;
                            }
                        } else if (!this.k.equals(other.k)) {
                            return false;
                        }
                        if (this.l == null) {
                            if (other.l != null) {
                                return false;
                            }
                        } else if (!this.l.equals(other.l)) {
                            return false;
                        }
                        if (this.m == null) {
                            if (other.m != null) {
                                return false;
                            }
                        } else if (!this.m.equals(other.m)) {
                            return false;
                        }
                        if (this.n == null) {
                            if (other.n != null) {
                                return false;
                            }
                        } else if (!this.n.equals(other.n)) {
                            return false;
                        }
                        if (this.o == null) {
                            if (other.o != null) {
                                return false;
                            }
                        } else if (!this.o.equals(other.o)) {
                            return false;
                        }
                        if (this.p == null) {
                            if (other.p != null) {
                                return false;
                            }
                        } else if (!this.p.equals(other.p)) {
                            return false;
                        }
                        if (this.q == null) {
                            if (other.q != null) {
                                return false;
                            }
                        } else if (!this.q.equals(other.q)) {
                            return false;
                        }
                        if (this.r == null) {
                            if (other.r != null) {
                                return false;
                            }
                        } else if (!this.r.equals(other.r)) {
                            return false;
                        }
                        if (this.s == null) {
                            if (other.s != null) {
                                return false;
                            }
                        } else if (!this.s.equals(other.s)) {
                            return false;
                        }
                        if (this.t == null) {
                            if (other.t != null) {
                                return false;
                            }
                        } else if (!this.t.equals(other.t)) {
                            return false;
                        }
                        if (this.u == null) {
                            if (other.u != null) {
                                return false;
                            }
                        } else if (!this.u.equals(other.u)) {
                            return false;
                        }
                        if (this.v == null) {
                            if (other.v != null) {
                                return false;
                            }
                        } else if (!this.v.equals(other.v)) {
                            return false;
                        }
                        if (this.w == null) {
                            if (other.w != null) {
                                return false;
                            }
                        } else if (!this.w.equals(other.w)) {
                            return false;
                        }
                        if (this.x == null) {
                            if (other.x != null) {
                                return false;
                            }
                        } else if (!this.x.equals(other.x)) {
                            return false;
                        }
                        if (this.y == null) {
                            if (other.y != null) {
                                return false;
                            }
                        } else if (!this.y.equals(other.y)) {
                            return false;
                        }
                        if (this.z == null) {
                            if (other.z != null) {
                                return false;
                            }
                        } else if (!this.z.equals(other.z)) {
                            return false;
                        }
                        // A is compared last and is reached only when every earlier field matched.
                        if (!bw.a(this.A, other.A)) {
                            result = false;
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Mixes fields in the order a, b, c, d, e, f, g_3, h, then i to z, then A, multiplying by
         * 31 before each addition. Here g_3 follows f, even though it is written as field 26.
         */
        @Override
        public int hashCode() {
            int hashCode = (getClass().getName().hashCode() + 527) * 31;
            hashCode = ((((this.a == null ? 0 : this.a.hashCode()) + hashCode) * 31 + bw.a(this.b)) * 31 + bw.a(this.c)) * 31;
            hashCode = ((this.d == null ? 0 : this.d.hashCode()) + hashCode) * 31;
            hashCode = ((this.e == null ? 0 : this.e.hashCode()) + hashCode) * 31;
            hashCode = ((this.f == null ? 0 : this.f.hashCode()) + hashCode) * 31;
            hashCode = ((this.g_3 == null ? 0 : this.g_3.hashCode()) + hashCode) * 31;
            hashCode = ((this.h == null ? 0 : this.h.hashCode()) + hashCode) * 31;
            hashCode = ((this.i == null ? 0 : this.i.hashCode()) + hashCode) * 31;
            hashCode = ((this.j == null ? 0 : this.j.hashCode()) + hashCode) * 31;
            hashCode = ((this.k == null ? 0 : this.k.hashCode()) + hashCode) * 31;
            hashCode = ((this.l == null ? 0 : this.l.hashCode()) + hashCode) * 31;
            hashCode = ((this.m == null ? 0 : this.m.hashCode()) + hashCode) * 31;
            hashCode = ((this.n == null ? 0 : this.n.hashCode()) + hashCode) * 31;
            hashCode = ((this.o == null ? 0 : this.o.hashCode()) + hashCode) * 31;
            hashCode = ((this.p == null ? 0 : this.p.hashCode()) + hashCode) * 31;
            hashCode = ((this.q == null ? 0 : this.q.hashCode()) + hashCode) * 31;
            hashCode = ((this.r == null ? 0 : this.r.hashCode()) + hashCode) * 31;
            hashCode = ((this.s == null ? 0 : this.s.hashCode()) + hashCode) * 31;
            hashCode = ((this.t == null ? 0 : this.t.hashCode()) + hashCode) * 31;
            hashCode = ((this.u == null ? 0 : this.u.hashCode()) + hashCode) * 31;
            hashCode = ((this.v == null ? 0 : this.v.hashCode()) + hashCode) * 31;
            hashCode = ((this.w == null ? 0 : this.w.hashCode()) + hashCode) * 31;
            hashCode = ((this.x == null ? 0 : this.x.hashCode()) + hashCode) * 31;
            // Finishes with y, z and the A list, so A, which equals compares last, is also added
            // last.
            return (((this.y == null ? 0 : this.y.hashCode()) + hashCode) * 31 + (this.z != null ? this.z.hashCode() : 0)) * 31 + bw.a(this.A);
        }
    }

    /**
     * Outer message holding a list of e at field 1 and no other fields.
     */
    final static class d extends by {
        /**
         * Read from tag 10 and written as one field-1 entry per non-null element.
         */
        public e[] a;

        public d() {
            a();
        }

        /**
         * Resets a to the shared empty array from e.a() and sets B to -1; called by the
         * constructor.
         */
        public d a() {
            this.a = e.a();
            this.B = -1;
            return this;
        }

        /**
         * Reads tags until tag 0 or until cb.a rejects an unknown one. Each tag-10 run of count
         * entries appends that many new e messages after the existing ones. Example: after two
         * runs of 3 and 2 entries, a holds 5 elements in input order.
         */
        public d a(bq input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 10: {
                        int count = cb.b(input, 10);
                        int index = this.a == null ? 0 : this.a.length;
                        e[] values = new e[count + index];
                        if (index != 0) {
                            System.arraycopy(this.a, 0, values, 0, index);
                        }
                        for (; index < values.length - 1; index++) {
                            values[index] = new e();
                            input.a(values[index]);
                            input.a();
                        }
                        values[index] = new e();
                        input.a(values[index]);
                        this.a = values;
                        break;
                    }
                    default:
                        if (!cb.a(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Writes every non-null e in a as a field-1 entry, then calls super.a(output); a null or
         * empty list writes only the superclass part.
         */
        @Override
        public void a(br output) throws IOException {
            if (this.a != null && this.a.length > 0) {
                for (int i = 0; i < this.a.length; i++) {
                    e event = this.a[i];
                    if (event != null) {
                        output.a(1, event);
                    }
                }
            }
            super.a(output);
        }

        /**
         * Adds br.c(1, event) for each non-null element, matching the writer; an empty or null
         * list adds nothing beyond super.b().
         */
        @Override
        protected int b() {
            int size = super.b();
            if (this.a != null && this.a.length > 0) {
                for (int i = 0; i < this.a.length; i++) {
                    e event = this.a[i];
                    if (event != null) {
                        size += br.c(1, event);
                    }
                }
            }
            return size;
        }

        @Override
        public by b(bq input) throws IOException {
            return a(input);
        }

        /**
         * Equal to itself, or to another d whose a matches under bw.a; null and other types are
         * unequal.
         */
        @Override
        public boolean equals(Object obj) {
            boolean result = true;
            if (obj != this) {
                if (!(obj instanceof d)) {
                    result = false;
                } else if (!bw.a(this.a, ((d) obj).a)) {
                    result = false;
                }
            }
            return result;
        }

        /**
         * Class name hash plus 527, times 31, plus bw.a(a), the same pattern the other classes
         * use.
         */
        @Override
        public int hashCode() {
            return ((getClass().getName().hashCode() + 527) * 31) + bw.a(this.a);
        }
    }
}
