package com.elverel.dbmigration;

/**
 * Raised when a database migration, or the machinery that finds and applies migrations, fails.
 * Unchecked, so it passes through the class scanning streams.
 */
public class MigrationException extends RuntimeException {

    public MigrationException(final String message) {
        super(message);
    }

    public MigrationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
