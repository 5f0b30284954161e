/*
 * Adds two btree indexes on public.background_jobs keyed on job_type. One is a full index, and the
 * other is a partial index covering only rows with negative progress and overflow false. Both
 * follow the same steps. A DO block drops a same-named index only if the catalogs show it is
 * invalid, then CREATE INDEX CONCURRENTLY IF NOT EXISTS builds it without blocking writes. The
 * migration runs outside a transaction because concurrent builds cannot run in one.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211108115044CreateIndexesOnBackgroundJobs extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        // The two indexes are independent, but an exception in the first call skips the second
        // until the migration is rerun.
        createFirstIndex(st);
        createSecondIndex(st);
    }

    private void createFirstIndex(Statement st) throws SQLException{
        // Drop the index if a previous concurrent build left it invalid
        st.execute("DO $$ " +
                        " BEGIN" +
                        " IF EXISTS ( SELECT 1" +
                        " FROM pg_class pc" +
                        " INNER JOIN pg_index pi ON  pi.indexrelid = pc.oid" +
                        " INNER JOIN pg_class tab ON tab.oid = pi.indrelid AND pc.relnamespace = tab.relnamespace" +
                        " WHERE " +
                        " tab.relname = 'background_jobs'" +
                        " AND tab.relnamespace = 'public'::regnamespace" +
                        " AND pc.relname = 'index_background_jobs_job_type'" +
                        " AND pi.indisvalid = false" +
                        " ) THEN DROP INDEX IF EXISTS public.index_background_jobs_job_type;" +
                        " END IF;" +
                        " END $$;");

        // Once this index is valid, IF NOT EXISTS makes a rerun a no-op. An invalid one was
        // already removed by the DO block above.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_background_jobs_job_type" +
                " ON public.background_jobs" +
                " USING btree (job_type ASC ) TABLESPACE pg_default ;");
    }

    /**
     * The drop inside the DO block is a plain DROP INDEX, since CONCURRENTLY cannot run there, so
     * it briefly locks background_jobs when it fires.
     */
    private void createSecondIndex(Statement st) throws SQLException{
        // Drop the index if a previous concurrent build left it invalid
        st.execute("DO $$ " +
                        " BEGIN" +
                        " IF EXISTS ( SELECT 1" +
                        " FROM pg_class pc" +
                        " INNER JOIN pg_index pi ON  pi.indexrelid = pc.oid" +
                        " INNER JOIN pg_class tab ON tab.oid = pi.indrelid AND pc.relnamespace = tab.relnamespace" +
                        " WHERE " +
                        " tab.relname = 'background_jobs'" +
                        " AND tab.relnamespace = 'public'::regnamespace" +
                        " AND pc.relname = 'partial_idx_background_jobs_overflow_progress'" +
                        " AND pi.indisvalid = false" +
                        " ) THEN DROP INDEX IF EXISTS public.partial_idx_background_jobs_overflow_progress;" +
                        " END IF;" +
                        " END $$;");

        // A query can use this partial index only when its WHERE clause implies progress < 0 AND
        // overflow = false. For example, a row with progress -1 and overflow false is indexed,
        // while rows with progress 0 or with overflow true are left out. A row with NULL progress
        // or NULL overflow is also left out.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS partial_idx_background_jobs_overflow_progress" +
                " ON public.background_jobs" +
                " USING btree (job_type ASC ) TABLESPACE pg_default" +
                " WHERE progress < 0 AND overflow = false;");
    }

    @Override
    protected boolean isRunningInTransaction() {
        // Both concurrent creates in this class need to run outside a transaction block.
        return false;
    }
}
