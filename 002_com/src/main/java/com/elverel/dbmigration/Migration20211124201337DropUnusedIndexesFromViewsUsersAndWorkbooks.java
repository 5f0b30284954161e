/*
 * Drops the updated_at indexes of public.users, public.views and public.workbooks with one
 * concurrent statement each, skipping any index that no longer exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211124201337DropUnusedIndexesFromViewsUsersAndWorkbooks extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException {
        String dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_users_updated_at;";
        st.execute(dropIndex);

        dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_views_updated_at;";
        st.execute(dropIndex);

        dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_workbooks_updated_at;";
        st.execute(dropIndex);
    }

    @Override
    protected boolean isRunningInTransaction() {
        // PostgreSQL rejects concurrent drops inside a transaction block, so these statements run
        // outside one.
        return  false;
    }
}
