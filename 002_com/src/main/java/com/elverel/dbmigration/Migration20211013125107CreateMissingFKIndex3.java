/*
 * Adds site_id btree indexes on public.extensions_instances and public.flow_run_specs. Each of the
 * two helpers runs a DO block that drops the index by name only if the catalogs show it on that
 * table in public and invalid, as an interrupted concurrent build leaves it. The helper then
 * creates the index concurrently with IF NOT EXISTS. A valid index from a prior run is kept, and a
 * broken one is replaced. The migration runs outside a transaction so the concurrent builds are
 * allowed.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211013125107CreateMissingFKIndex3 extends AbstractDatabaseMigration
{
    @Override
    protected void migrate(Statement st) throws SQLException {
        // The helpers run in sequence. An exception in the first leaves the second index uncreated
        // until a rerun.
        createFirstIndex(st);
        createSecondIndex(st);
    }

    /**
     * Without the invalid-index drop, IF NOT EXISTS would see the broken index and skip it,
     * leaving extensions_instances with an unusable index.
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
                " tab.relname = 'extensions_instances'" +
                " AND tab.relnamespace = 'public'::regnamespace" +
                " AND pc.relname = 'index_extensions_instances_site_id'" +
                " AND pi.indisvalid = false" +
                " ) THEN DROP INDEX IF EXISTS public.index_extensions_instances_site_id;" +
                " END IF;" +
                " END $$;");

        // Create new one
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_extensions_instances_site_id " +
                "ON public.extensions_instances " +
                "USING btree (site_id ASC ) TABLESPACE pg_default ;");

    }

    /**
     * Same steps for flow_run_specs. The plain DROP inside the DO block locks the table briefly,
     * but only in the invalid case.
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
                " tab.relname = 'flow_run_specs'" +
                " AND tab.relnamespace = 'public'::regnamespace" +
                " AND pc.relname = 'index_flow_run_specs_site_id'" +
                " AND pi.indisvalid = false" +
                " ) THEN DROP INDEX IF EXISTS public.index_flow_run_specs_site_id;" +
                " END IF;" +
                " END $$;");

        // Create new one
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_flow_run_specs_site_id " +
                "ON public.flow_run_specs " +
                "USING btree (site_id ASC ) TABLESPACE pg_default ;");

    }

    /**
     * False is required because CREATE INDEX CONCURRENTLY refuses to run in a transaction block.
     */
    @Override
    protected boolean isRunningInTransaction()
    {
        return false;
    }
}
