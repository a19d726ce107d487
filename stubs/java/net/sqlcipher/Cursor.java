package net.sqlcipher;

/**
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (android-database-sqlcipher), whose native code cannot load on a
 * desktop JVM. Same shape as the real interface: an android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
