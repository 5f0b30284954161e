/*
 * When the recommendations schema exists, indexes join_expressions(rec_joins_id) concurrently,
 * unless an index of that name already exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20180206170000CreateIndexJoinExpressionsJoinsId extends AbstractRecommendationsMigrationBase {

    @Override
    protected void doMigrate(Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_join_expressions_joins_id " +
            "ON recommendations.join_expressions (rec_joins_id)");
    }

    /**
     * Concurrent index builds cannot run in a transaction block, hence false.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
