package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20130212225626RemoveSpuriousViewOptionsAndReinstateAuthorByline extends AbstractWithConfigDatabaseMigration {
  protected void migrate(Statement stmt) throws SQLException {
    // The order matters. Pairs that held a single right lose it in the first delete, and only
    // show_byline rights are added back at the end. Other keys' single rights stay gone. The
    // second delete then keeps the oldest remaining right of each pair.
    if (getProperty("public.enabled", "false").equals("false")) {
      return;
    }

    // Delete the newest right of each project and key pair
    stmt.execute(
      "      DELETE FROM projects_view_option_rights" +
      "      WHERE view_option_right_id IN (" +
      "        SELECT MAX(view_option_right_id)" +
      "        FROM projects_view_option_rights" +
      "        GROUP BY project_id, view_option_key_id" +
      "      );"
    );

    // Highest number of rights per project and key; the result is not used
    stmt.execute(
      "      SELECT MAX(COUNT) FROM (" +
      "        SELECT COUNT(view_option_right_id)" +
      "        FROM projects_view_option_rights" +
      "        GROUP BY project_id, view_option_key_id" +
      "      ) counts;"
    );

    // Delete all but one of the duplicate keys
    stmt.execute(
      "      DELETE FROM projects_view_option_rights" +
      "      WHERE view_option_right_id NOT IN (" +
      "        SELECT MIN(view_option_right_id)" +
      "        FROM projects_view_option_rights" +
      "        GROUP BY project_id, view_option_key_id" +
      "      );"
    );
   // Reinstate "Show Author Byline" once per project
   stmt.execute(
      "      INSERT INTO projects_view_option_rights (view_option_key_id, project_id) (" +
      "        SELECT keys.view_option_key_id, projects.id" +
      "        FROM projects, view_option_keys keys" +
      "        WHERE keys.name='show_byline'" +
      "        AND NOT EXISTS (SELECT 1 FROM projects_view_option_rights r" +
      "          WHERE r.project_id = projects.id AND r.view_option_key_id = keys.view_option_key_id)" +
      "      );"
    );
  }
}
