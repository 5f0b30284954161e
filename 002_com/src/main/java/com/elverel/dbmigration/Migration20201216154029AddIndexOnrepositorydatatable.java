/*
 * Builds a btree index on public.repository_data keyed by type and then id, in two steps that run
 * in order. A DO block first drops the index if the catalog shows it exists but is marked invalid.
 * CREATE INDEX CONCURRENTLY IF NOT EXISTS then builds it, so a rerun skips a valid index and
 * rebuilds a broken one.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201216154029AddIndexOnrepositorydatatable extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        createIndex(st);
    }

    private void createIndex(Statement st) throws SQLException {
        // A failed concurrent build leaves an invalid index behind, and IF NOT EXISTS would keep
        // it. The catalog query matches only an invalid index of this name in the table's own
        // public schema.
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
                                        WHERE  tab.relname = 'repository_data'
                                           AND tab.relnamespace = 'public'::regnamespace
                                           AND pc.relname = 'index_repository_data_type_id'
                                           AND pi.indisvalid = false
                                     )
                           THEN
                       DROP INDEX IF EXISTS public.index_repository_data_type_id;
                      END IF;
                    END $$;""");

        st.execute("""
                CREATE INDEX CONCURRENTLY IF NOT EXISTS
                index_repository_data_type_id ON public.repository_data
                USING btree (type ASC, id ASC ) TABLESPACE pg_default ;""");
    }

    /**
     * False because PostgreSQL refuses CREATE INDEX CONCURRENTLY inside a transaction block.
     */
    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
