/*
 * Adds btree indexes on remote_agents.owner_id and on table_assets.grouped_parent_id, in that
 * order. For each one, a DO block drops the index if the catalog lists it on that public table
 * with indisvalid false, as a failed concurrent build leaves it. CREATE INDEX CONCURRENTLY IF NOT
 * EXISTS then builds it. A rerun therefore keeps valid indexes and rebuilds only broken ones.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201216154103AddIndexesToImproveSiteIdDeletion extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        // An error in the first build stops the second from running. A rerun then finds the first
        // index valid and skips it.
        createFirstIndex(st);
        createSecondIndex(st);
    }

    private void createFirstIndex(Statement st) throws SQLException {
        // Only an invalid index is dropped. A valid one of the same name is left for the IF NOT
        // EXISTS below to skip.
        st.execute(
            """
                DO $$\s
                \s
                BEGIN\s
                           IF EXISTS (
                                       SELECT 1
                                       FROM pg_class pc
                                       INNER JOIN pg_index pi ON  pi.indexrelid = pc.oid
                                       INNER JOIN pg_class tab ON tab.oid = pi.indrelid
                                          AND pc.relnamespace = tab.relnamespace
                                        WHERE  tab.relname = 'remote_agents'
                                           AND tab.relnamespace = 'public'::regnamespace
                                           AND pc.relname = 'index_remote_agents_owner_id'
                                           AND pi.indisvalid = false
                                     )
                           THEN
                       DROP INDEX IF EXISTS public.index_remote_agents_owner_id;
                      END IF;
                    END $$;""");

        // The concurrent build avoids blocking writes to remote_agents while the index is created.
        st.execute("""
                CREATE INDEX CONCURRENTLY IF NOT EXISTS
                index_remote_agents_owner_id ON public.remote_agents
                USING btree (owner_id ASC ) TABLESPACE pg_default ;""");
    }

    /**
     * Same drop-if-invalid then create sequence, applied to table_assets.
     */
    private void createSecondIndex(Statement st) throws SQLException {
        st.execute(
            """
                DO $$\s
                \s
                BEGIN\s
                           IF EXISTS (
                                       SELECT 1
                                       FROM pg_class pc
                                       INNER JOIN pg_index pi ON  pi.indexrelid = pc.oid
                                       INNER JOIN pg_class tab ON tab.oid = pi.indrelid
                                          AND pc.relnamespace = tab.relnamespace
                                        WHERE  tab.relname = 'table_assets'
                                           AND tab.relnamespace = 'public'::regnamespace
                                           AND pc.relname = 'index_table_assets_grouped_parent_id'
                                           AND pi.indisvalid = false
                                     )
                           THEN
                       DROP INDEX IF EXISTS public.index_table_assets_grouped_parent_id;
                      END IF;
                    END $$;""");

        st.execute("""
                CREATE INDEX CONCURRENTLY IF NOT EXISTS
                index_table_assets_grouped_parent_id ON public.table_assets
                USING btree (grouped_parent_id ASC ) TABLESPACE pg_default ;""");
    }

    /**
     * False because PostgreSQL rejects CREATE INDEX CONCURRENTLY inside a transaction block, so
     * these statements must run outside one.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
