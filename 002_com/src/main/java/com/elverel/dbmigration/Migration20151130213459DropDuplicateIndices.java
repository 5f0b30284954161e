/*
 * Drops fourteen indexes, one execute per index. IF EXISTS on each drop skips an index that is
 * already gone, so a rerun succeeds.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20151130213459DropDuplicateIndices extends AbstractWithConfigDatabaseMigration {
    /**
     * Returns false because DROP INDEX CONCURRENTLY cannot run inside a transaction block.
     */
    @Override
    protected boolean isRunningInTransaction() { return false; }

    @Override
    protected void migrate(Statement st) throws SQLException {
        // Drop indices that duplicate other indices on the same columns.
        st.execute("      DROP INDEX CONCURRENTLY IF EXISTS fk_comments_user;");
        // DROP INDEX CONCURRENTLY takes a single index name per statement, hence one execute per
        // index. Since nothing is wrapped in a transaction, drops that finish before a failure
        // stay done.
        st.execute("      DROP INDEX CONCURRENTLY IF EXISTS index_datasources_on_id;");
        st.execute("      DROP INDEX CONCURRENTLY IF EXISTS index_domains_on_id;");
        st.execute("      DROP INDEX CONCURRENTLY IF EXISTS index_groups_on_id;");
        st.execute("      DROP INDEX CONCURRENTLY IF EXISTS index_mru_lists_on_id;");
        st.execute("      DROP INDEX CONCURRENTLY IF EXISTS index_named_resources_on_id;");
        st.execute("      DROP INDEX CONCURRENTLY IF EXISTS index_pending_search_updates_on_id;");
        st.execute("      DROP INDEX CONCURRENTLY IF EXISTS index_projects_on_id;");
        st.execute("      DROP INDEX CONCURRENTLY IF EXISTS index_system_users_on_system_users_id;");
        st.execute("      DROP INDEX CONCURRENTLY IF EXISTS index_taggings_on_id;");
        st.execute("      DROP INDEX CONCURRENTLY IF EXISTS index_tags_on_id;");
        st.execute("      DROP INDEX CONCURRENTLY IF EXISTS index_users_on_users_id;");
        st.execute("      DROP INDEX CONCURRENTLY IF EXISTS index_views_on_id;");
        st.execute("      DROP INDEX CONCURRENTLY IF EXISTS index_workbooks_on_id;");
    }
}
