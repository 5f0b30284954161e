/*
 * Declares a package-private checked exception carrying no message or fields of its own.
 */
package com.elverel.pgsql;

class PostgresPermissionDeniedBugException extends Exception {
}
