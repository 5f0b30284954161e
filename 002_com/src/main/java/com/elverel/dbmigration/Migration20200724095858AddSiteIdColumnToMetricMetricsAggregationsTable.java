/*
 * Adds a nullable integer site_id column to metric_metrics_aggregations, comments it and indexes
 * it concurrently. IF NOT EXISTS lets a rerun finish any step left undone.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * This migration adds a new column 'site_id' to table 'metric_metrics_aggregations'.
 */
public class Migration20200724095858AddSiteIdColumnToMetricMetricsAggregationsTable extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("ALTER TABLE public.metric_metrics_aggregations ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN metric_metrics_aggregations.site_id IS 'The ID of the site the metric metrics aggregation belong to.'");
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS metric_metrics_aggregations_site_id_index ON public.metric_metrics_aggregations (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        // Answers false because CREATE INDEX CONCURRENTLY cannot run inside a transaction block.
        return false;
    }
}
