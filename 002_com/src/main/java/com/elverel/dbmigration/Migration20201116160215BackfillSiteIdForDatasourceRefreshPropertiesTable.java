/*
 * Copies site_id from datasources onto datasource_refresh_properties. It walks ids in windows of
 * up to 5000 found by findMaxIdForBatch and stops when that method returns 0.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201116160215BackfillSiteIdForDatasourceRefreshPropertiesTable extends AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    int minId = 0;
    int maxId = findMaxIdForBatch(st, minId);
    // For ids 1 to 5000 the first window is (0,5000]. The next lookup above 5000 finds none and
    // returns 0.
    while(maxId > 0) {
      batchUpdateSiteId(st, minId, maxId);
      minId = maxId;
      maxId = findMaxIdForBatch(st, maxId);
    }
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

  private int findMaxIdForBatch(Statement st, int idToStartFrom) throws SQLException {
    int maxId = 0;
    // COALESCE turns an empty window's NULL into 0, the stop value.
    String query =
            "SELECT COALESCE(MAX(id), 0) AS max_id" +
                    " FROM (SELECT id FROM datasource_refresh_properties " +
                    " WHERE id > " + idToStartFrom +
                    " ORDER BY id LIMIT 5000) a;";

    try (ResultSet rs = st.executeQuery(query)) {
      while (rs.next()) {
        maxId = rs.getInt("max_id");
      }
    }
    return maxId;
  }

  private void batchUpdateSiteId(Statement st, int minId, int maxId) throws SQLException {
    // Rows are matched by equal id on both tables, not by a datasource_id column. IS DISTINCT FROM
    // also catches a null site_id and skips rows already equal, so reruns change nothing.
    final String updateStmt =
            "UPDATE public.datasource_refresh_properties AS datasource_refresh_properties"
                    + " SET site_id = datasources.site_id"
                    + " FROM public.datasources AS datasources"
                    + " WHERE datasource_refresh_properties.id = datasources.id "
                    + " AND datasource_refresh_properties.id > " + minId
                    + " AND datasource_refresh_properties.id <= " + maxId
                    + " AND datasource_refresh_properties.site_id IS DISTINCT FROM datasources.site_id";
    st.execute(updateStmt);
  }
}
