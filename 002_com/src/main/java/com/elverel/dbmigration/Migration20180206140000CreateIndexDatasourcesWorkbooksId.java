/*
 * When the recommendations schema exists, indexes datasources(rec_workbooks_id) concurrently,
 * unless an index of that name already exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20180206140000CreateIndexDatasourcesWorkbooksId
    extends AbstractRecommendationsMigrationBase {

    @Override
    protected void doMigrate(Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_datasources_workbooks_id " +
            "ON recommendations.datasources (rec_workbooks_id)");
    }

    /**
     * Concurrent index builds cannot run in a transaction block, hence false.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
