/*
 * Adds two B-tree indexes to public.materialized_views_object_status, one on site_id and one on
 * object_id, each built concurrently in the default tablespace.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration201812031412535AddIndicesToMaterializedViewStatusTable extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        st.execute(
            "CREATE INDEX CONCURRENTLY materialized_views_object_status_site_index " +
                "ON public.materialized_views_object_status USING btree " +
                "(site_id) " +
                "TABLESPACE pg_default"
        );

        // This runs only after the first build succeeds; if it fails, the site_id index stays in
        // place, and a rerun then fails on that index because neither statement uses IF NOT
        // EXISTS.
        st.execute(
            "CREATE INDEX CONCURRENTLY materialized_views_object_status_workbook_index " +
                "ON public.materialized_views_object_status USING btree " +
                "(object_id) " +
                "TABLESPACE pg_default"
        );
    }

    protected boolean isRunningInTransaction() {
        // Returns false because CREATE INDEX CONCURRENTLY is refused inside a transaction block.
        return false;
    }
}
