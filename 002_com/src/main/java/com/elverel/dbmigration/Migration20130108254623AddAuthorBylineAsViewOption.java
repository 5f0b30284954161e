/*
 * Adds a boolean view option key named 'show_byline' with default 'true' if none exists. When
 * public.enabled is not "false", it then grants view option rights to projects.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20130108254623AddAuthorBylineAsViewOption extends AbstractWithConfigDatabaseMigration {
  protected void migrate(Statement stmt) throws SQLException {
    // The NOT EXISTS guard turns the insert into a no-op when the key is already present, so a
    // rerun adds no second key.
    stmt.execute(
      "      INSERT INTO view_option_keys (name, value_type, default_value) (" +
      "        SELECT 'show_byline', 'boolean', 'true'" +
      "        WHERE NOT EXISTS (" +
      "          SELECT 1 FROM view_option_keys WHERE name='show_byline'" +
      "        )" +
      "      );"
     );

    // The key insert above runs whatever this setting is; only the rights insert below is skipped.
    if (getProperty("public.enabled", "false").equals("false")) {
      return;
    }

    // There is no WHERE clause, so every project gets one right for every key, not only
    // show_byline, and existing rights are not checked first.
    stmt.execute(
      "        INSERT INTO projects_view_option_rights (view_option_key_id, project_id) (" +
      "          SELECT keys.view_option_key_id, projects.id" +
      "          FROM projects, view_option_keys keys" +
      "        );"
    );
  }
}
