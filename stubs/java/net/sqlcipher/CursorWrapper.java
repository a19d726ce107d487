package net.sqlcipher;

/**
 * Stand-in for SQLCipher's net.sqlcipher.CursorWrapper: hands every call on to a cursor of Android's own SQLite.
 */
public class CursorWrapper extends android.database.CursorWrapper implements Cursor {

    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
