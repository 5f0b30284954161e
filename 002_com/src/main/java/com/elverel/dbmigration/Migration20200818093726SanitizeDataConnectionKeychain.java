/*
 * The migrate method has an empty body, so running this migration issues no database statements.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * This migration intentionally does nothing.
 */

public class Migration20200818093726SanitizeDataConnectionKeychain extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
    }
}
