/*
 * Deletes every row of public.sessions whose id lies between 0 and the current MAX(id), one fixed
 * id window of 5000 at a time. Each DELETE commits separately because the migration runs outside a
 * transaction.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Delete all sessions in sessions table, batch by batch
 */
public class Migration20201002010000DeleteSessionsInBatch extends AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    int maxSessionId = batchFindMaxSessionId(st);
    // Windows are [start, start+5000); with MAX(id) 12000 they are [0,5000), [5000,10000) and
    // [10000,15000). Sparse ids simply leave some windows empty.
    for (int idToStartFrom = 0; idToStartFrom <= maxSessionId; idToStartFrom += BATCH_SIZE) {
      String query = "DELETE FROM public.sessions AS s " +
              " WHERE s.id >= " + idToStartFrom + " AND s.id < " + (idToStartFrom + BATCH_SIZE);

      st.executeUpdate(query);
    }
  }

  @Override
  protected boolean isRunningInTransaction() {
    return false;
  }

  private int batchFindMaxSessionId(Statement st) throws SQLException {
    String query = "SELECT MAX(id) AS maxId FROM public.sessions ";
    // On an empty table MAX returns one NULL row, which getInt reads as 0, so a single window
    // [0,5000) runs.
    ResultSet rs = st.executeQuery(query);

    if (rs.next()) {
      return rs.getInt("maxId");
    } else {
      return 0;
    }
  }
}
