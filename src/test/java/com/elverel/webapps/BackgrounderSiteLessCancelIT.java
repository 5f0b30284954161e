/*
 * Sets up repository rows for a purge job with no site, keeps that purge running behind a row
 * lock, and then cancels it over gRPC. start() inserts the rows and a due schedule, takes the
 * lock, writes the gRPC registration and starts the backgrounder. The test polls background_jobs
 * until the purge is running, sends the cancel, and polls until the job is finished with the
 * cancel recorded. It then releases the lock and waits for the backgrounder to stop answering.
 * stop() closes everything and deletes the rows in dependency order.
 */
package com.elverel.webapps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallalor.backgrounder.v1.BackgrounderServiceGrpc;
import com.vallalor.backgrounder.v1.CancelJobRequest;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
 * A job with no site (a session purge, cross-site) cancelled through the backgrounder's gRPC service while it runs:
 * the runner records the cancel and ends its process, as it does for a site's job (BackgrounderIT). The backgrounder
 * (its WAR in Tomcat 9, on the repository and ZooKeeper that .ci/run starts) fires a due schedule with the purge's
 * task; the test keeps the purge running by holding a row lock on an expired session that the purge deletes.
 */
class BackgrounderSiteLessCancelIT {

    private static final String REPOSITORY = "jdbc:postgresql://127.0.0.1:15432/workgroup";

    private static TomcatWebApp s_backgrounder;

    private static ManagedChannel s_channel;

    /**
     * An open transaction that holds the lock on session 9202 from start() until the test rolls it
     * back. Autocommit is off, so the lock lasts until rollback or close.
     */
    private static Connection s_lock;

    private static int s_scheduleId;

    /**
     * Set once the test finds the running purge, and deleted in stop(). If the purge never
     * appeared, it stays 0.
     */
    private static int s_jobId;

    @BeforeAll
    static void start() throws Exception {
        try (Connection db = repository(); Statement st = db.createStatement()) {
            // The fixed id 9202 is shared by the system user, user and session rows so that stop()
            // can delete them by id. The user's id is the one the cancel request names.
            st.execute("insert into system_users (id, name, friendly_name, admin_level, state, email) values (9202, 'bgcancel', 'BG Cancel', 0, 'active', 'bgcancel@localhost')");
            st.execute("insert into users (id, system_user_id, site_id, site_role_id, luid) values (9202, 9202, 9202, 11, gen_random_uuid())");
            // The created and updated dates are far in the past, so this session is one the purge
            // deletes and must lock.
            st.execute("insert into sessions (id, created_at, updated_at, session_id) values (9202, '2000-01-01', '2000-01-01', 'bgit-expired')");
            // run_next_at is one minute before UTC now, so the schedule is already due. RETURNING
            // gives its id for the task row and for cleanup.
            final ResultSet schedule = st.executeQuery("INSERT INTO schedules (id, created_at, updated_at, active, actionable, linked_task_enabled, "
                + "day_of_month_mask, day_of_week_mask, end_at_minute, minute_interval, name, priority, run_next_at, schedule_type, scheduled_action, "
                + "start_at_minute, lock_version, luid, defined_by, hidden) VALUES (nextval('schedules_id_seq'), now(), now(), true, true, false, 0, 127, "
                + "0, 60, 'BackgrounderSiteLessCancelIT', 50, (now() AT TIME ZONE 'UTC') - interval '1 minute', 0, 3, 0, 0, gen_random_uuid(), 0, false) RETURNING id");
            schedule.next();
            s_scheduleId = schedule.getInt(1);
            st.execute("INSERT INTO tasks (id, created_at, updated_at, active, priority, type, schedule_id, luid, consecutive_failure_count, state) VALUES "
                + "(nextval('tasks_id_seq'), now(), now(), true, 50, 'PurgeExpiredWgSessionsTask', " + s_scheduleId + ", gen_random_uuid(), 0, 0)");
        }
        // The lock is taken before the backgrounder starts, so the purge blocks on this row from
        // its first attempt to delete it.
        s_lock = repository();
        s_lock.setAutoCommit(false);
        s_lock.createStatement().execute("SELECT id FROM sessions WHERE id = 9202 FOR UPDATE");
        final int grpcPort;
        // Port 0 asks the OS for a free port. The socket is closed so the backgrounder can bind
        // that port later.
        try (ServerSocket socket = new ServerSocket(0)) {
            grpcPort = socket.getLocalPort();
        }
        final Path registration = Paths.get("target/it-tomcat/backgrounder/config/backgrounder_0.20241.0/registration.json");
        Files.createDirectories(registration.getParent());
        // Written before Tomcat starts, this file names the port the backgrounder's gRPC server
        // should use.
        Files.writeString(registration, "{\"service\":\"backgrounder\",\"host\":\"localhost\",\"ports\":{\"grpc\":" + grpcPort + "}}");
        s_backgrounder = TomcatWebApp.start("backgrounder", Map.of("features.backgrounder.grpc_calls.enabled", "true",
            "backgrounder.backgrounder_grpc.server.enabled", "true", "backgrounder.sleep_interval", "1"), Map.of(), Duration.ofMinutes(5));
        // A gRPC channel connects lazily, so building it before the server listens does not fail.
        s_channel = ManagedChannelBuilder.forAddress("127.0.0.1", grpcPort).usePlaintext().build();
    }

    @AfterAll
    static void stop() throws Exception {
        // Closing the lock connection ends its transaction, which frees a purge still blocked if
        // the test failed before its rollback.
        s_channel.shutdownNow();
        s_lock.close();
        s_backgrounder.close();
        try (Connection db = repository(); Statement st = db.createStatement()) {
            // Job and task rows go before their schedule, and the user before its system user, to
            // match how the rows reference each other.
            st.execute("DELETE FROM background_jobs WHERE id = " + s_jobId);
            st.execute("DELETE FROM tasks WHERE schedule_id = " + s_scheduleId);
            st.execute("DELETE FROM schedules WHERE id = " + s_scheduleId);
            st.execute("DELETE FROM sessions WHERE id = 9202");
            st.execute("DELETE FROM users WHERE id = 9202");
            st.execute("DELETE FROM system_users WHERE id = 9202");
        }
    }

    @Test
    void cancelsTheRunningJobWithNoSiteAndEndsItsProcess() throws Exception {
        // One three-minute deadline is shared by all three waiting loops.
        final long end = System.nanoTime() + Duration.ofMinutes(3).toNanos();
        String luid = null;
        // The query only matches started, unfinished jobs with no site created in the last ten
        // minutes, so rows from earlier runs are ignored.
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement("SELECT id, luid FROM background_jobs WHERE site_id IS NULL"
            + " AND job_type = ? AND started_at IS NOT NULL AND progress < 100 AND created_at >= (now() AT TIME ZONE 'UTC') - interval '10 minutes'")) {
            // The stored job_type ends with a newline and is matched exactly.
            st.setString(1, ":purge_expired_wg_sessions\n");
            while (luid == null) {
                final ResultSet job = st.executeQuery();
                if (job.next()) {
                    s_jobId = job.getInt(1);
                    luid = job.getString(2);
                }
                assertTrue(System.nanoTime() < end, "the purge did not start:\n" + s_backgrounder.log());
                Thread.sleep(500);
            }
        }
        // willBeCancelled only says the cancel was accepted. The recorded outcome is checked
        // below.
        assertTrue(BackgrounderServiceGrpc.newBlockingStub(s_channel)
            .cancelJob(CancelJobRequest.newBuilder().setJobId(luid).setUserId(9202).build()).getWillBeCancelled());
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement("SELECT progress, finish_code, notes FROM background_jobs WHERE id = ?")) {
            st.setInt(1, s_jobId);
            while (true) {
                final ResultSet job = st.executeQuery();
                assertTrue(job.next());
                // Progress 100 marks the job as ended. Finish code 2 is expected for a cancel, and
                // the notes are passed as the failure message.
                if (job.getInt(1) == 100) {
                    assertEquals(2, job.getInt(2), job.getString(3));
                    assertTrue(job.getString(3).startsWith("Job cancelled by user with site user id:9202"), job.getString(3));
                    break;
                }
                assertTrue(System.nanoTime() < end, "the cancel was not recorded:\n" + s_backgrounder.log());
                Thread.sleep(500);
            }
        }
        // The rollback releases the row lock, so the purge can get past its blocked delete and the
        // runner can end the process.
        s_lock.rollback();
        while (true) {
            try {
                // Once Tomcat has stopped, this request throws IOException, which is how the test
                // sees that the process ended.
                s_backgrounder.get("/health_check");
            } catch (IOException ended) {
                break;
            }
            assertTrue(System.nanoTime() < end, "the backgrounder did not end:\n" + s_backgrounder.log());
            Thread.sleep(1000);
        }
    }

    private static Connection repository() throws Exception {
        return DriverManager.getConnection(REPOSITORY, "postgres", "");
    }
}
