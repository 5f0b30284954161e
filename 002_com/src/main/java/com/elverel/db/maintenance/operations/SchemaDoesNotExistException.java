/*
 * Checked exception thrown when changing the owner of a schema that information_schema.schemata
 * does not list.
 */
package com.elverel.db.maintenance.operations;

public class SchemaDoesNotExistException extends Exception {
    public SchemaDoesNotExistException(String message) {
        super(message);
    }
}
