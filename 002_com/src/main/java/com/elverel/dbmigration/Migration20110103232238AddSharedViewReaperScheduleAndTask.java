/*
 * When public.enabled is not "false", adds a hidden, active schedule named 'Shared View Reaper
 * Schedule' and a SharedViewReaperTask task linked to it by name. The schedule must therefore be
 * inserted before the task.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20110103232238AddSharedViewReaperScheduleAndTask extends AbstractWithConfigDatabaseMigration {
  protected void migrate(Statement stmt) throws SQLException {
    if (getProperty("public.enabled", "false").equals("false")) {
      return;
    }

    // The id comes from the column default. minute_interval is 1440, which is 24 hours;
    // schedule_type and both masks are 0, and run_next_at is the insert time.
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
        "        'Shared View Reaper Schedule'" +
        "        , true" +
        "        , true" +
        "        , 10" +
        "        , 0" +
        "        , 0" +
        "        , 0" +
        "        , 1440" +
        "        , 0" +
        "        , NOW()" +
        "        , NOW()" +
        "        , NOW()" +
        "      )"
    );

    // The name lookup must match exactly one schedule. A second schedule with the same name makes
    // the insert fail, and none leaves schedule_id NULL.
    stmt.execute(
        "      INSERT INTO tasks (" +
        "        type" +
        "        , created_at" +
        "        , updated_at" +
        "        , schedule_id" +
        "      ) VALUES (" +
        "        'SharedViewReaperTask'" +
        "        , NOW()" +
        "        , NOW()" +
        "        , (SELECT id FROM schedules WHERE name = 'Shared View Reaper Schedule')" +
        "      )"
    );
  }
}
