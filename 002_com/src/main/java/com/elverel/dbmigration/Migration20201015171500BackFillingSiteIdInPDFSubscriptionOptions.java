/*
 * Copies site_id into pdf_subscription_options from the subscriptions row named by each option's
 * subscription_id, walking the table in id order BATCH_SIZE rows at a time. migrate repeatedly
 * takes the next top id from findMaxIdForBatch and updates the range between the previous top and
 * it. It ends when 0 comes back.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20201015171500BackFillingSiteIdInPDFSubscriptionOptions extends
    AbstractDatabaseMigration {

  private static final int BATCH_SIZE = 5000;

  @Override
  protected void migrate(Statement st) throws SQLException {
    int minId = 0;
    int maxId = findMaxIdForBatch(st, minId);
    while (maxId > 0) {
      // update the site_id based on Subscriptions table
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
    // Stays 0 when no row is read, which migrate treats as the end; with 7000 dense ids the calls
    // return 5000, 7000, then 0.
    int maxId = 0;
    // @formatter:off
    final String query = "SELECT COALESCE(MAX(id), 0) AS max_id FROM "
        + "(SELECT id FROM "
        + "pdf_subscription_options  WHERE id > " + idToStartFrom + " ORDER BY id LIMIT "
        + BATCH_SIZE + ") a;";
    // @formatter:on
    try (ResultSet rs = st.executeQuery(query)) {
      while (rs.next()) {
        maxId = rs.getInt("max_id");
      }
    }
    return maxId;
  }

  private void batchUpdateSiteId(Statement st, int minId, int maxId) throws SQLException {
    st.execute("UPDATE " + "public.pdf_subscription_options AS pdf_subscription_options "
        + "SET site_id = subscriptions.site_id " + "FROM "
        + "public.subscriptions AS subscriptions "
        + "WHERE pdf_subscription_options.subscription_id = subscriptions.id "
        + " AND " + "pdf_subscription_options.id > " + minId + " AND "
        + "pdf_subscription_options.id <= " + maxId);
  }
}
