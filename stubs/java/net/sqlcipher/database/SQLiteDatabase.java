package net.sqlcipher.database;

import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorWrapper;

/**
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase, whose native code cannot load on a desktop JVM.
 * It hands each call on to Android's own SQLite (android.database.sqlite.SQLiteDatabase). It does NOT encrypt: the
 * database file is plain SQLite and a password or key is ignored.
 */
public class SQLiteDatabase {

    /**
     * SQLCipher's cursor factory; this stand-in takes no factory (callers pass null) and uses Android's cursors.
     */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase database;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * SQLCipher loads its native libraries here; Android's SQLite needs none.
     */
    public static void loadLibs(Context context) {
    }

    public void rawExecSQL(String sql) {
        database.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CursorWrapper(database.rawQuery(sql, selectionArgs));
    }

    /**
     * SQLCipher re-keys the file here; plain SQLite has no key, so nothing changes.
     */
    public void changePassword(String password) {
    }

    public void beginTransactionWithListener(SQLiteTransactionListener transactionListener) {
        database.beginTransactionWithListener(transactionListener);
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }
}
