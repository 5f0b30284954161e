/*
 * Drops index_user_images_on_system_user_id without blocking table access, and IF EXISTS lets a
 * rerun pass when the index is already gone.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20180409121660DropNonUniqueIndexToUserImagesOnSystemUserId extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS index_user_images_on_system_user_id;");
    }

    @Override
    protected boolean isRunningInTransaction() {
        // Returns false because PostgreSQL refuses DROP INDEX CONCURRENTLY inside a transaction
        // block.
        return false;
    }
}
