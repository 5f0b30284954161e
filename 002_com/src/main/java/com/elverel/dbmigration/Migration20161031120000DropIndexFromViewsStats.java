/*
 * Drops the user_id index from views_stats concurrently, so isRunningInTransaction returns false,
 * because PostgreSQL rejects DROP INDEX CONCURRENTLY inside a transaction block.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Drops the following index from table views_stats:
 *
 * "index_views_stats_on_user_id" btree (user_id)
 */
public class Migration20161031120000DropIndexFromViewsStats extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        // Without IF EXISTS, this statement fails if the index is already gone.
        st.execute("DROP INDEX CONCURRENTLY index_views_stats_on_user_id;");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
