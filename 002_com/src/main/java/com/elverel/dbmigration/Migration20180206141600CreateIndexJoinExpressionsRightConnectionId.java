/*
 * When the recommendations schema exists, indexes join_expressions(right_rec_connection_fields_id)
 * concurrently, unless an index of that name already exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20180206141600CreateIndexJoinExpressionsRightConnectionId
    extends AbstractRecommendationsMigrationBase {

    @Override
    protected void doMigrate(Statement st) throws SQLException {
        // Being concurrent, the build does not block writes to join_expressions while it runs.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_join_expressions_right_connection_id " +
            "ON recommendations.join_expressions (right_rec_connection_fields_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
