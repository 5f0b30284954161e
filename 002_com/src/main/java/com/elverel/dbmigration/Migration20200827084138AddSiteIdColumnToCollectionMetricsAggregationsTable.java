package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200827084138AddSiteIdColumnToCollectionMetricsAggregationsTable extends AbstractDatabaseMigration {

  /**
   * Existing rows keep a NULL site_id; this migration fills in no values.
   */
  @Override
  protected void migrate(Statement st) throws SQLException {

    // Add site_id column
    st.execute("ALTER TABLE public.collection_metrics_aggregations ADD COLUMN IF NOT EXISTS site_id INTEGER");
    st.execute("COMMENT ON COLUMN collection_metrics_aggregations.site_id IS 'The ID of the site the collection metrics aggregation belong to.'");

    // Any index of this name is dropped first, so a rerun rebuilds an index left invalid
    // by a failed build.
    st.execute("DROP INDEX CONCURRENTLY IF EXISTS public.collection_metrics_aggregations_site_id_index");
    st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS collection_metrics_aggregations_site_id_index ON public.collection_metrics_aggregations (site_id)");
  }

  @Override
  protected boolean isRunningInTransaction() {
    // Creating an index concurrently requires disabling transaction wrapping.
    return false;
  }
}
