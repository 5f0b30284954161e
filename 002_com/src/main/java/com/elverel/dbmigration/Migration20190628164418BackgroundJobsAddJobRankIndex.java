/*
 * Executes SELECT 1 only, leaving the database unchanged.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190628164418BackgroundJobsAddJobRankIndex extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // The result is discarded; the statement only has to succeed.
        st.execute("SELECT 1;"); //No-op migration
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
