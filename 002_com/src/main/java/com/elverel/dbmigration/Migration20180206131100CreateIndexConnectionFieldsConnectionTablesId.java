/*
 * When the recommendations schema exists, indexes connection_fields(rec_connection_tables_id)
 * concurrently, skipping the build if an index of that name exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20180206131100CreateIndexConnectionFieldsConnectionTablesId extends
    AbstractRecommendationsMigrationBase {

    @Override
    protected void doMigrate(Statement st) throws SQLException {
        // IF NOT EXISTS matches on the index name in the schema only, not on its table or columns.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_connection_fields_connection_tables_id " +
            "ON recommendations.connection_fields (rec_connection_tables_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
