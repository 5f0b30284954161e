/*
 * Checked exception thrown when changing the owner of a database that pg_database does not list.
 */
package com.elverel.db.maintenance.operations;

public class DatabaseDoesNotExistException extends Exception {
    public DatabaseDoesNotExistException(String message) {
        super(message);
    }
}
