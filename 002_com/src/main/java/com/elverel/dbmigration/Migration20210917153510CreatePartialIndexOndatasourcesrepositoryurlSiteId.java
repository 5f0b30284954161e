/*
 * Builds a partial btree index on public.datasources over (repository_url, site_id) that covers
 * only rows whose parent_workbook_id is NULL. An anonymous DO block first drops a same-named index
 * if the catalogs show it is invalid. The index is then created concurrently, outside a
 * transaction.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210917153510CreatePartialIndexOndatasourcesrepositoryurlSiteId extends AbstractDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        // Drop the index if a previous concurrent build left it invalid
        st.execute("DO $$ " +
                " BEGIN" +
                " IF EXISTS ( SELECT 1" +
                " FROM pg_class pc" +
                " INNER JOIN pg_index pi ON  pi.indexrelid = pc.oid" +
                " INNER JOIN pg_class tab ON tab.oid = pi.indrelid AND pc.relnamespace = tab.relnamespace" +
                " WHERE " +
                " tab.relname = 'datasources'" +
                " AND tab.relnamespace = 'public'::regnamespace" +
                " AND pc.relname = 'prtl_idx_datasources_on_repository_url_site_id'" +
                " AND pi.indisvalid = false" +
                " ) THEN DROP INDEX IF EXISTS public.prtl_idx_datasources_on_repository_url_site_id;" +
                " END IF;" +
                " END $$;");

        // The drop inside the DO block is a plain DROP INDEX, because CONCURRENTLY cannot run
        // inside one, so it briefly takes a full lock on datasources. A valid index from an
        // earlier run is kept, and this create skips it.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS  prtl_idx_datasources_on_repository_url_site_id" +
            " ON  public.datasources " +
            "   USING btree (repository_url  ASC , site_id  ASC ) TABLESPACE pg_default" +
            " WHERE parent_workbook_id IS NULL;");
    }

    @Override
    protected boolean isRunningInTransaction() {
        // An index cannot be altered within a transaction block
        return false;
    }
}
