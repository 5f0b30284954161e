/*
 * Adds two single-column btree indexes, one on database_assets.grouped_parent_id and then one on
 * permission_set_items.permission_set_id. Each helper first asks the catalog whether an index of
 * that name exists on the public table but is marked invalid, which is what an interrupted
 * concurrent build leaves. If so, it drops the index concurrently, then creates it concurrently
 * with IF NOT EXISTS. That order makes reruns useful: a valid index is kept, and an invalid one is
 * rebuilt.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201216154101AddIndexesToImproveSiteIdDeletion extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        createFirstIndex(st);
        createSecondIndex(st);
    }

    private void createFirstIndex(Statement st) throws SQLException {
        boolean invalid;
        try (ResultSet rs = st.executeQuery(
            """
                                       SELECT 1
                                       FROM pg_class pc
                                       INNER JOIN pg_index pi ON  pi.indexrelid = pc.oid
                                       INNER JOIN pg_class tab ON tab.oid = pi.indrelid
                                          AND pc.relnamespace = tab.relnamespace
                                        WHERE  tab.relname = 'database_assets'
                                           AND tab.relnamespace = 'public'::regnamespace
                                           AND pc.relname = 'index_database_assets_grouped_parent_id'
                                           AND pi.indisvalid = false""")) {
            // Any row means an invalid index was found; no row means the index is absent or valid.
            invalid = rs.next();
        }
        if (invalid) {
            // DROP INDEX CONCURRENTLY cannot run inside a transaction block or a function body, so
            // the check and the drop are separate statements issued from Java rather than one DO
            // block.
            st.execute("DROP INDEX CONCURRENTLY IF EXISTS public.index_database_assets_grouped_parent_id;");
        }

        // IF NOT EXISTS turns this into a no-op when a valid index of this name is already
        // present.
        st.execute("""
                CREATE INDEX CONCURRENTLY IF NOT EXISTS
                index_database_assets_grouped_parent_id ON public.database_assets
                USING btree (grouped_parent_id ASC ) TABLESPACE pg_default ;""");
    }

    /**
     * Same check, drop and create sequence as the first index, applied to permission_set_items.
     */
    private void createSecondIndex(Statement st) throws SQLException {
        boolean invalid;
        try (ResultSet rs = st.executeQuery(
            """
                                       SELECT 1
                                       FROM pg_class pc
                                       INNER JOIN pg_index pi ON  pi.indexrelid = pc.oid
                                       INNER JOIN pg_class tab ON tab.oid = pi.indrelid
                                          AND pc.relnamespace = tab.relnamespace
                                        WHERE  tab.relname = 'permission_set_items'
                                           AND tab.relnamespace = 'public'::regnamespace
                                           AND pc.relname = 'index_permission_set_items_permission_set_id'
                                           AND pi.indisvalid = false""")) {
            invalid = rs.next();
        }
        if (invalid) {
            st.execute("DROP INDEX CONCURRENTLY IF EXISTS public.index_permission_set_items_permission_set_id;");
        }

        st.execute("""
                CREATE INDEX CONCURRENTLY IF NOT EXISTS
                index_permission_set_items_permission_set_id ON public.permission_set_items
                USING btree (permission_set_id ASC ) TABLESPACE pg_default ;""");
    }

    /**
     * False because PostgreSQL refuses both CREATE and DROP INDEX CONCURRENTLY inside a
     * transaction block.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
