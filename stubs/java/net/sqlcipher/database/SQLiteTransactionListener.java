package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteTransactionListener (onBegin, onCommit, onRollback), the same
 * callbacks as Android's own SQLite listener, which this stand-in's database hands it to.
 */
public interface SQLiteTransactionListener extends android.database.sqlite.SQLiteTransactionListener {
}
