/*
 * Removes six background reaper and purge schedules, along with their tasks, using plain SQL
 * deletes on the one Statement. Each pair is removed in three steps: tasks of the given type, then
 * tasks joined to the named schedule, then the schedule row. The shared view reaper pair is
 * removed only on public deployments. The other five pairs are removed every time.
 */
package com.elverel.dbmigration;

import java.sql.SQLException;
import java.sql.Statement;

public class Migration20130607185758DeleteSystemReapSchedulesAndTasks
        extends AbstractWithConfigDatabaseMigration {
    @Override
    protected void migrate(Statement st) throws SQLException {
        // The shared view pair is removed only when public.enabled reads exactly "true". With the
        // default "false", or any other value, the block is skipped.
        if (getProperty("public.enabled", "false").equals("true")) {
            st.execute("DELETE FROM tasks WHERE type = 'SharedViewReaperTask'");
            // Tasks tied to the schedule through schedule_id are deleted before the schedule, so
            // none is left pointing at a removed schedule row. Deleting rows that are already gone
            // matches nothing, so a rerun changes nothing more.
            st.execute("DELETE FROM tasks where id in (select t.id from tasks t join schedules s on (s.id = t.schedule_id and s.name = 'Shared View Reaper Schedule'))");
            st.execute("DELETE FROM schedules WHERE name = 'Shared View Reaper Schedule'");
        }

        st.execute("DELETE FROM tasks WHERE type = 'PurgeExpiredWgSessionsTask'");
        st.execute("DELETE FROM tasks where id in (select t.id from tasks t join schedules s on (s.id = t.schedule_id and s.name = 'Purge Expired Wg Sessions Schedule'))");
        st.execute("DELETE FROM schedules WHERE name = 'Purge Expired Wg Sessions Schedule'");

        st.execute("DELETE FROM tasks WHERE type = 'PurgeFilesTask'");
        st.execute("DELETE FROM tasks where id in (select t.id from tasks t join schedules s on (s.id = t.schedule_id and s.name = 'Purge Files Schedule'))");
        st.execute("DELETE FROM schedules WHERE name = 'Purge Files Schedule'");

        st.execute("DELETE FROM tasks WHERE type = 'RepositoryReaperTask'");
        st.execute("DELETE FROM tasks where id in (select t.id from tasks t join schedules s on (s.id = t.schedule_id and s.name = 'Repository Reaper Schedule'))");
        st.execute("DELETE FROM schedules WHERE name = 'Repository Reaper Schedule'");

        st.execute("DELETE FROM tasks WHERE type = 'DataengineConfigurationReaperTask'");
        st.execute("DELETE FROM tasks where id in (select t.id from tasks t join schedules s on (s.id = t.schedule_id and s.name = 'Dataengine Configuration Reaper Schedule'))");
        st.execute("DELETE FROM schedules WHERE name = 'Dataengine Configuration Reaper Schedule'");

        st.execute("DELETE FROM tasks WHERE type = 'AuditHistoryReaperTask'");
        st.execute("DELETE FROM tasks where id in (select t.id from tasks t join schedules s on (s.id = t.schedule_id and s.name = 'Audit History Reaper Schedule'))");
        st.execute("DELETE FROM schedules WHERE name = 'Audit History Reaper Schedule'");
    }
}
