/*
 * Adds a nullable integer site_id column to view_metrics_aggregations, comments it and builds a
 * concurrent index. IF NOT EXISTS makes every step repeatable.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * This migration adds a new column 'site_id' to table 'view_metrics_aggregations'.
 */
public class Migration20200724095958AddSiteIdColumnToViewMetricsAggregationsTable extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("ALTER TABLE public.view_metrics_aggregations ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN view_metrics_aggregations.site_id IS 'The ID of the site the view metrics aggregation belong to.'");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS view_metrics_aggregations_site_id_index ON public.view_metrics_aggregations (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        // Answers false because CREATE INDEX CONCURRENTLY cannot run inside a transaction block.
        return false;
    }
}
