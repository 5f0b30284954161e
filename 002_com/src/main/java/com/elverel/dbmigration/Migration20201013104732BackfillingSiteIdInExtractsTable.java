/*
 * Fills extracts.site_id from related tables and deletes extract rows whose site cannot be
 * established, working through extracts in id-ordered slices of at most BATCH_SIZE rows. migrate
 * takes each slice's top id from findMaxIdForBatch and passes the range to batchUpdateSiteId. That
 * method runs four UPDATEs and one DELETE against the same range. The next lookup starts above the
 * old top, so rows removed by the DELETE do not shift later ranges.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Migration20201013104732BackfillingSiteIdInExtractsTable extends AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;
  private static final Logger LOGGER =
      LoggerFactory.getLogger(Migration20201013104732BackfillingSiteIdInExtractsTable.class);

  @Override
  protected void migrate(Statement st) throws SQLException {
    int minId = 0;
    int maxId = findMaxIdForBatch(st, minId);
    // Logged after the first lookup, so it appears even when the table is empty.
    LOGGER.info("Start extracts table migration");
    while (maxId > 0) {
      // update the site_id based on associating tables
      batchUpdateSiteId(st, minId, maxId);
      minId = maxId;
      maxId = findMaxIdForBatch(st, minId);
    }
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

  private int findMaxIdForBatch(Statement st, int idToStartFrom) throws SQLException {
    int maxId = 0;
    // @formatter:off
    final String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM "
        + "(SELECT id FROM "
        + "extracts  WHERE id > " + idToStartFrom + " ORDER BY id LIMIT "
        + BATCH_SIZE + ") a;";
    // @formatter:on
    try (ResultSet rs = st.executeQuery(query)) {
      while (rs.next()) {
        maxId = rs.getInt("max_id");
      }
    }
    return maxId;
  }

  /**
   * The four UPDATEs run in the order workbooks, datasources, extract_sessions,
   * extract_operations. A row matched by more than one source ends with the value of the last one
   * that matched, so operations take precedence over sessions, sessions over datasources, and
   * datasources over workbooks. The workbooks and datasources updates do not check sites, so a
   * value they copy that names no site leads to deletion unless a later update replaces it. The
   * DELETE's RETURNING clause is what lets executeQuery read back the descriptor of each removed
   * row.
   */
  private void batchUpdateSiteId(Statement st, int minId, int maxId) throws SQLException {
    // Sessions and operations pointing at a missing site are skipped. Rows still without a known
    // site are deleted at the end of this batch, before the next batch begins.
    st.execute("UPDATE " + "public.extracts AS extracts "
        + "SET site_id = workbooks.site_id " + "FROM " + "public.workbooks AS workbooks "
        + "WHERE extracts.workbook_id = workbooks.id " + " AND " + "extracts.id > " + minId
        + " AND " + "extracts.id <= " + maxId);

    // datasources table
    st.execute("UPDATE " + "public.extracts AS extracts "
        + "SET site_id = datasources.site_id " + "FROM " + "public.datasources AS datasources "
        + "WHERE extracts.datasource_id = datasources.id " + " AND " + "extracts.id > " + minId
        + " AND " + "extracts.id <= " + maxId);

    // extract_sessions
    st.execute("UPDATE " + "public.extracts AS extracts "
        + "SET site_id = extract_sessions.site_id " + "FROM "
        + "public.extract_sessions AS extract_sessions "
        + "WHERE extracts.id = extract_sessions.extract_id " + " AND " + "extracts.id > " + minId
        + " AND " + "extracts.id <= " + maxId + " AND EXISTS(SELECT 1 FROM sites "
        + "WHERE sites.id = extract_sessions.site_id)");

    // extract_operations
    st.execute("UPDATE " + "public.extracts AS extracts "
        + "SET site_id = extract_operations.site_id " + "FROM "
        + "public.extract_operations AS extract_operations "
        + "WHERE extracts.id = extract_operations.extract_id " + " AND " + "extracts.id > " + minId
        + " AND " + "extracts.id <= " + maxId + " AND EXISTS(SELECT 1 FROM sites "
        + "WHERE sites.id = extract_operations.site_id)");

    // delete extracts records if site_id is null or site_id does not exist in sites table
    // @formatter:off
    try (ResultSet descriptors = st.executeQuery(
        "DELETE FROM public.extracts AS extracts "
            + "WHERE (extracts.site_id IS NULL OR NOT EXISTS(SELECT 1 FROM sites "
            + "WHERE sites.id = extracts.site_id)) "
            + "AND extracts.id > " + minId + " AND extracts.id <= " + maxId
            + " RETURNING extracts.descriptor")) {
      // Each returned row is one deleted extract; reading them all logs every removal before the
      // result set is closed.
      while (descriptors.next()) {
        String descriptor = descriptors.getString("descriptor");
        LOGGER.info("Orphan row with descriptor {} is deleted", descriptor);
      }
    }
    // @formatter:on
  }
}
