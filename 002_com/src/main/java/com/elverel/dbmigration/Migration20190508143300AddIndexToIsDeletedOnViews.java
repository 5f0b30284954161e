/*
 * Indexes views.is_deleted concurrently, and IF NOT EXISTS lets a rerun pass without error.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190508143300AddIndexToIsDeletedOnViews extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS views_is_deleted_idx ON views (is_deleted);");
    }

    @Override
    protected boolean isRunningInTransaction() {
        // Returns false because concurrent index builds cannot run in a transaction block.
        return false;
    }
}
