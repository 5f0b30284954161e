/*
 * Deletes and reinserts schedule rows 1 to 3 with the same values that
 * Migration20090221023216AddSystemSchedules inserts. It skips the work when saas.enabled is
 * "true".
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20090319185508ModifySystemSchedules extends AbstractWithConfigDatabaseMigration {
  protected void migrate(Statement stmt) throws SQLException {
    // The guard matches AddSystemSchedules, so this migration rewrites rows only where that one
    // would have created them.
    if (getProperty("saas.enabled", "false").equals("true")) {
      return;
    }

    // Only rows 1 to 3 are deleted and reinserted, with the same values plus created_at,
    // updated_at, defined_by and lock_version (the schedule entity reads both). Other schedules
    // are kept, and the id sequence is not changed.
    stmt.execute("DELETE FROM schedules WHERE schedules.id = 1");
    stmt.execute("DELETE FROM schedules WHERE schedules.id = 2");
    stmt.execute("DELETE FROM schedules WHERE schedules.id = 3");

    // Each delete is a no-op when its id is missing, and the insert still adds the row, so rows 1
    // to 3 exist afterwards either way. NOW() gives created_at and updated_at the same transaction
    // time.
    stmt.execute("INSERT INTO schedules " +
                    "(id, name, active, priority, schedule_type, day_of_week_mask, day_of_month_mask, " +
                    "start_at_minute, minute_interval, end_at_minute, created_at, updated_at, defined_by, lock_version) " +
                    "VALUES (1, 'Weekday early mornings', 't', 50, 2, 62, 0, 240, 60, 0, NOW(), NOW(), 0, 0)");
    stmt.execute("INSERT INTO schedules " +
                    "(id, name, active, priority, schedule_type, day_of_week_mask, day_of_month_mask, " +
                    "start_at_minute, minute_interval, end_at_minute, created_at, updated_at, defined_by, lock_version) " +
                    "VALUES (2, 'Saturday night', 't', 50, 2, 64, 0, 1380, 60, 0, NOW(), NOW(), 0, 0)");
    stmt.execute("INSERT INTO schedules " +
                    "(id, name, active, priority, schedule_type, day_of_week_mask, day_of_month_mask, " +
                    "start_at_minute, minute_interval, end_at_minute, created_at, updated_at, defined_by, lock_version) " +
                    "VALUES (3, 'End of the month', 't', 50, 3, 0, 0, 1380, 60, 0, NOW(), NOW(), 0, 0)");
  }
}
