/*
 * When public.enabled is not "false", adds a hidden, active schedule named 'Guid Maker Schedule'
 * and a GuidMakerTask task linked to it. The task finds its schedule by name, so the schedule
 * insert must run first.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20101220191414AddGuidScheduleAndTask extends AbstractWithConfigDatabaseMigration {
  protected void migrate(Statement stmt) throws SQLException {
    if (getProperty("public.enabled", "false").equals("false")) {
      return;
    }

    // No id is given, so the id comes from the column default. The row uses priority 10,
    // schedule_type 0, zero masks and a 30-minute interval, and run_next_at is set to the insert
    // time.
    stmt.execute(
        "      INSERT INTO schedules (" +
        "        name" +
        "        , hidden" +
        "        , active" +
        "        , priority" +
        "        , schedule_type" +
        "        , day_of_week_mask" +
        "        , day_of_month_mask" +
        "        , minute_interval" +
        "        , end_at_minute" +
        "        , run_next_at" +
        "        , created_at" +
        "        , updated_at" +
        "      ) VALUES (" +
        "        'Guid Maker Schedule'" +
        "        , true" +
        "        , true" +
        "        , 10" +
        "        , 0" +
        "        , 0" +
        "        , 0" +
        "        , 30" +
        "        , 0" +
        "        , NOW()" +
        "        , NOW()" +
        "        , NOW()" +
        "      )"
    );

    // The scalar subquery must return at most one row. If another schedule already has this name,
    // the insert fails with a more-than-one-row error. If no schedule has it, schedule_id is NULL.
    stmt.execute(
        "      INSERT INTO tasks (" +
        "        type" +
        "        , created_at" +
        "        , updated_at" +
        "        , schedule_id" +
        "      ) VALUES (" +
        "        'GuidMakerTask'" +
        "        , NOW()" +
        "        , NOW()" +
        "        , (SELECT id FROM schedules WHERE name = 'Guid Maker Schedule')" +
        "      )"
    );
  }
}
