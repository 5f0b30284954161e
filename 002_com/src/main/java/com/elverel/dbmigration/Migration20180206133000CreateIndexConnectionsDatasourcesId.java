/*
 * When the recommendations schema exists, indexes connections(rec_datasources_id) concurrently,
 * unless an index of that name already exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20180206133000CreateIndexConnectionsDatasourcesId
        extends AbstractRecommendationsMigrationBase {

    @Override
    protected void doMigrate(Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_connections_datasources_id " +
            " ON recommendations.connections (rec_datasources_id)");
    }

    /**
     * Concurrent index builds cannot run in a transaction block, hence false.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
