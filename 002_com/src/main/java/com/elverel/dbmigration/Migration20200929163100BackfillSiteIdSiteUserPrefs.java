/*
 * Walks site_user_prefs in id order in batches of at most 5000, copying each row's site_id from
 * its user in users; rows without a matching user keep their value.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Backfill the site_user_prefs table's site_id column based on the matching
 * user_id field's site_id.
 */
public class Migration20200929163100BackfillSiteIdSiteUserPrefs extends AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    int idToStartFrom = 0;
    // Each pass asks for the top id of the next batch above the cursor; 0 ends the loop, so an
    // empty table runs no UPDATE.
    for (int nextBatchIdToStartFrom = findMaxIdForBatch(st, idToStartFrom);
         nextBatchIdToStartFrom > 0;
         nextBatchIdToStartFrom = findMaxIdForBatch(st, nextBatchIdToStartFrom)) {
      batchUpdateSiteId(st, idToStartFrom, nextBatchIdToStartFrom);
      idToStartFrom = nextBatchIdToStartFrom;
    }
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

  private int findMaxIdForBatch(Statement st, int idToStartFrom) throws SQLException {
    // Stays 0 unless the query returns a row, giving the same stop signal as an empty batch.
    int maxId = 0;

    String findMaxIdForBatchQuery =
            "SELECT COALESCE(MAX(id), 0) AS max_id FROM "
                    + "(SELECT id FROM site_user_prefs "
                    + " WHERE id > " + idToStartFrom + " ORDER BY id LIMIT " + BATCH_SIZE + ") a;";

    try (ResultSet rs = st.executeQuery(findMaxIdForBatchQuery)) {
      // The aggregate query yields exactly one row, so the loop body runs once; COALESCE makes it
      // 0 when no ids lie above the cursor.
      while (rs.next()) {
        maxId = rs.getInt("max_id");
      }
    }

    return maxId;
  }

  private void batchUpdateSiteId(Statement st, int idToStartFrom, int idToEndAt) throws SQLException {
    // Bounds are exclusive below and inclusive above, matching how the cursor advances, so no row
    // is updated twice.
    st.execute("UPDATE public.site_user_prefs AS site_user_prefs SET site_id = users.site_id FROM public.users AS users"
        + " WHERE site_user_prefs.user_id = users.id "
        + " AND site_user_prefs.id > " + idToStartFrom + " AND site_user_prefs.id <= " + idToEndAt);
  }
}
