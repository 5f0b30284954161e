/*
 * Adds a varchar(32) nonce column to users and fills it in for the rows with ids 1 and 2.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

public class Migration00000000000182AddNonceToUser extends AbstractWithConfigDatabaseMigration {

  @Override
  protected void migrate(Statement stmt) throws SQLException {
    stmt.execute("ALTER TABLE users ADD COLUMN nonce varchar(32)");
    // A UUID string has 36 characters, four of them hyphens; removing the hyphens leaves 32 hex
    // characters, which exactly fills the column.
    String uuid = UUID.randomUUID().toString().replace("-", "");
    stmt.execute(String.format("UPDATE users SET nonce = '%s' WHERE users.id = 1", uuid));
    // Both rows receive the same value, because the UUID is generated only once.
    stmt.execute(String.format("UPDATE users SET nonce = '%s' WHERE users.id = 2", uuid));
  }
}
