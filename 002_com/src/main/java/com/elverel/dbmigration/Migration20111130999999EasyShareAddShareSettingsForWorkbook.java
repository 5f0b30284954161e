/*
 * Does nothing when run: migrate has an empty body, so the Statement is never used.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20111130999999EasyShareAddShareSettingsForWorkbook extends AbstractWithConfigDatabaseMigration {
    protected void migrate(Statement stmt) throws SQLException {
    }
}
