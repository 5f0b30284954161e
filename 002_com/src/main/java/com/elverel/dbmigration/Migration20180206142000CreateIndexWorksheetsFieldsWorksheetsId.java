/*
 * When the recommendations schema exists, indexes worksheet_fields(rec_worksheets_id)
 * concurrently, unless an index of that name already exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20180206142000CreateIndexWorksheetsFieldsWorksheetsId
    extends AbstractRecommendationsMigrationBase {

    @Override
    protected void doMigrate(Statement st) throws SQLException {
        // IF NOT EXISTS checks only the index name, not the table or columns.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_worksheets_fields_worksheets_id " +
            "ON recommendations.worksheet_fields (rec_worksheets_id);");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
