package com.j256.ormlite.sqlcipher.android.apptools;

import android.content.Context;

import com.j256.ormlite.support.ConnectionSource;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Stand-in for the ORMLite adapter for SQLCipher (com.j256.ormlite.sqlcipher.android.apptools.OrmLiteSqliteOpenHelper),
 * which is not served. It is ormlite-android's OrmLiteSqliteOpenHelper over Android's own SQLite, with the SQLCipher
 * typed callbacks and password-taking getters the project uses. It does NOT encrypt: the password is not applied.
 */
public abstract class OrmLiteSqliteOpenHelper extends com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper {

    private final String password;

    /**
     * The cursor factory is not used (Android's cursors are); a config file id of 0 means ORMLite reads the
     * annotations.
     */
    public OrmLiteSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
                                   int databaseVersion, int configFileId, String password) {
        super(context, databaseName, null, databaseVersion,
                configFileId == 0 ? null : context.getResources().openRawResource(configFileId));
        this.password = password;
    }

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
                                   int newVersion);

    @Override
    public void onCreate(android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource) {
        onCreate(new SQLiteDatabase(database), connectionSource);
    }

    @Override
    public void onUpgrade(android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        onUpgrade(new SQLiteDatabase(database), connectionSource, oldVersion, newVersion);
    }

    public String getPassword() {
        return password;
    }

    public SQLiteDatabase getReadableDatabase(String password) {
        return new SQLiteDatabase(getReadableDatabase());
    }

    public SQLiteDatabase getWritableDatabase(String password) {
        return new SQLiteDatabase(getWritableDatabase());
    }
}
