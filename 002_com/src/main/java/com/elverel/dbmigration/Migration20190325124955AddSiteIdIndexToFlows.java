/*
 * Adds B-tree indexes on site_id to public.flows and public.flow_versions, each built concurrently
 * and skipped when an index with that name already exists.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20190325124955AddSiteIdIndexToFlows extends AbstractDatabaseMigration {
    @Override
    protected void migrate(final Statement st) throws SQLException {
        
        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS index_flows_on_site_id " +
                "ON public.flows USING btree " +
                "(site_id) " +
                "TABLESPACE pg_default;"
        );

        // If this build fails, the flows index remains, and IF NOT EXISTS lets a rerun skip the
        // flows index and retry only this one.
        st.execute(
            "CREATE INDEX CONCURRENTLY IF NOT EXISTS index_flow_versions_on_site_id " +
                "ON public.flow_versions USING btree " +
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
