/*
 * Copies every data role into projects_contents as a 'data_role' entry. migrate first reads all
 * data_roles ids, then passes them to runMigrationScript ten at a time. Each slice runs as its own
 * BEGIN/COMMIT block, and rows that already exist are skipped by ON CONFLICT DO NOTHING.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Migration20200410155700MigrateDataRolesToProjectContentsAgain extends AbstractDatabaseMigration
{
  protected void migrate(final Statement st) throws SQLException
  {
    final ResultSet rs = st.executeQuery("SELECT dr.id FROM data_roles dr;");

    final List<String> ids = new ArrayList<>();
    while (rs.next()) {
      ids.add(rs.getString("id"));
    }

    final int N = 10;
    // For 25 ids, i runs from 0 to 2, giving slices [0,10), [10,20) and [20,25). For 20 ids the
    // third slice is [20,20), which is empty.
    for (int i = 0; i <= ids.size() / N; ++i) {
      final int startIndex = i * N;
      final int endIndex = Math.min( (i + 1) * N, ids.size());
      runMigrationScript(st, ids.subList(startIndex, endIndex));
    }
  }

  @Override
  protected boolean isRunningInTransaction()
  {
    return false;
  }

  /* Migrate data from the data roles table to the projects contents table, locking the rows being touched along the way
     through a FOR UPDATE sub-select.
   */
  private void runMigrationScript(final Statement st, final List<String> ids) throws SQLException
  {
    // This catches the empty final slice, so no statement with an empty IN () list is sent.
    if (ids.isEmpty()) {
      return;
    }

    // @formatter:off
    st.execute("BEGIN WORK; " +
               "INSERT INTO projects_contents(project_id, site_id, content_id, content_type) " +
               "SELECT project_id, site_id, id, 'data_role' " +
               "FROM data_roles " +
               "WHERE id IN (SELECT id FROM data_roles WHERE id IN (" + String.join(", ", ids) + ") FOR UPDATE) " +
               "ON CONFLICT DO NOTHING; " +
               "COMMIT WORK;");
    // @formatter:on
  }
}
