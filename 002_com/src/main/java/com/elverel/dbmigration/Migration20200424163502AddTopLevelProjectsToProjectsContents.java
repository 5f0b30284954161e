/*
 * Adds each top-level project, meaning one whose parent_project_id is null, to projects_contents
 * as a 'project' entry. migrate collects all project ids and passes them to runMigrationScript ten
 * at a time. Each slice is one BEGIN/COMMIT block, and its inner SELECT ... FOR UPDATE locks the
 * chosen projects rows.
 */
package com.elverel.dbmigration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Migration20200424163502AddTopLevelProjectsToProjectsContents extends AbstractDatabaseMigration
{
  @Override
  protected void migrate(final Statement st) throws SQLException
  {
    final ResultSet rs = st.executeQuery("SELECT p.id FROM projects p;");

    final List<String> ids = new ArrayList<>();
    while (rs.next()) {
      ids.add(rs.getString("id"));
    }

    final int N = 10;
    // With exactly 10 ids the loop makes slices [0,10) and [10,10). The second slice is empty and
    // is returned from early.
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

  private void runMigrationScript(Statement st, List<String> ids) throws SQLException
  {
    // Empty slices return here before any SQL is built.
    if (ids.isEmpty()) {
      return;
    }

    // @formatter:off
    st.execute("BEGIN WORK; " +
               "INSERT INTO projects_contents(project_id, site_id, content_id, content_type) " +
               "SELECT parent_project_id, site_id, id, 'project' " +
               "FROM projects " +
               "WHERE id IN (SELECT id FROM projects " +
               " WHERE id IN (" + String.join(", ", ids) + ")" +
               "  AND parent_project_id IS NULL " +
               " FOR UPDATE); " +
               " COMMIT WORK;");
    // @formatter:on
  }
}
