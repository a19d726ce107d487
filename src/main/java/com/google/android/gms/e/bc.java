/*
 * Defines a tree of record classes that parse themselves from a bq reader, write themselves to a
 * br writer, report their written size and compare by value. a_2 is the outermost record here: it
 * holds arrays of e and b_2. An e holds one c, a b_2 holds an array of c plus one d, and a c holds
 * one f and one d. In every class the parse loop, the writer a(br) and the size method b() handle
 * the same fields under the same numbers, so a field added to one of them has to be added to the
 * other two. The constructors reset every field first, and four classes share zero-length arrays
 * that are created once under the lock bw.a.
 */
package com.google.android.gms.e;

import java.io.IOException;

/**
 * The interface has no methods of its own; it only groups the nested record classes below.
 */
public interface bc
{
    /**
     * Record with an optional kind code, a string, a flag and a list of strings; a c holds one of
     * these as its field 1.
     */
    public static final class f extends by
    {
        /**
         * Set only when the parsed value is between 0 and 6; null means absent and is then neither
         * written nor counted in the size.
         */
        public Integer a;
        public String b;
        public Boolean c;
        /**
         * Starts as cb.f after a reset; parsing only grows this array by appending to it and never
         * shrinks it.
         */
        public String[] d;
        
        /**
         * Runs the reset first, so a new instance begins with null scalars and the cb.f array.
         */
        public f()
        {
            a();
        }
        
        /**
         * Resets the instance for reuse and returns this for chaining; parsing alone overwrites
         * scalars but appends to d, so skipping this reset between two parses leaves the first
         * parse's strings in place.
         */
        public f a()
        {
            a = null;
            b = null;
            c = null;
            d = cb.f;
            B = -1;
            return this;
        }
        
        public f a(final bq readerIn) throws IOException
        {
            // The first value is fetched before the loop; every handled case fetches the next one
            // before continuing, so tag always holds the value to dispatch on.
            int tag = readerIn.a();
            while (true)
            {
                switch (tag)
                {
                    // Unrecognised values go to cb.a; if it returns true the loop goes on,
                    // otherwise control falls into case 0, whose break leaves the switch and the
                    // break after it ends the loop.
                    default:
                        if (cb.a(readerIn, tag))
                        {
                            tag = readerIn.a();
                            continue;
                        }
                    case 0:
                        break;
                    case 8:
                    {
                        // The inner switch's breaks only leave the inner switch, so control still
                        // reaches the fetch of the next tag below.
                        int kindRaw = readerIn.g();
                        // Values outside the known range are ignored.
                        switch (kindRaw)
                        {
                            default:
                                break;
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                // Only 0 through 6 reach this assignment; a value such as 9 leaves
                                // a at whatever it held before, null or an earlier parsed code.
                                a = kindRaw;
                                break;
                        }
                        tag = readerIn.a();
                        continue;
                    }
                    case 18:
                        b = readerIn.i();
                        tag = readerIn.a();
                        continue;
                    case 24:
                        c = readerIn.h();
                        tag = readerIn.a();
                        continue;
                    case 34:
                        // Appends the run of consecutive repeated entries to the existing array.
                        int repeatedLength = cb.b(readerIn, 34);
                        // With two strings already present and a count of 3, tags2 gets five
                        // slots: slots 0 and 1 are copied and slots 2, 3 and 4 are filled below.
                        int length = (d == null) ? 0 : d.length;
                        String[] tags2 = new String[length + repeatedLength];
                        if (length != 0)
                        {
                            System.arraycopy(d, 0, tags2, 0, length);
                        }
                        // Fills every new slot but the last, calling readerIn.a() after each one
                        // and discarding the result; the last slot is filled after the loop so
                        // that the call following it can be kept as the next tag.
                        while (length < tags2.length - 1)
                        {
                            tags2[length] = readerIn.i();
                            readerIn.a();
                            ++length;
                        }
                        tags2[length] = readerIn.i();
                        d = tags2;
                        tag = readerIn.a();
                        continue;
                }
                // Reached only after case 0 or a false cb.a; ends the loop so that the method
                // returns this.
                break;
            }
            return this;
        }
        
        @Override
        public void a(final br writerIn) throws IOException
        {
            // Fields are emitted in the order 1 to 4 and null ones are skipped, matching the
            // conditions in b().
            if (a != null)
            {
                writerIn.a(1, a);
            }
            if (b != null)
            {
                writerIn.a(2, b);
            }
            if (c != null)
            {
                writerIn.a(3, c);
            }
            // Each non-null string is written separately under number 4; null elements are dropped
            // here and are also left out of the count in b().
            if (d != null && d.length > 0)
            {
                for (int i = 0; i < d.length; ++i)
                {
                    String tagItem = d[i];
                    if (tagItem != null)
                    {
                        writerIn.a(4, tagItem);
                    }
                }
            }
            // Inherited output goes last, after this class's own fields.
            super.a(writerIn);
        }
        
        @Override
        protected int b()
        {
            // Starts from the inherited size and adds a term for each field under the same
            // non-null tests the writer uses; if the two disagree, the reported size won't match
            // the written output.
            int totalSize = super.b();
            if (a != null)
            {
                totalSize += br.c(1, a);
            }
            if (b != null)
            {
                totalSize += br.b(2, b);
            }
            if (c != null)
            {
                totalSize += br.b(3, c);
            }
            if (d != null && d.length > 0)
            {
                int repeatedSize = 0;
                int repeatedCount = 0;
                for (int i = 0; i < d.length; ++i)
                {
                    String tagItem = d[i];
                    if (tagItem != null)
                    {
                        ++repeatedCount;
                        repeatedSize += br.b(tagItem);
                    }
                }
                // Adds one per non-null element on top of br.b for each string; for {"x", null,
                // "yz"} the count is 2, so 2 is added to the sum of br.b("x") and br.b("yz").
                totalSize = totalSize + repeatedSize + repeatedCount * 1;
            }
            return totalSize;
        }
        
        @Override
        public by b(final bq readerIn) throws IOException
        {
            // Returns the parsed object as a by, so a caller holding the base type reaches this
            // class's parse loop.
            return a(readerIn);
        }
        
        @Override
        public boolean equals(final Object o)
        {
            // Compares only this class's four fields in declaration order, where null matches only
            // null; inherited state and B are not consulted.
            if (o == this)
            {
                return true;
            }
            if (!(o instanceof f))
            {
                return false;
            }
            f that = (f)o;
            if (a == null)
            {
                if (that.a != null)
                {
                    return false;
                }
            }
            else if (!a.equals(that.a))
            {
                return false;
            }
            if (b == null)
            {
                if (that.b != null)
                {
                    return false;
                }
            }
            else if (!b.equals(that.b))
            {
                return false;
            }
            if (c == null)
            {
                if (that.c != null)
                {
                    return false;
                }
            }
            else if (!c.equals(that.c))
            {
                return false;
            }
            // The array comparison is left to bw.a, and its result is the final answer.
            return bw.a(d, that.d);
        }
        
        @Override
        public int hashCode()
        {
            // Seeds with 527 plus the class-name hash h, then folds in each field as result * 31 +
            // value, in the same order equals checks them; with a = 2, the second step gives (527
            // + h) * 31 + 2.
            int result = 527 + this.getClass().getName().hashCode();
            // The Integer is unboxed directly, which gives the same number as a.hashCode().
            result = result * 31 + ((a == null) ? 0 : a);
            result = result * 31 + ((b == null) ? 0 : b.hashCode());
            result = result * 31 + ((c == null) ? 0 : c.hashCode());
            result = result * 31 + bw.a(d);
            return result;
        }
    }
    
    /**
     * Record with an optional kind code, a flag and three strings; a c holds one as field 2 and a
     * b_2 holds one as field 5.
     */
    public static final class d extends by
    {
        public Integer a;
        public Boolean b;
        public String c;
        public String d;
        public String e;
        
        public d()
        {
            a();
        }
        
        /**
         * Sets all five fields to null and returns this; nothing in this class is an array, so a
         * parse after the reset overwrites fields instead of appending.
         */
        public d a()
        {
            a = null;
            b = null;
            c = null;
            d = null;
            e = null;
            B = -1;
            return this;
        }
        
        public d a(final bq readerIn) throws IOException
        {
            int tag = readerIn.a();
            while (true)
            {
                switch (tag)
                {
                    default:
                        if (cb.a(readerIn, tag))
                        {
                            tag = readerIn.a();
                            continue;
                        }
                    case 0:
                        break;
                    case 8:
                    {
                        // The code is accepted only when it is between 0 and 4, a narrower range
                        // than f's 0 to 6.
                        int kindRaw = readerIn.g();
                        // Values outside the known range are ignored.
                        switch (kindRaw)
                        {
                            default:
                                break;
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                // Any value outside 0 to 4 leaves a unchanged, so a stale code can
                                // outlive a later bad value.
                                a = kindRaw;
                                break;
                        }
                        tag = readerIn.a();
                        continue;
                    }
                    // This case fills b, which the writer emits as number 2; each case value here
                    // is tied to the field number the writer uses for the same field.
                    case 16:
                        b = readerIn.h();
                        tag = readerIn.a();
                        continue;
                    case 26:
                        c = readerIn.i();
                        tag = readerIn.a();
                        continue;
                    case 34:
                        d = readerIn.i();
                        tag = readerIn.a();
                        continue;
                    case 42:
                        e = readerIn.i();
                        tag = readerIn.a();
                        continue;
                }
                break;
            }
            return this;
        }
        
        @Override
        public void a(final br writerIn) throws IOException
        {
            // Writes fields 1 to 5 in order and skips null ones; b() must add a term under the
            // same conditions.
            if (a != null)
            {
                writerIn.a(1, a);
            }
            if (b != null)
            {
                writerIn.a(2, b);
            }
            if (c != null)
            {
                writerIn.a(3, c);
            }
            if (d != null)
            {
                writerIn.a(4, d);
            }
            if (e != null)
            {
                writerIn.a(5, e);
            }
            super.a(writerIn);
        }
        
        @Override
        protected int b()
        {
            // Adds one term per non-null field on top of the inherited size, in the writer's
            // order.
            int totalSize = super.b();
            if (a != null)
            {
                totalSize += br.c(1, a);
            }
            if (b != null)
            {
                totalSize += br.b(2, b);
            }
            if (c != null)
            {
                totalSize += br.b(3, c);
            }
            if (d != null)
            {
                totalSize += br.b(4, d);
            }
            if (e != null)
            {
                totalSize += br.b(5, e);
            }
            return totalSize;
        }
        
        @Override
        public by b(final bq readerIn) throws IOException
        {
            return a(readerIn);
        }
        
        @Override
        public boolean equals(final Object o)
        {
            // Returns true only after all five fields match, where null matches only null.
            if (o == this)
            {
                return true;
            }
            if (!(o instanceof d))
            {
                return false;
            }
            d that = (d)o;
            if (a == null)
            {
                if (that.a != null)
                {
                    return false;
                }
            }
            else if (!a.equals(that.a))
            {
                return false;
            }
            if (b == null)
            {
                if (that.b != null)
                {
                    return false;
                }
            }
            else if (!b.equals(that.b))
            {
                return false;
            }
            if (c == null)
            {
                if (that.c != null)
                {
                    return false;
                }
            }
            else if (!c.equals(that.c))
            {
                return false;
            }
            if (d == null)
            {
                if (that.d != null)
                {
                    return false;
                }
            }
            else if (!d.equals(that.d))
            {
                return false;
            }
            if (e == null)
            {
                if (that.e != null)
                {
                    return false;
                }
            }
            else if (!e.equals(that.e))
            {
                return false;
            }
            return true;
        }
        
        @Override
        public int hashCode()
        {
            // Uses the same 527 seed and multiplier 31 as f; any field that is null contributes 0
            // at its step.
            int result = 527 + this.getClass().getName().hashCode();
            result = result * 31 + ((a == null) ? 0 : a);
            result = result * 31 + ((b == null) ? 0 : b.hashCode());
            result = result * 31 + ((c == null) ? 0 : c.hashCode());
            result = result * 31 + ((d == null) ? 0 : d.hashCode());
            result = result * 31 + ((e == null) ? 0 : e.hashCode());
            return result;
        }
    }
    
    /**
     * Record holding one f, one d, a flag and a string; it is the nested field 3 of e and the
     * element type of b_2's array.
     */
    public static final class c extends by
    {
        /**
         * Shared zero-length array handed out by a(); it is volatile so that a thread skipping the
         * lock still sees a fully created array.
         */
        private static volatile c[] e;
        
        public f a;
        public d b;
        public Boolean c;
        public String d;
        
        /**
         * The reset here is named c() because a() is taken by the static accessor.
         */
        public c()
        {
            c();
        }
        
        /**
         * Creates the empty array once with a double check: the outer test avoids taking the lock
         * after creation, and the inner test stops two racing threads from each making one.
         */
        public static c[] a()
        {
            if (e == null)
            {
                // bw.a is the same lock used by every accessor here, so first-time creation of any
                // of the shared arrays runs one at a time.
                synchronized (bw.a)
                {
                    if (e == null)
                    {
                        e = new c[0];
                    }
                }
            }
            return e;
        }
        
        public c a(final bq readerIn) throws IOException
        {
            int tag = readerIn.a();
            while (true)
            {
                switch (tag)
                {
                    default:
                        if (cb.a(readerIn, tag))
                        {
                            tag = readerIn.a();
                            continue;
                        }
                    case 0:
                        break;
                    case 10:
                        // An existing nested f is reused rather than replaced, so a second
                        // occurrence of this tag is passed to readerIn.a with the same object as
                        // the first.
                        if (a == null)
                        {
                            a = new f();
                        }
                        readerIn.a(a);
                        tag = readerIn.a();
                        continue;
                    case 18:
                        // The same reuse applies to d: a fresh one is made only when the field is
                        // still null.
                        if (b == null)
                        {
                            b = new d();
                        }
                        readerIn.a(b);
                        tag = readerIn.a();
                        continue;
                    case 24:
                        c = readerIn.h();
                        tag = readerIn.a();
                        continue;
                    case 34:
                        d = readerIn.i();
                        tag = readerIn.a();
                        continue;
                }
                break;
            }
            return this;
        }
        
        @Override
        public void a(final br writerIn) throws IOException
        {
            // Fields 1 and 2 are nested records and fields 3 and 4 are scalars; all are skipped
            // when null.
            if (a != null)
            {
                writerIn.a(1, a);
            }
            if (b != null)
            {
                writerIn.a(2, b);
            }
            if (c != null)
            {
                writerIn.a(3, c);
            }
            if (d != null)
            {
                writerIn.a(4, d);
            }
            super.a(writerIn);
        }
        
        @Override
        protected int b()
        {
            // The two nested records are sized through br.c and the flag and string through br.b,
            // mirroring the writer's four checks.
            int totalSize = super.b();
            if (a != null)
            {
                totalSize += br.c(1, a);
            }
            if (b != null)
            {
                totalSize += br.c(2, b);
            }
            if (c != null)
            {
                totalSize += br.b(3, c);
            }
            if (d != null)
            {
                totalSize += br.b(4, d);
            }
            return totalSize;
        }
        
        @Override
        public by b(final bq readerIn) throws IOException
        {
            return a(readerIn);
        }
        
        /**
         * Sets the nested references to null rather than clearing the nested objects, so any f or
         * d held elsewhere keeps its contents.
         */
        public c c()
        {
            a = null;
            b = null;
            c = null;
            d = null;
            B = -1;
            return this;
        }
        
        @Override
        public boolean equals(final Object o)
        {
            if (o == this)
            {
                return true;
            }
            if (!(o instanceof c))
            {
                return false;
            }
            c that = (c)o;
            // The nested f and d are compared through their own equals, so equality is checked all
            // the way down the tree.
            if (a == null)
            {
                if (that.a != null)
                {
                    return false;
                }
            }
            else if (!a.equals(that.a))
            {
                return false;
            }
            if (b == null)
            {
                if (that.b != null)
                {
                    return false;
                }
            }
            else if (!b.equals(that.b))
            {
                return false;
            }
            if (c == null)
            {
                if (that.c != null)
                {
                    return false;
                }
            }
            else if (!c.equals(that.c))
            {
                return false;
            }
            if (d == null)
            {
                if (that.d != null)
                {
                    return false;
                }
            }
            else if (!d.equals(that.d))
            {
                return false;
            }
            return true;
        }
        
        @Override
        public int hashCode()
        {
            // Nested hashes come from the children's own hashCode, which keeps the hash consistent
            // with the deep equals above.
            int result = 527 + this.getClass().getName().hashCode();
            result = result * 31 + ((a == null) ? 0 : a.hashCode());
            result = result * 31 + ((b == null) ? 0 : b.hashCode());
            result = result * 31 + ((c == null) ? 0 : c.hashCode());
            result = result * 31 + ((d == null) ? 0 : d.hashCode());
            return result;
        }
    }
    
    /**
     * Record with an unchecked integer, a string and one nested c.
     */
    public static final class e extends by
    {
        /**
         * Shared zero-length array returned by a() and used by a_2's reset for its b field.
         */
        private static volatile e[] d;
        
        public Integer a;
        public String b;
        public c c;
        
        public e()
        {
            c();
        }
        
        public static e[] a()
        {
            if (d == null)
            {
                synchronized (bw.a)
                {
                    if (d == null)
                    {
                        d = new e[0];
                    }
                }
            }
            return d;
        }
        
        public e a(final bq readerIn) throws IOException
        {
            int tag = readerIn.a();
            while (true)
            {
                switch (tag)
                {
                    default:
                        if (cb.a(readerIn, tag))
                        {
                            tag = readerIn.a();
                            continue;
                        }
                    case 0:
                        break;
                    case 8:
                        // Unlike f and d, any parsed integer is stored here with no range check.
                        a = readerIn.g();
                        tag = readerIn.a();
                        continue;
                    case 18:
                        b = readerIn.i();
                        tag = readerIn.a();
                        continue;
                    case 26:
                        // Reuses an existing c so that repeated occurrences of this tag all go to
                        // the same object.
                        if (c == null)
                        {
                            c = new c();
                        }
                        readerIn.a(c);
                        tag = readerIn.a();
                        continue;
                }
                break;
            }
            return this;
        }
        
        @Override
        public void a(final br writerIn) throws IOException
        {
            // Writes fields 1 to 3 in order, skipping nulls, then the inherited part.
            if (a != null)
            {
                writerIn.a(1, a);
            }
            if (b != null)
            {
                writerIn.a(2, b);
            }
            if (c != null)
            {
                writerIn.a(3, c);
            }
            super.a(writerIn);
        }
        
        @Override
        protected int b()
        {
            // Sizes the nested c through br.c, and the integer and string under the same tests the
            // writer uses.
            int totalSize = super.b();
            if (a != null)
            {
                totalSize += br.c(1, a);
            }
            if (b != null)
            {
                totalSize += br.b(2, b);
            }
            if (c != null)
            {
                totalSize += br.c(3, c);
            }
            return totalSize;
        }
        
        @Override
        public by b(final bq readerIn) throws IOException
        {
            return a(readerIn);
        }
        
        /**
         * Drops the nested c reference instead of clearing it; a later parse creates a new one
         * when the tag appears.
         */
        public e c()
        {
            a = null;
            b = null;
            c = null;
            B = -1;
            return this;
        }
        
        @Override
        public boolean equals(final Object o)
        {
            if (o == this)
            {
                return true;
            }
            if (!(o instanceof e))
            {
                return false;
            }
            e that = (e)o;
            // Checks the three fields in order and stops at the first mismatch; c is compared
            // through its own equals.
            if (a == null)
            {
                if (that.a != null)
                {
                    return false;
                }
            }
            else if (!a.equals(that.a))
            {
                return false;
            }
            if (b == null)
            {
                if (that.b != null)
                {
                    return false;
                }
            }
            else if (!b.equals(that.b))
            {
                return false;
            }
            if (c == null)
            {
                if (that.c != null)
                {
                    return false;
                }
            }
            else if (!c.equals(that.c))
            {
                return false;
            }
            return true;
        }
        
        @Override
        public int hashCode()
        {
            // Each field contributes its own hashCode, or 0 when null, in the order equals checks
            // them.
            int result = 527 + this.getClass().getName().hashCode();
            result = result * 31 + ((a == null) ? 0 : a.hashCode());
            result = result * 31 + ((b == null) ? 0 : b.hashCode());
            result = result * 31 + ((c == null) ? 0 : c.hashCode());
            return result;
        }
    }
    
    /**
     * Record with an integer, a string, a list of c records, a flag and one nested d.
     */
    public static final class b_2 extends by
    {
        private static volatile b_2[] f;
        
        public Integer a;
        public String b;
        /**
         * After a reset this holds the zero-length array shared through c.a(); parsing replaces it
         * with a new array instead of writing into it, so the shared one stays empty.
         */
        public c[] c_3;
        public Boolean d;
        public d e;
        
        public b_2()
        {
            c();
        }
        
        public static b_2[] a()
        {
            if (f == null)
            {
                synchronized (bw.a)
                {
                    if (f == null)
                    {
                        f = new b_2[0];
                    }
                }
            }
            return f;
        }
        
        public b_2 a(final bq readerIn) throws IOException
        {
            int tag = readerIn.a();
            while (true)
            {
                switch (tag)
                {
                    default:
                        if (cb.a(readerIn, tag))
                        {
                            tag = readerIn.a();
                            continue;
                        }
                    case 0:
                        break;
                    case 8:
                        a = readerIn.g();
                        tag = readerIn.a();
                        continue;
                    case 18:
                        b = readerIn.i();
                        tag = readerIn.a();
                        continue;
                    case 26:
                        // Appends the run of consecutive repeated entries to the existing array.
                        int length = cb.b(readerIn, 26);
                        // With one record already present and a count of 2, items gets three
                        // slots: slot 0 is copied and slots 1 and 2 get new c objects.
                        int arrayLength = (c_3 == null) ? 0 : c_3.length;
                        c[] items = new c[length + arrayLength];
                        if (arrayLength != 0)
                        {
                            System.arraycopy(c_3, 0, items, 0, arrayLength);
                        }
                        while (arrayLength < items.length - 1)
                        {
                            // Each repeated entry gets a fresh c, unlike the single nested fields,
                            // which reuse an existing object.
                            items[arrayLength] = new c();
                            readerIn.a(items[arrayLength]);
                            readerIn.a();
                            ++arrayLength;
                        }
                        // The last new slot is filled after the loop, so the next call to
                        // readerIn.a() supplies the tag for the outer switch.
                        items[arrayLength] = new c();
                        readerIn.a(items[arrayLength]);
                        c_3 = items;
                        tag = readerIn.a();
                        continue;
                    // The flag goes in d, which the writer emits as number 4.
                    case 32:
                        d = readerIn.h();
                        tag = readerIn.a();
                        continue;
                    case 42:
                        // An existing d is reused, so repeated occurrences go into one object.
                        if (e == null)
                        {
                            e = new d();
                        }
                        readerIn.a(e);
                        tag = readerIn.a();
                        continue;
                }
                break;
            }
            return this;
        }
        
        @Override
        public void a(final br writerIn) throws IOException
        {
            if (a != null)
            {
                writerIn.a(1, a);
            }
            if (b != null)
            {
                writerIn.a(2, b);
            }
            // Each non-null record is written separately under number 3, in array order; null
            // slots are skipped.
            if (c_3 != null && c_3.length > 0)
            {
                for (int i = 0; i < c_3.length; ++i)
                {
                    c itemRecord = c_3[i];
                    if (itemRecord != null)
                    {
                        writerIn.a(3, itemRecord);
                    }
                }
            }
            if (d != null)
            {
                writerIn.a(4, d);
            }
            if (e != null)
            {
                writerIn.a(5, e);
            }
            super.a(writerIn);
        }
        
        @Override
        protected int b()
        {
            int totalSize = super.b();
            if (a != null)
            {
                totalSize += br.c(1, a);
            }
            if (b != null)
            {
                totalSize += br.b(2, b);
            }
            // Each non-null record adds its own br.c(3, ...) term; there is no extra per-element
            // addition here, unlike f's string list.
            if (c_3 != null && c_3.length > 0)
            {
                for (int i = 0; i < c_3.length; ++i)
                {
                    c itemRecord = c_3[i];
                    if (itemRecord != null)
                    {
                        totalSize += br.c(3, itemRecord);
                    }
                }
            }
            if (d != null)
            {
                totalSize += br.b(4, d);
            }
            if (e != null)
            {
                totalSize += br.c(5, e);
            }
            return totalSize;
        }
        
        @Override
        public by b(final bq readerIn) throws IOException
        {
            return a(readerIn);
        }
        
        /**
         * Resets scalars to null and the list to the shared empty array; calling c.a() may create
         * that array on first use.
         */
        public b_2 c()
        {
            a = null;
            b = null;
            c_3 = c.a();
            d = null;
            e = null;
            B = -1;
            return this;
        }
        
        @Override
        public boolean equals(final Object o)
        {
            if (o == this)
            {
                return true;
            }
            if (!(o instanceof b_2))
            {
                return false;
            }
            b_2 that = (b_2)o;
            if (a == null)
            {
                if (that.a != null)
                {
                    return false;
                }
            }
            else if (!a.equals(that.a))
            {
                return false;
            }
            if (b == null)
            {
                if (that.b != null)
                {
                    return false;
                }
            }
            else if (!b.equals(that.b))
            {
                return false;
            }
            // The list comparison is delegated to bw.a; a false result ends equals right away.
            if (!bw.a(c_3, that.c_3))
            {
                return false;
            }
            if (d == null)
            {
                if (that.d != null)
                {
                    return false;
                }
            }
            else if (!d.equals(that.d))
            {
                return false;
            }
            if (e == null)
            {
                if (that.e != null)
                {
                    return false;
                }
            }
            else if (!e.equals(that.e))
            {
                return false;
            }
            return true;
        }
        
        @Override
        public int hashCode()
        {
            // The list contributes bw.a(c_3) at its step, between the string and the flag,
            // matching the field order equals uses.
            int result = 527 + this.getClass().getName().hashCode();
            result = result * 31 + ((a == null) ? 0 : a.hashCode());
            result = result * 31 + ((b == null) ? 0 : b.hashCode());
            result = result * 31 + bw.a(c_3);
            result = result * 31 + ((d == null) ? 0 : d.hashCode());
            result = result * 31 + ((e == null) ? 0 : e.hashCode());
            return result;
        }
    }
    
    /**
     * Outermost record: an integer plus a list of e and a list of b_2; no class here holds an a_2.
     */
    public static final class a_2 extends by
    {
        /**
         * Shared zero-length array returned by a(); created under the same lock and double check
         * as the other shared arrays.
         */
        private static volatile a_2[] d;
        
        public Integer a;
        public e[] b;
        public b_2[] c;
        
        public a_2()
        {
            c();
        }
        
        public static a_2[] a()
        {
            if (d == null)
            {
                synchronized (bw.a)
                {
                    if (d == null)
                    {
                        d = new a_2[0];
                    }
                }
            }
            return d;
        }
        
        public a_2 a(final bq readerIn) throws IOException
        {
            int tag = readerIn.a();
            while (true)
            {
                switch (tag)
                {
                    default:
                        if (cb.a(readerIn, tag))
                        {
                            tag = readerIn.a();
                            continue;
                        }
                    case 0:
                        break;
                    case 8:
                        // Any integer is stored here without a range check.
                        a = readerIn.g();
                        tag = readerIn.a();
                        continue;
                    case 18:
                        // Appends the run of consecutive repeated entries to the existing array.
                        int length = cb.b(readerIn, 18);
                        // With no entries yet and a count of 1, entries has one slot, the loop
                        // does not run, and the single e is filled after it.
                        int arrayLength = (b == null) ? 0 : b.length;
                        e[] entries = new e[length + arrayLength];
                        if (arrayLength != 0)
                        {
                            System.arraycopy(b, 0, entries, 0, arrayLength);
                        }
                        while (arrayLength < entries.length - 1)
                        {
                            entries[arrayLength] = new e();
                            readerIn.a(entries[arrayLength]);
                            readerIn.a();
                            ++arrayLength;
                        }
                        entries[arrayLength] = new e();
                        readerIn.a(entries[arrayLength]);
                        b = entries;
                        tag = readerIn.a();
                        continue;
                    case 26:
                        // Same growth scheme for the b_2 list: the count is added to the current
                        // length and only the new slots are filled.
                        int repeatedLength = cb.b(readerIn, 26);
                        int repeatedArrayLength = (c == null) ? 0 : c.length;
                        b_2[] groups = new b_2[repeatedLength + repeatedArrayLength];
                        if (repeatedArrayLength != 0)
                        {
                            System.arraycopy(c, 0, groups, 0, repeatedArrayLength);
                        }
                        // The loop fills every new slot but the last, calling readerIn.a() after
                        // each one with its result discarded, so the tag read after the final
                        // element survives for dispatch.
                        while (repeatedArrayLength < groups.length - 1)
                        {
                            groups[repeatedArrayLength] = new b_2();
                            readerIn.a(groups[repeatedArrayLength]);
                            readerIn.a();
                            ++repeatedArrayLength;
                        }
                        groups[repeatedArrayLength] = new b_2();
                        readerIn.a(groups[repeatedArrayLength]);
                        c = groups;
                        tag = readerIn.a();
                        continue;
                }
                break;
            }
            return this;
        }
        
        @Override
        public void a(final br writerIn) throws IOException
        {
            if (a != null)
            {
                writerIn.a(1, a);
            }
            // All e entries are written before any b_2 entries, whatever order they arrived in
            // while parsing.
            if (b != null && b.length > 0)
            {
                for (int i = 0; i < b.length; ++i)
                {
                    e nestedEntry = b[i];
                    if (nestedEntry != null)
                    {
                        writerIn.a(2, nestedEntry);
                    }
                }
            }
            // Null b_2 slots are skipped here and in b(), so both agree on what is written.
            if (c != null && c.length > 0)
            {
                for (int i = 0; i < c.length; ++i)
                {
                    b_2 groupItem = c[i];
                    if (groupItem != null)
                    {
                        writerIn.a(3, groupItem);
                    }
                }
            }
            super.a(writerIn);
        }
        
        @Override
        protected int b()
        {
            // Sizes each non-null element of both lists through br.c, under the same checks as the
            // writer.
            int totalSize = super.b();
            if (a != null)
            {
                totalSize += br.c(1, a);
            }
            if (b != null && b.length > 0)
            {
                for (int i = 0; i < b.length; ++i)
                {
                    e nestedEntry = b[i];
                    if (nestedEntry != null)
                    {
                        totalSize += br.c(2, nestedEntry);
                    }
                }
            }
            if (c != null && c.length > 0)
            {
                for (int i = 0; i < c.length; ++i)
                {
                    b_2 groupItem = c[i];
                    if (groupItem != null)
                    {
                        totalSize += br.c(3, groupItem);
                    }
                }
            }
            return totalSize;
        }
        
        @Override
        public by b(final bq readerIn) throws IOException
        {
            return a(readerIn);
        }
        
        /**
         * Points both lists at the shared empty arrays of e and b_2, which may create them on
         * first use; the integer is cleared to null.
         */
        public a_2 c()
        {
            a = null;
            b = e.a();
            c = b_2.a();
            B = -1;
            return this;
        }
        
        @Override
        public boolean equals(final Object o)
        {
            if (o == this)
            {
                return true;
            }
            if (!(o instanceof a_2))
            {
                return false;
            }
            a_2 that = (a_2)o;
            if (a == null)
            {
                if (that.a != null)
                {
                    return false;
                }
            }
            else if (!a.equals(that.a))
            {
                return false;
            }
            // Both lists are compared through bw.a; the integer is checked first under the same
            // null rule as the other classes.
            if (!bw.a(b, that.b))
            {
                return false;
            }
            if (!bw.a(c, that.c))
            {
                return false;
            }
            return true;
        }
        
        @Override
        public int hashCode()
        {
            // Folds in the integer, then bw.a of each list, with the same seed 527 and multiplier
            // 31 used throughout.
            int result = 527 + this.getClass().getName().hashCode();
            result = result * 31 + ((a == null) ? 0 : a.hashCode());
            result = result * 31 + bw.a(b);
            result = result * 31 + bw.a(c);
            return result;
        }
    }
}
