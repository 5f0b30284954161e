/*
 * Runs SELECT 1, so the migration executes one statement yet changes no schema or data.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * No-op migration.
 */
public class Migration20170912102000CreateContentModelServiceSchema extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // no-op
        st.execute("SELECT 1");
    }
}
