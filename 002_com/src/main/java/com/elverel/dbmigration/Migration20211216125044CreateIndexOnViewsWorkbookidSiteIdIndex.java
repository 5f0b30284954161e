/*
 * Builds a btree index on public.views over workbook_id, id and site_id without blocking writes,
 * after first removing any invalid copy that an interrupted build left behind.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20211216125044CreateIndexOnViewsWorkbookidSiteIdIndex extends AbstractDatabaseMigration {



    @Override
    protected void migrate(Statement st) throws SQLException {
        // The catalog query finds the index by name on public.views only when indisvalid is false;
        // without this drop, IF NOT EXISTS below would skip the invalid index and leave it
        // unusable.
        st.execute(
        "DO $$  BEGIN IF EXISTS ( SELECT 1 FROM pg_class pc INNER JOIN pg_index pi ON  pi.indexrelid = pc.oid INNER JOIN pg_class tab ON tab.oid = pi.indrelid AND pc.relnamespace = tab.relnamespace WHERE  tab.relname = 'views' AND tab.relnamespace = 'public'::regnamespace AND pc.relname = 'index_views_on_workbook_id_id_site_id' AND pi.indisvalid = false ) THEN DROP INDEX IF EXISTS public.index_views_on_workbook_id_id_site_id; END IF; END $$;");

        st.execute(
        "CREATE INDEX CONCURRENTLY IF NOT EXISTS index_views_on_workbook_id_id_site_id ON public.views USING btree (workbook_id ASC, id ASC, site_id ASC ) TABLESPACE pg_default ;");

    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
