/*
 * When the recommendations schema exists, indexes fields(rec_datasources_id) concurrently, unless
 * that index name is already taken.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20180206140400CreateIndexFieldsDatasourcesId extends AbstractRecommendationsMigrationBase {

    @Override
    protected void doMigrate(Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_fields_datasources_id " +
            "ON recommendations.fields (rec_datasources_id)");
    }

    /**
     * Concurrent index builds cannot run in a transaction block, hence false.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
