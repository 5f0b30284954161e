/*
 * Refreshes the query planner's statistics for sites with ANALYZE, without changing schema or
 * data.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190903013456AnalyzeSites extends AbstractDatabaseMigration {

    @Override
    protected void migrate(final Statement st) throws SQLException {
        st.execute("ANALYZE sites;");
    }
}
