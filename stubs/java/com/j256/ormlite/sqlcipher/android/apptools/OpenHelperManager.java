package com.j256.ormlite.sqlcipher.android.apptools;

import android.content.Context;

/**
 * Stand-in for the ORMLite adapter for SQLCipher's OpenHelperManager (not served): hands on to ormlite-android's
 * OpenHelperManager, which keeps one helper and builds it through its (Context) constructor.
 */
public class OpenHelperManager {

    public static <T extends OrmLiteSqliteOpenHelper> T getHelper(Context context, Class<T> openHelperClass) {
        return com.j256.ormlite.android.apptools.OpenHelperManager.getHelper(context, openHelperClass);
    }
}
