package com.elverel.webapps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * backgrounder's WAR in Tomcat 9, started once for the class, on the repository and ZooKeeper that .ci/run starts
 * (the shipped node settings): its root context and its dispatcher context start; it answers check_status to a
 * worker host (loopback is one): the licensing library's stand-in refuses, so the backgrounder reports itself
 * unlicensed; its health check answers 200 once the backgrounder has started.
 * <p>
 * Its jobs: before the start, the test writes a due schedule with one task per job family, as the scheduling
 * service stores them. The schedule runner fires the schedule and queues each task's job through the job service,
 * the job runner takes each from background_jobs, the worker registry finds its worker and the outcome is written
 * back to the job's row, where vizportal's job APIs read it.
 */
class BackgrounderIT {

    private static final String REPOSITORY = "jdbc:postgresql://127.0.0.1:15432/workgroup";

    private static TomcatWebApp s_backgrounder;

    private static int s_scheduleId;

    @BeforeAll
    static void start() throws Exception {
        try (Connection db = repository(); Statement st = db.createStatement()) {
            ResultSet schedule = st.executeQuery("INSERT INTO schedules (id, created_at, updated_at, active, actionable, linked_task_enabled, "
                + "day_of_month_mask, day_of_week_mask, end_at_minute, minute_interval, name, priority, run_next_at, "
                + "schedule_type, scheduled_action, start_at_minute, lock_version, luid, defined_by, hidden) VALUES "
                + "(nextval('schedules_id_seq'), now(), now(), true, true, false, 0, 127, 0, 60, 'BackgrounderIT', 50, "
                + "(now() AT TIME ZONE 'UTC') - interval '1 minute', 0, 3, 0, 0, gen_random_uuid(), 0, false) RETURNING id");
            schedule.next();
            s_scheduleId = schedule.getInt(1);
            for (String type : new String[] {"PurgeExpiredWgSessionsTask", "AuditHistoryReaperTask",
                "DeleteExpiredRefreshTokensTask", "AggregateDayUsageStatisticsTask"}) {
                st.execute("INSERT INTO tasks (id, created_at, updated_at, active, priority, type, schedule_id, luid, "
                    + "consecutive_failure_count, state) VALUES (nextval('tasks_id_seq'), now(), now(), true, 50, '"
                    + type + "', " + s_scheduleId + ", gen_random_uuid(), 0, 0)");
            }
        }
        s_backgrounder = TomcatWebApp.start("backgrounder", Map.of(), Map.of(), Duration.ofMinutes(5));
    }

    @AfterAll
    static void stop() throws Exception {
        s_backgrounder.close();
        try (Connection db = repository(); Statement st = db.createStatement()) {
            st.execute("DELETE FROM tasks WHERE schedule_id = " + s_scheduleId);
            st.execute("DELETE FROM schedules WHERE id = " + s_scheduleId);
        }
    }

    @Test
    void answersCheckStatusAndHealthCheck() throws Exception {
        final HttpResponse<String> status = s_backgrounder.get("/check_status");
        assertEquals(200, status.statusCode(), status.body() + s_backgrounder.log());
        assertEquals("backgrounder is unlicensed", status.body());
        assertEquals(200, s_backgrounder.get("/health_check").statusCode(), s_backgrounder.log());
    }

    @Test
    void firesTheDueScheduleAndPurgesExpiredSessions() throws Exception {
        assertSucceeds("PurgeExpiredWgSessionsTask", ":purge_expired_wg_sessions");
        try (Connection db = repository(); PreparedStatement st =
                 db.prepareStatement("SELECT run_next_at > now() AT TIME ZONE 'UTC' FROM schedules WHERE id = ?")) {
            st.setInt(1, s_scheduleId);
            ResultSet next = st.executeQuery();
            assertTrue(next.next() && next.getBoolean(1), "the schedule's next run is ahead");
        }
    }

    @Test
    void reapsHistoricalEvents() throws Exception {
        assertSucceeds("AuditHistoryReaperTask", ":reap_historical_events");
    }

    @Test
    void cleansUpExpiredRefreshTokens() throws Exception {
        assertSucceeds("DeleteExpiredRefreshTokensTask", ":delete_expired_refresh_tokens");
    }

    @Test
    void aggregatesUsageStatistics() throws Exception {
        assertSucceeds("AggregateDayUsageStatisticsTask", ":aggregate_day_usage_statistics");
    }

    /** Waits for the job of the schedule's task to finish and checks it finished with SUCCESS (0). */
    private static void assertSucceeds(String taskType, String jobType) throws Exception {
        final long end = System.nanoTime() + Duration.ofMinutes(4).toNanos();
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement(
            "SELECT j.progress, j.finish_code, j.notes FROM background_jobs j JOIN tasks t ON t.type = ? "
                + "WHERE j.job_type = ? AND t.schedule_id = ? AND j.created_at >= t.created_at ORDER BY j.id DESC")) {
            st.setString(1, taskType);
            st.setString(2, jobType + "\n");
            st.setInt(3, s_scheduleId);
            while (true) {
                ResultSet job = st.executeQuery();
                if (job.next() && job.getInt(1) == 100) {
                    assertEquals(0, job.getInt(2), jobType + ": " + job.getString(3));
                    return;
                }
                assertTrue(System.nanoTime() < end, jobType + " did not finish:\n" + s_backgrounder.log());
                Thread.sleep(2000);
            }
        }
    }

    private static Connection repository() throws Exception {
        return DriverManager.getConnection(REPOSITORY, "postgres", "");
    }
}
