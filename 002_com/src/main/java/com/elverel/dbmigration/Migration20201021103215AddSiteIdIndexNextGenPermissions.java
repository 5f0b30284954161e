/*
 * Makes no database change: migrate ignores its Statement and returns at once, so no index is
 * created.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/*
 * No-op migration for next_gen_permissions_rules.
 */
public class Migration20201021103215AddSiteIdIndexNextGenPermissions
        extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
    }
}
