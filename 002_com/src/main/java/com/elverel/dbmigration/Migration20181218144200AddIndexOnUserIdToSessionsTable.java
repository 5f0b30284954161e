/*
 * Adds a concurrent index on sessions.user_id, so writes to sessions continue during the build.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20181218144200AddIndexOnUserIdToSessionsTable extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // A second run fails once the index exists, since the statement has no IF NOT EXISTS.
        st.execute("CREATE INDEX CONCURRENTLY index_sessions_on_user_id ON sessions(user_id);");
    }

    @Override
    protected boolean isRunningInTransaction() {
        // PostgreSQL forbids concurrent index builds inside a transaction block, so this returns
        // false.
        return false;
    }
}
