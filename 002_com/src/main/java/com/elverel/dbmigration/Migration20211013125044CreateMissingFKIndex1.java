/*
 * Adds btree indexes on public.flow_runs(user_id) and public.tags(site_id), with one helper per
 * index, called in turn from migrate. Each helper runs a DO block that drops the target index only
 * when the catalogs show it attached to that table in public and flagged invalid. It then builds
 * the index concurrently with IF NOT EXISTS. A rerun after a partial failure therefore rebuilds a
 * broken index and keeps a good one. Concurrent builds need the migration to run outside a
 * transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211013125044CreateMissingFKIndex1 extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException {
        // If the first helper throws, the second never runs. A rerun then finds the first index
        // valid, skips it, and moves on.
        createFirstIndex(st);
        createSecondIndex(st);
    }

    /**
     * The catalog query joins the index's pg_class row to pg_index and back to pg_class for its
     * table. A same-named index on another table or schema therefore does not match.
     */
    private void createFirstIndex(Statement st) throws SQLException
    {
        // Drop the old one if it exists and is invalid
        st.execute("DO $$ " +
                " BEGIN" +
                " IF EXISTS ( SELECT 1" +
                " FROM pg_class pc" +
                " INNER JOIN pg_index pi ON  pi.indexrelid = pc.oid" +
                " INNER JOIN pg_class tab ON tab.oid = pi.indrelid AND pc.relnamespace = tab.relnamespace" +
                " WHERE " +
                " tab.relname = 'flow_runs'" +
                " AND tab.relnamespace = 'public'::regnamespace" +
                " AND pc.relname = 'index_flow_runs_user_id'" +
                " AND pi.indisvalid = false" +
                " ) THEN DROP INDEX IF EXISTS public.index_flow_runs_user_id;" +
                " END IF;" +
                " END $$;");

        // Create new one
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_flow_runs_user_id " +
                "ON public.flow_runs " +
                "USING btree (user_id ASC ) TABLESPACE pg_default ;");

    }

    /**
     * The drop in the DO block cannot use CONCURRENTLY, so when an invalid index is found it
     * briefly locks tags.
     */
    private void createSecondIndex(Statement st) throws SQLException
    {
        // Drop the old one if it exists and is invalid
        st.execute("DO $$ " +
                " BEGIN" +
                " IF EXISTS ( SELECT 1" +
                " FROM pg_class pc" +
                " INNER JOIN pg_index pi ON  pi.indexrelid = pc.oid" +
                " INNER JOIN pg_class tab ON tab.oid = pi.indrelid AND pc.relnamespace = tab.relnamespace" +
                " WHERE " +
                " tab.relname = 'tags'" +
                " AND tab.relnamespace = 'public'::regnamespace" +
                " AND pc.relname = 'index_tags_site_id'" +
                " AND pi.indisvalid = false" +
                " ) THEN DROP INDEX IF EXISTS public.index_tags_site_id;" +
                " END IF;" +
                " END $$;");

        // Create new one
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_tags_site_id " +
                "ON public.tags " +
                "USING btree (site_id ASC ) TABLESPACE pg_default ;");

    }

    /**
     * Returning false lets each statement commit on its own, which CREATE INDEX CONCURRENTLY
     * requires.
     */
    @Override
    protected boolean isRunningInTransaction()
    {
        return false;
    }
}
