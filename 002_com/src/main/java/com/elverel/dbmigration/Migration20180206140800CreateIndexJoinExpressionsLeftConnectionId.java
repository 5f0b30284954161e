/*
 * When the recommendations schema exists, indexes join_expressions(left_rec_connection_fields_id)
 * concurrently, unless an index of that name already exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20180206140800CreateIndexJoinExpressionsLeftConnectionId
    extends AbstractRecommendationsMigrationBase {

    @Override
    protected void doMigrate(Statement st) throws SQLException {
        // Being concurrent, the build does not block writes to join_expressions while it runs.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS ix_join_expressions_left_connection_id " +
            "ON recommendations.join_expressions (left_rec_connection_fields_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
