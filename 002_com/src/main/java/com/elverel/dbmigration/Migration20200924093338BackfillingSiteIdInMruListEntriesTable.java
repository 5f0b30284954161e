/*
 * Sets each mru_list_entries row's site_id to the site_id of its list in mru_lists, walking the
 * table in id order in batches of at most 5000. findMaxIdForBatch finds the top id of the next
 * batch above a cursor, batchUpdateSiteId updates rows between the cursor and that id, and the
 * cursor then advances.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200924093338BackfillingSiteIdInMruListEntriesTable extends AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    int idToStartFrom = 0;
    // Stops once no ids exceed the cursor; gaps in ids just make a batch span a wider range, since
    // each holds 5000 existing rows.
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
    // COALESCE turns the NULL MAX of an empty window into 0, the loop's stop signal.
    String findMaxIdForBatchQuery =
        "SELECT COALESCE(MAX(id), 0) AS max_id FROM "
            + "(SELECT id FROM mru_list_entries "
            + " WHERE id > " + idToStartFrom + " ORDER BY id LIMIT " + BATCH_SIZE + ") a;";

    try (ResultSet rs = st.executeQuery(findMaxIdForBatchQuery)) {
      if (!rs.next()) {
        return 0;
      } else {
        return rs.getInt("max_id");
      }
    }
  }

  private void batchUpdateSiteId(Statement st, int idToStartFrom, int idToEndAt) throws SQLException {
    //  Set site_id column using corresponding value from mru_lists table, joining mru_list_id column in mru_list_entries table to id column in corresponding mru_lists table
    st.execute("UPDATE public.mru_list_entries AS mru_list_entries "
        + "SET site_id = mru_lists.site_id "
        + "FROM public.mru_lists AS mru_lists "
        + "WHERE mru_list_entries.mru_list_id = mru_lists.id "
        + " AND mru_list_entries.id > " + idToStartFrom + " AND mru_list_entries.id <= " + idToEndAt);
  }
}
