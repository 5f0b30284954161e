/*
 * Adds B-tree indexes on site_id to public.datasources and public.datasource_versions, each built
 * concurrently and skipped when an index with that name already exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190325124966AddSiteIdIndexToDatasources extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        
        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS index_datasources_on_site_id " +
                "ON public.datasources USING btree " +
                "(site_id) " +
                "TABLESPACE pg_default;"
        );

        // If this build fails, the datasources index remains, and IF NOT EXISTS lets a rerun skip
        // the datasources index and retry only this one.
        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS index_datasource_versions_on_site_id " +
                "ON public.datasource_versions USING btree " +
                "(site_id) " +
                "TABLESPACE pg_default;"
        );
    }

    @Override
    protected boolean isRunningInTransaction() {
        // Returns false because concurrent index builds cannot run in a transaction block.
        return false;
    }
}
