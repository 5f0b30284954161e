package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration00000000000155AddDomainIdToUser extends AbstractWithConfigDatabaseMigration {

  @Override
  protected void migrate(Statement stmt) throws SQLException {
    // Both columns are added with no default, so every existing user starts with a null domain_id
    // and friendly_name until set below.
    stmt.execute("ALTER TABLE users ADD COLUMN domain_id integer");
    stmt.execute("ALTER TABLE users ADD COLUMN friendly_name varchar(255)");

    // initialize the local domain for this installation
    if (getProperty("wgserver.authenticate", "local").equals("local")) {
      // local authentication uses the domain with ID 1
      stmt.execute("UPDATE users SET domain_id = 1 WHERE users.id = 1");
    }
    else {
      // this will insert the AD domain, which is expected to get the second ID (2)
      String sql = String.format("INSERT INTO domains (name, short_name, active, family) VALUES ('%s', '%s', 't', 'ActiveDirectory') RETURNING id",
                                 getProperty("wgserver.domain.default", "tsi.lan"),
                                 getProperty("wgserver.domain.nickname", "tsi"));
      stmt.execute(sql);
      // The id returned by the insert is never read; this update counts on the new domain having
      // received id 2.
      stmt.execute("UPDATE users SET domain_id = 2 WHERE users.id = 1");
    }
  }
}
