/*
 * Adds a nullable integer site_id column to datasource_metrics_aggregations, comments it and
 * indexes it concurrently. Each step is repeatable through IF NOT EXISTS.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * This migration adds a new column 'site_id' to table 'datasource_metrics_aggregations'.
 */
public class Migration20200724095908AddSiteIdColumnToDsMetricsAggregationsTable extends AbstractDatabaseMigration {

    @Override
    protected void migrate(Statement st) throws SQLException {
        st.execute("ALTER TABLE public.datasource_metrics_aggregations ADD COLUMN IF NOT EXISTS site_id INTEGER");
        st.execute("COMMENT ON COLUMN datasource_metrics_aggregations.site_id IS 'The ID of the site the datasource metrics aggregation belong to.'");
        // CONCURRENTLY keeps the table writable during the build but rules out running inside a
        // transaction.
        st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS datasource_metrics_aggregations_site_id_index ON public.datasource_metrics_aggregations (site_id)");
    }

    @Override
    protected boolean isRunningInTransaction() {
        return false;
    }
}
