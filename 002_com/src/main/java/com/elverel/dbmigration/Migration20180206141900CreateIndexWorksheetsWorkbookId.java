/*
 * When the recommendations schema exists, indexes worksheets(rec_workbooks_id) concurrently,
 * unless that index name is already taken.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20180206141900CreateIndexWorksheetsWorkbookId extends AbstractRecommendationsMigrationBase {

    @Override
    protected void doMigrate(Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_worksheets_workbook_id " +
            "ON recommendations.worksheets (rec_workbooks_id)");
    }

    /**
     * Concurrent index builds cannot run in a transaction block, hence false.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
