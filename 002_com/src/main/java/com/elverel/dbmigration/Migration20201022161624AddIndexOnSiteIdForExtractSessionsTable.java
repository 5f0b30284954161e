/*
 * Registers a migration step whose migrate body runs no SQL and whose isRunningInTransaction
 * reports false.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201022161624AddIndexOnSiteIdForExtractSessionsTable extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        // Intentionally does nothing.
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
