/*
 * When the recommendations schema exists, adds two single-column indexes on workbooks, for
 * workbooks_id and site_id. Each is built concurrently and only if its name is free.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20191203123720CreateWorkbooksIndexes extends AbstractRecommendationsMigrationBase {

    @Override
    protected void doMigrate(Statement st) throws SQLException {
        // Concurrent builds let writes to workbooks continue while each index is created.
        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_workbooks_on_workbooks_id " +
                "ON recommendations.workbooks (workbooks_id)");

        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_workbooks_on_site_id " +
                "ON recommendations.workbooks (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
