/*
 * Runs no statements: migrate is empty, so applying it leaves permissions_templates and all other
 * tables unchanged.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/*
 * No-op migration for permissions_templates.
 */
public class Migration20201020123830BackfillSiteIdPermissionsTemplates
        extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
    }
}
