/*
 * Adds a btree index on public.flow_runtime_owners(owner_id) and one on
 * public.workbook_extension_connections(site_id). Each helper first runs a DO block that drops the
 * index by name when the catalogs show it on that table in public and flagged invalid. It then
 * builds the index concurrently with IF NOT EXISTS, so a repeated run rebuilds a broken index but
 * keeps a valid one. The migration must run outside a transaction for the concurrent builds.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211013125148CreateMissingFKIndex5 extends AbstractDatabaseMigration
{

    @Override
    protected void migrate(Statement st) throws SQLException {
        // If createFirstIndex throws, createSecondIndex does not run. A rerun skips whatever
        // finished validly and continues.
        createFirstIndex(st);
        createSecondIndex(st);
    }

    /**
     * An invalid index has to be dropped before the create, because IF NOT EXISTS matches on name
     * alone and would otherwise leave the broken index in place.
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
                " tab.relname = 'flow_runtime_owners'" +
                " AND tab.relnamespace = 'public'::regnamespace" +
                " AND pc.relname = 'index_flow_runtime_owners_owner_id'" +
                " AND pi.indisvalid = false" +
                " ) THEN DROP INDEX IF EXISTS public.index_flow_runtime_owners_owner_id;" +
                " END IF;" +
                " END $$;");

        // Create new one
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_flow_runtime_owners_owner_id " +
                "ON public.flow_runtime_owners " +
                "USING btree (owner_id ASC ) TABLESPACE pg_default ;");

    }

    /**
     * Same steps for workbook_extension_connections. The DO-block drop cannot be concurrent, so it
     * locks the table briefly, and only when an invalid index exists.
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
                " tab.relname = 'workbook_extension_connections'" +
                " AND tab.relnamespace = 'public'::regnamespace" +
                " AND pc.relname = 'index_workbook_extension_connections_site_id'" +
                " AND pi.indisvalid = false" +
                " ) THEN DROP INDEX IF EXISTS public.index_workbook_extension_connections_site_id;" +
                " END IF;" +
                " END $$;");

        // Create new one
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS index_workbook_extension_connections_site_id " +
                "ON public.workbook_extension_connections " +
                "USING btree (site_id ASC ) TABLESPACE pg_default ;");

    }

    /**
     * The concurrent creates fail inside a transaction block, so this returns false.
     */
    @Override
    protected boolean isRunningInTransaction()
    {
        return false;
    }
}
