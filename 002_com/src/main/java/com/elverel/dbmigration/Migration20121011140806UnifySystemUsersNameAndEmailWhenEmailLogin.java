/*
 * Runs only when wgserver.login.email is not "false". It copies email into name for system_users
 * whose two values differ ignoring case, then adds a check constraint that keeps them equal
 * ignoring case, or lets email be NULL. The update must come first, otherwise adding the
 * constraint fails on rows that already break it.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20121011140806UnifySystemUsersNameAndEmailWhenEmailLogin extends AbstractWithConfigDatabaseMigration {
  protected void migrate(Statement stmt) throws SQLException {
    if (getProperty("wgserver.login.email", "false").equals("false")) {
      return;
    }

    // Now always force username and email to be the same, when login.email is true
    stmt.execute("      UPDATE system_users" +
                 "        SET name=email" +
                 "        WHERE lower(email) != lower(name) AND email is NOT NULL;" +
                 "      ALTER TABLE system_users" +
                 "        ADD CONSTRAINT system_users_name_matches_email CHECK (email IS NULL OR lower(name) = lower(email));"
    );
  }
}
