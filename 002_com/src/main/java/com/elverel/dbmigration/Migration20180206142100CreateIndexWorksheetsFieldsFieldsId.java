/*
 * When the recommendations schema exists, indexes worksheet_fields(rec_fields_id) concurrently,
 * unless an index of that name already exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20180206142100CreateIndexWorksheetsFieldsFieldsId
    extends AbstractRecommendationsMigrationBase {

    @Override
    protected void doMigrate(Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_worksheets_fields_fields_id " +
            "ON recommendations.worksheet_fields (rec_fields_id)");
    }

    /**
     * Concurrent index builds cannot run in a transaction block, hence false.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
