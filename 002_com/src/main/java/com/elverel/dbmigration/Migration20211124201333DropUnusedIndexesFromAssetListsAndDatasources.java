/*
 * Drops three indexes from public.capability_roles and public.datasources concurrently, so reads
 * and writes on those tables go on during the drops; IF EXISTS turns each drop into a no-op once
 * the index is gone.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211124201333DropUnusedIndexesFromAssetListsAndDatasources extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException {
        String dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_capability_roles_on_name;";
        // DROP INDEX CONCURRENTLY accepts only one index per statement, hence a separate execute
        // for each index.
        st.execute(dropIndex);

        dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_datasources_on_name;";
        st.execute(dropIndex);

        dropIndex = "DROP INDEX CONCURRENTLY IF EXISTS public.index_datasources_updated_at;";
        st.execute(dropIndex);
    }

    @Override
    protected boolean isRunningInTransaction() {
        return  false;
    }
}
