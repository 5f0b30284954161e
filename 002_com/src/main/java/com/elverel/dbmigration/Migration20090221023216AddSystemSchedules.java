/*
 * Replaces every row of schedules with three fixed rows, ids 1 to 3, and does nothing when
 * saas.enabled is "true". All triggers on each listed table are switched off before the change and
 * back on after it, so the delete and inserts do not fire or check them. The data changes sit
 * between a savepoint and its release. After the inserts, the schedules id sequence is moved past
 * the highest id, so later inserts without an explicit id don't reuse 1 to 3.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20090221023216AddSystemSchedules extends AbstractWithConfigDatabaseMigration {

  @Override
  protected void migrate(Statement stmt) throws SQLException {
    // The migration runs for any value other than the exact string "true", including the default
    // used when the property is unset.
    if (getProperty("saas.enabled", "false").equals("true")) {
      return;
    }

    // One execute call carries all the statements, separated by semicolons. This list must match
    // the ENABLE list at the end table for table, or a table would be left with its triggers off.
    stmt.execute("ALTER TABLE asset_list_items DISABLE TRIGGER ALL;ALTER TABLE asset_lists DISABLE TRIGGER ALL;ALTER TABLE audit_log_entries DISABLE TRIGGER ALL;ALTER TABLE background_jobs DISABLE TRIGGER ALL;ALTER TABLE capabilities DISABLE TRIGGER ALL;ALTER TABLE capability_roles DISABLE TRIGGER ALL;ALTER TABLE comments DISABLE TRIGGER ALL;ALTER TABLE customized_views DISABLE TRIGGER ALL;ALTER TABLE data_connections DISABLE TRIGGER ALL;ALTER TABLE datasources DISABLE TRIGGER ALL;ALTER TABLE domains DISABLE TRIGGER ALL;ALTER TABLE global_settings DISABLE TRIGGER ALL;ALTER TABLE group_users DISABLE TRIGGER ALL;ALTER TABLE groups DISABLE TRIGGER ALL;ALTER TABLE groups_permissions DISABLE TRIGGER ALL;ALTER TABLE http_parameters DISABLE TRIGGER ALL;ALTER TABLE http_requests DISABLE TRIGGER ALL;ALTER TABLE layouts DISABLE TRIGGER ALL;ALTER TABLE licensing_roles DISABLE TRIGGER ALL;ALTER TABLE mru_list_entries DISABLE TRIGGER ALL;ALTER TABLE mru_lists DISABLE TRIGGER ALL;ALTER TABLE named_resources DISABLE TRIGGER ALL;ALTER TABLE next_gen_permissions DISABLE TRIGGER ALL;ALTER TABLE permissions DISABLE TRIGGER ALL;ALTER TABLE permissions_users DISABLE TRIGGER ALL;ALTER TABLE projects DISABLE TRIGGER ALL;ALTER TABLE roles DISABLE TRIGGER ALL;ALTER TABLE schedules DISABLE TRIGGER ALL;ALTER TABLE schema_migrations DISABLE TRIGGER ALL;ALTER TABLE sessions DISABLE TRIGGER ALL;ALTER TABLE startup_infos DISABLE TRIGGER ALL;ALTER TABLE table_revisions DISABLE TRIGGER ALL;ALTER TABLE taggings DISABLE TRIGGER ALL;ALTER TABLE tags DISABLE TRIGGER ALL;ALTER TABLE tasks DISABLE TRIGGER ALL;ALTER TABLE trusted_tickets DISABLE TRIGGER ALL;ALTER TABLE user_prefs DISABLE TRIGGER ALL;ALTER TABLE users DISABLE TRIGGER ALL;ALTER TABLE views DISABLE TRIGGER ALL;ALTER TABLE views_stats DISABLE TRIGGER ALL;ALTER TABLE workbooks DISABLE TRIGGER ALL");

    // This is paired with the RELEASE further down, and nothing in this method rolls back to it.
    stmt.execute("SAVEPOINT active_record_1");
    // This removes every existing schedule, not only ids 1 to 3, so any other schedules are lost
    // as well.
    stmt.execute("DELETE FROM schedules");

    // 62 is binary 0111110, so bits 1 to 5 of day_of_week_mask are set and bits 0 and 6 are clear;
    // 240 minutes is 4 hours.
    stmt.execute("INSERT INTO schedules " +
            "(id, name, active, priority, schedule_type, day_of_week_mask, day_of_month_mask, " +
            "start_at_minute, minute_interval, end_at_minute) " +
            "VALUES (1, 'Weekday early mornings', 't', 50, 2, 62, 0, 240, 60, 0)");
    // 64 is binary 1000000, so only bit 6 is set; 1380 minutes is 23 hours.
    stmt.execute("INSERT INTO schedules " +
            "(id, name, active, priority, schedule_type, day_of_week_mask, day_of_month_mask, " +
            "start_at_minute, minute_interval, end_at_minute) " +
            "VALUES (2, 'Saturday night', 't', 50, 2, 64, 0, 1380, 60, 0)");
    // This row uses schedule_type 3 with both masks 0. It shares start minute 1380 and interval 60
    // with row 2.
    stmt.execute("INSERT INTO schedules " +
            "(id, name, active, priority, schedule_type, day_of_week_mask, day_of_month_mask, " +
            "start_at_minute, minute_interval, end_at_minute) " +
            "VALUES (3, 'End of the month', 't', 50, 3, 0, 0, 1380, 60, 0)");

    // Calling SETVAL with is_called false makes the next nextval return exactly the given value.
    // With MAX(id) = 3 and increment 1, that value is 4. On an empty table, COALESCE falls back to
    // the sequence's minimum value. If information_schema has no matching row for catalog
    // 'workgroup', the outer SELECT yields no rows and SETVAL is never called.
    stmt.execute("SELECT SETVAL('schedules_id_seq', " +
            "COALESCE(max_id + incr, base), false) " +
            "FROM ( SELECT CAST(increment AS bigint), CAST(minimum_value AS bigint), " +
            "(SELECT MAX(id) FROM schedules) FROM information_schema.SEQUENCES " +
            "WHERE sequence_catalog = 'workgroup' " +
              "AND sequence_schema = 'public' " +
              "AND sequence_name = 'schedules_id_seq' ) AS t(incr, base, max_id)");

    // The savepoint ends here, and triggers are re-enabled only after this point.
    stmt.execute("RELEASE SAVEPOINT active_record_1");
    // This list must mirror the DISABLE list above so that every table gets its triggers back.
    stmt.execute("ALTER TABLE asset_list_items ENABLE TRIGGER ALL;ALTER TABLE asset_lists ENABLE TRIGGER ALL;ALTER TABLE audit_log_entries ENABLE TRIGGER ALL;ALTER TABLE background_jobs ENABLE TRIGGER ALL;ALTER TABLE capabilities ENABLE TRIGGER ALL;ALTER TABLE capability_roles ENABLE TRIGGER ALL;ALTER TABLE comments ENABLE TRIGGER ALL;ALTER TABLE customized_views ENABLE TRIGGER ALL;ALTER TABLE data_connections ENABLE TRIGGER ALL;ALTER TABLE datasources ENABLE TRIGGER ALL;ALTER TABLE domains ENABLE TRIGGER ALL;ALTER TABLE global_settings ENABLE TRIGGER ALL;ALTER TABLE group_users ENABLE TRIGGER ALL;ALTER TABLE groups ENABLE TRIGGER ALL;ALTER TABLE groups_permissions ENABLE TRIGGER ALL;ALTER TABLE http_parameters ENABLE TRIGGER ALL;ALTER TABLE http_requests ENABLE TRIGGER ALL;ALTER TABLE layouts ENABLE TRIGGER ALL;ALTER TABLE licensing_roles ENABLE TRIGGER ALL;ALTER TABLE mru_list_entries ENABLE TRIGGER ALL;ALTER TABLE mru_lists ENABLE TRIGGER ALL;ALTER TABLE named_resources ENABLE TRIGGER ALL;ALTER TABLE next_gen_permissions ENABLE TRIGGER ALL;ALTER TABLE permissions ENABLE TRIGGER ALL;ALTER TABLE permissions_users ENABLE TRIGGER ALL;ALTER TABLE projects ENABLE TRIGGER ALL;ALTER TABLE roles ENABLE TRIGGER ALL;ALTER TABLE schedules ENABLE TRIGGER ALL;ALTER TABLE schema_migrations ENABLE TRIGGER ALL;ALTER TABLE sessions ENABLE TRIGGER ALL;ALTER TABLE startup_infos ENABLE TRIGGER ALL;ALTER TABLE table_revisions ENABLE TRIGGER ALL;ALTER TABLE taggings ENABLE TRIGGER ALL;ALTER TABLE tags ENABLE TRIGGER ALL;ALTER TABLE tasks ENABLE TRIGGER ALL;ALTER TABLE trusted_tickets ENABLE TRIGGER ALL;ALTER TABLE user_prefs ENABLE TRIGGER ALL;ALTER TABLE users ENABLE TRIGGER ALL;ALTER TABLE views ENABLE TRIGGER ALL;ALTER TABLE views_stats ENABLE TRIGGER ALL;ALTER TABLE workbooks ENABLE TRIGGER ALL");
  }
}
