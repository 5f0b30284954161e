/*
 * Fills site_id on permissions_templates from the grantee's row in groups or users, according to
 * grantee_type. It then removes rows left with a null site_id or one absent from sites. Each round
 * works on the range (minId, maxId] found by findMaxIdForBatch, with at most BATCH_SIZE ids. The
 * delete always follows the backfill in the same round. Rounds continue until the bound query
 * returns 0.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Migration20210114155932BackfillSiteIdAndCleanUpPermissionsTemplates extends AbstractDatabaseMigration {
  private static final int BATCH_SIZE = 5000;

  @Override protected void migrate(Statement st) throws SQLException {
    int minId = 0;
    int maxId = findMaxIdForBatch(st, minId);
    while (maxId > 0) {
      batchUpdateSiteId(st, minId, maxId);
      // This has to run after batchUpdateSiteId. Reversing the order would delete rows whose
      // site_id was null only because it had not yet been filled.
      batchDeleteOrphans(st, minId, maxId);
      minId = maxId;
      maxId = findMaxIdForBatch(st, maxId);
    }
  }

  @Override protected boolean isRunningInTransaction() {
    return false;
  }

  private int findMaxIdForBatch(Statement st, int idToStartFrom) throws SQLException {
    int maxId = 0;
    final String query =
      "SELECT COALESCE(MAX(id), 0) AS max_id"
        + " FROM (SELECT id FROM permissions_templates "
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
    // Only 'Group' grantees with a matching groups row change here, and any site_id they held
    // before is overwritten.
    st.execute("UPDATE public.permissions_templates AS permissions_templates SET site_id = groups.site_id "
      + "FROM public.groups AS groups WHERE permissions_templates.grantee_type = 'Group' "
      + " AND permissions_templates.grantee_id = groups.id "
      + " AND permissions_templates.id > " + minId
      + " AND permissions_templates.id <= " + maxId);
    st.execute("UPDATE public.permissions_templates AS permissions_templates SET site_id = users.site_id "
      + "FROM public.users AS users WHERE permissions_templates.grantee_type = 'User' "
      + " AND permissions_templates.grantee_id = users.id "
      + " AND permissions_templates.id > " + minId
      + " AND permissions_templates.id <= " + maxId);
  }

  private void batchDeleteOrphans(Statement st, int minId, int maxId) throws SQLException {
    // Rows whose grantee type matched neither update, or whose grantee row is gone, still have a
    // null or dangling site_id and are removed here.
    st.execute("DELETE FROM public.permissions_templates AS permissions_templates "
      + "WHERE (permissions_templates.site_id IS NULL OR " 
      + " NOT EXISTS(SELECT 1 FROM sites WHERE sites.id = permissions_templates.site_id)) "
      + "AND permissions_templates.id > " + minId 
      + " AND permissions_templates.id <= " + maxId);
  }
}
