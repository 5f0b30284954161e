/*
 * Sets flow_models.site_id to the site_id of the flows row named by flow_id, in id-ordered slices
 * of up to BATCH_SIZE ids. Each slice's top id comes from findMaxIdForBatch and becomes the
 * exclusive start of the next slice. A model with no matching flow is left unchanged.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210120103103BackfillSiteIDOnFlowModels  extends AbstractDatabaseMigration {
  private static final int BATCH_SIZE = 5000;

  @Override protected void migrate(Statement st) throws SQLException {
    int minId = 0;
    int maxId = findMaxIdForBatch(st, minId);
    while (maxId > 0) {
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
    final String query =
      "SELECT COALESCE(MAX(id), 0) AS max_id"
        + " FROM (SELECT id FROM flow_models "
        + " WHERE id > " + idToStartFrom
        + " ORDER BY id LIMIT " + BATCH_SIZE + ") a;";
    try (ResultSet rs = st.executeQuery(query)) {
      while (rs.next()) {
        maxId = rs.getInt("max_id");
      }
    }
    return maxId;
  }

  private void batchUpdateSiteId(Statement st, int minId, int maxId) throws SQLException {
    st.execute("UPDATE public.flow_models AS flow_models SET site_id = flows.site_id "
      + "FROM public.flows AS flows WHERE flow_models.flow_id = flows.id "
      + " AND flow_models.id > " + minId
      + " AND flow_models.id <= " + maxId
      + " AND flow_models.site_id IS DISTINCT FROM flows.site_id");
  }
}
