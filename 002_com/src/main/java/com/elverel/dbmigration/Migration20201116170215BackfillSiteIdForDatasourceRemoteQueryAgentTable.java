/*
 * Copies site_id from datasources onto datasource_remote_query_agent through its datasource_id. It
 * walks ids in windows of up to 5000 found by findMaxIdForBatch and stops when that method returns
 * 0.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201116170215BackfillSiteIdForDatasourceRemoteQueryAgentTable extends AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    int minId = 0;
    int maxId = findMaxIdForBatch(st, minId);
    // For ids 1 to 9000 the windows are (0,5000] and (5000,9000]. The third lookup returns 0.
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
                    " FROM (SELECT id FROM datasource_remote_query_agent " +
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
    // IS DISTINCT FROM also catches a null site_id and skips rows already equal. Rows whose
    // datasource_id matches no datasource are left unchanged.
    final String updateStmt =
            "UPDATE public.datasource_remote_query_agent AS datasource_remote_query_agent"
                    + " SET site_id = datasources.site_id"
                    + " FROM public.datasources AS datasources"
                    + " WHERE datasource_remote_query_agent.datasource_id = datasources.id "
                    + " AND datasource_remote_query_agent.id > " + minId
                    + " AND datasource_remote_query_agent.id <= " + maxId
                    + " AND datasource_remote_query_agent.site_id IS DISTINCT FROM datasources.site_id";
    st.execute(updateStmt);
  }
}
