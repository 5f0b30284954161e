/*
 * Creates the monitoring_postgresql and monitoring_dataengine tables, each with primary and
 * secondary IP columns and an update time, and inserts one starting row into each.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20110721111717CreateMonitoringState extends AbstractWithConfigDatabaseMigration {
  protected void migrate(Statement stmt) throws SQLException {
    stmt.execute("CREATE TABLE monitoring_postgresql (" +
                 "primary_ip varchar(255), " +
                 "secondary_ip varchar(255), " +
                 "updated_at timestamp" +
             ")");

    stmt.execute("CREATE TABLE monitoring_dataengine (" +
                 "primary_ip varchar(255), " +
                 "secondary_ip varchar(255), " +
                 "updated_at timestamp" +
             ")");

    // The primary IP is the pgsql.host setting, or localhost when it is unset; the secondary IP
    // starts out null.
    stmt.execute(String.format("INSERT INTO monitoring_postgresql VALUES ('%s', null, NOW());", getProperty("pgsql.host", "localhost")));
    // The data engine row starts with an empty-string primary IP rather than a host.
    stmt.execute("INSERT INTO monitoring_dataengine VALUES ('', null, NOW());");
  }
}
