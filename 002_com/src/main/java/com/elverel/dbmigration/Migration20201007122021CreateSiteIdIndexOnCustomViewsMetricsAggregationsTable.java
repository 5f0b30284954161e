/*
 * Rebuilds the site_id index on custom_views_metrics_aggregations while still letting writes
 * through.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201007122021CreateSiteIdIndexOnCustomViewsMetricsAggregationsTable extends AbstractDatabaseMigration {

  @Override
  protected void migrate(Statement st) throws SQLException {
    String tableName = "custom_views_metrics_aggregations";
    // Dropping first forces a fresh build. IF NOT EXISTS alone would keep any index already under
    // this name, even one left invalid by an earlier failed concurrent build.
    st.execute("DROP INDEX CONCURRENTLY IF EXISTS " + tableName + "_site_id_index");
    st.execute("CREATE INDEX CONCURRENTLY IF NOT EXISTS " + tableName + "_site_id_index " +
        "ON public. " + tableName + " (site_id)");
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }
}
