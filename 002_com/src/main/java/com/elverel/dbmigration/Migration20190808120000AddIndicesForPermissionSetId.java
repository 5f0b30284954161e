package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Between each drop and its create, site_id lookups on that table have no index. The composite
 * indexes lead with site_id, so they serve those lookups once built.
 */
public class Migration20190808120000AddIndicesForPermissionSetId extends AbstractDatabaseMigration {
    /**
     * False is required for the concurrent drops and builds.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }

    @Override
    protected void migrate(final Statement st) throws SQLException {
        // First drop the old index with only site_id.
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS index_permission_set_items_on_site_id;");

        // Then add the index on site_id and permission_set_id
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_permission_set_items_on_site_id_and_permission_set_id " +
                   "ON public.permission_set_items USING btree (site_id, permission_set_id);");


        // First drop the old index with only site_id
        st.execute("DROP INDEX CONCURRENTLY IF EXISTS index_authorizable_permission_sets_on_site_id;");

        // Then add the index on site_id and permission_set_id
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_authorizable_permission_sets_on_site_id_and_permission_set_id " +
                   "ON public.authorizable_permission_sets USING btree (site_id, permission_set_id);");
    }

}
