/*
 * Fills datasource_metrics_aggregations.site_id from the datasource each row refers to, working
 * through the table in id order in batches of at most 5000 rows. findMaxIdForBatch returns the top
 * id of the next batch above a cursor, and batchUpdateSiteId updates rows whose ids lie in
 * (cursor, that id]. The cursor then becomes that id.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201002113138BackfillingSiteIdInDatasourceMetricsAggregationsTable extends AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    int idToStartFrom = 0;
    // A returned 0 means nothing lies above the cursor; for ids 3 to 9000 the ranges are (0,5002]
    // and (5002,9000], then the loop ends.
    for (int nextBatchIdToStartFrom = findMaxIdForBatch(st, idToStartFrom); nextBatchIdToStartFrom > 0; nextBatchIdToStartFrom = findMaxIdForBatch(st, nextBatchIdToStartFrom)) {
      batchUpdateSiteId(st, idToStartFrom, nextBatchIdToStartFrom);
      idToStartFrom = nextBatchIdToStartFrom;
    }
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

  private int findMaxIdForBatch(Statement st, int idToStartFrom) throws SQLException {
    // The inner LIMIT picks the next 5000 existing ids, so batch size holds even when ids have
    // gaps.
    String findMaxIdForBatchQuery =
        "SELECT COALESCE(MAX(id), 0) AS max_id FROM "
            + "(SELECT id FROM datasource_metrics_aggregations "
            + " WHERE id > " + idToStartFrom + " ORDER BY id LIMIT " + BATCH_SIZE + ") a;";

    try (ResultSet rs = st.executeQuery(findMaxIdForBatchQuery)) {
      if (!rs.next()) {
        return 0;
      } else {
        return rs.getInt("max_id");
      }
    }
  }

  /**
   * Rows whose datasource_id matches no datasource are skipped, and a datasource with NULL site_id
   * writes NULL.
   */
  private void batchUpdateSiteId(Statement st, int idToStartFrom, int idToEndAt) throws SQLException {
    //  Set site_id column using corresponding value from datasources table, joining datasource_id column in datasource_metrics_aggregations table to id column in corresponding datasources table
    st.execute("UPDATE public.datasource_metrics_aggregations AS datasource_metrics_aggregations "
        + "SET site_id = datasources.site_id "
        + "FROM public.datasources AS datasources "
        + "WHERE datasource_metrics_aggregations.datasource_id = datasources.id "
        + " AND datasource_metrics_aggregations.id > " + idToStartFrom + " AND datasource_metrics_aggregations.id <= " + idToEndAt);
  }
}
