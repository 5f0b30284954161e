/*
 * Copies site_id into workbook_exports from the workbooks row named by each export's workbook_id,
 * in id-ordered slices of at most BATCH_SIZE rows. On each pass, migrate asks findMaxIdForBatch
 * for the slice's top id and updates the ids above the previous top up to it. It stops when 0 is
 * returned.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201008102400BackfillingSiteIdInWorkbookExportsTable extends AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    int minId = 0;
    int maxId = findMaxIdForBatch(st, minId);
    while (maxId > 0) {
      // update the site_id based on workbooks table
      batchUpdateSiteId(st, minId, maxId);
      minId = maxId;
      maxId = findMaxIdForBatch(st, minId);
    }
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

  /**
   * Reads the largest of the next BATCH_SIZE ids above idToStartFrom, for example 10000 after 5000
   * when ids are dense; COALESCE yields 0 once no ids remain.
   */
  private int findMaxIdForBatch(Statement st, int idToStartFrom) throws SQLException {
    final String query =
        "SELECT COALESCE(MAX(id), 0) AS max_id FROM " + "(SELECT id FROM "
            + "workbook_exports  WHERE id > " + idToStartFrom + " ORDER BY id LIMIT "
            + BATCH_SIZE + ") a;";
    try (ResultSet rs = st.executeQuery(query)) {
      if (rs.next()) {
        return rs.getInt("max_id");
      }
      return 0;
    }
  }

  private void batchUpdateSiteId(Statement st, int minId, int maxId) throws SQLException {
    st.execute("UPDATE " + "public.workbook_exports AS workbook_exports "
        + "SET site_id = workbooks.site_id " + "FROM " + "public.workbooks AS workbooks "
        + "WHERE workbook_exports.workbook_id = workbooks.id " + " AND "
        + "workbook_exports.id > " + minId + " AND "
        + "workbook_exports.id <= " + maxId);
  }
}
