package nl.cyradex.kanta.database;

/**
 * Types of database operations
 */
public enum DbOperation {
    CREATE, UPDATE, DELETE
}
