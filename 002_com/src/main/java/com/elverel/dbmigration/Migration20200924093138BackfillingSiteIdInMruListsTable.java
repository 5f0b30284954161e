/*
 * Copies each mru_lists row's site_id from its user's row in users, in id-ordered batches of at
 * most 5000. migrate moves an id cursor forward: findMaxIdForBatch returns the highest id among
 * the next 5000 ids above the cursor, batchUpdateSiteId updates the range (cursor, that id], and
 * the cursor jumps to it. With no transaction, each batch's UPDATE commits on its own.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20200924093138BackfillingSiteIdInMruListsTable extends AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    int idToStartFrom = 0;
    // A result of 0 means no ids remain above the cursor and ends the loop; ids 1 to 12000 give
    // batches (0,5000], (5000,10000], (10000,12000], then 0.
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
    String findMaxIdForBatchQuery =
        "SELECT COALESCE(MAX(id), 0) AS max_id FROM "
            + "(SELECT id FROM mru_lists "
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
    //  Set site_id column using corresponding value from users table, joining user_id column in mru_lists table to id column in corresponding users table
    st.execute("UPDATE public.mru_lists AS mru_lists "
        + "SET site_id = users.site_id "
        + "FROM public.users AS users "
        + "WHERE mru_lists.user_id = users.id "
        + " AND mru_lists.id > " + idToStartFrom + " AND mru_lists.id <= " + idToEndAt);
  }
}
