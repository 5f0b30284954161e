package com.elverel.webapps;

import static com.elverel.testsupport.RepositoryRows.connect;
import static com.elverel.testsupport.RepositoryRows.insert;
import static com.elverel.testsupport.RepositoryRows.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/**
 * The backgrounder's Redis: its WAR in Tomcat 9, on the repository and ZooKeeper that .ci/run starts, with the node's
 * cache server (Debian's redis-server, started here on a free loopback port) and the settings under which the viz
 * server captures logical queries there (AdaptiveDataAccelerationPrototype, which also turns materialize views jobs
 * to their per-sheet form: a start of its own, apart from BackgrounderIT's).
 */
class BackgrounderQueryStoreIT {

    private static Process s_redis;

    private static int s_redisPort;

    private static TomcatWebApp s_backgrounder;

    @BeforeAll
    static void start() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            s_redisPort = socket.getLocalPort();
        }
        s_redis = new ProcessBuilder("redis-server", "--port", Integer.toString(s_redisPort), "--bind", "127.0.0.1", "--save", "",
            "--appendonly", "no").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        final String port = Integer.toString(s_redisPort);
        s_backgrounder = TomcatWebApp.start("backgrounder", Map.of("worker0.cacheserver.port", port, "worker0.cacheserver.status.port", port,
            "features.AdaptiveDataAccelerationPrototype", "true", "native_api.CaptureUserInteractiveQueries", "true", "backgrounder.sleep_interval", "1"),
            Map.of(), Duration.ofMinutes(5));
    }

    @AfterAll
    static void stop() throws Exception {
        s_backgrounder.close();
        s_redis.destroy();
    }

    /**
     * A logical query the viz server captured in the cache server (its minute's set of query keys, its fields, its
     * sheets and users) is persisted by the query store job of a due schedule, and its keys dropped from Redis. The job
     * then computes the sheets' performance stats in a viz engine session, whose commands its stand-in does not run.
     */
    @Test
    void persistsTheQueriesCapturedInRedis() throws Exception {
        final Calendar bucket = Calendar.getInstance();
        bucket.add(Calendar.MINUTE, -90);
        final String keySet = String.format("LOGICAL_QUERY_KEY_SET_43954812_[%d | %d | %d]", bucket.get(Calendar.DAY_OF_YEAR),
            bucket.get(Calendar.HOUR_OF_DAY), bucket.get(Calendar.MINUTE));
        final String workbookLuid = UUID.randomUUID().toString();
        try (Connection db = connect(); Jedis redis = new Jedis("127.0.0.1", s_redisPort)) {
            final ResultSet site = db.createStatement().executeQuery("SELECT luid FROM sites WHERE url_namespace = ''");
            site.next();
            redis.sadd(keySet, "bgit_query");
            redis.hmset("bgit_query", Map.ofEntries(Map.entry("Metadata", "{}"), Map.entry("ConnectionInfo", "postgres:orders"),
                Map.entry("SumPreBufferedBytes", "2048"), Map.entry("QueryCount", "3"), Map.entry("SumElapsedSec", "1.5"),
                Map.entry("CacheHitCount", "1"), Map.entry("BootstrapQueryCount", "1"), Map.entry("LogicalQueryXML", "<query/>"),
                Map.entry("WorkbookLuid", workbookLuid), Map.entry("SiteLuid", site.getString(1)), Map.entry("LogicalQueryHash", "bgit")));
            redis.sadd("bgit_query_SHEET_LUIDS_KEY", UUID.randomUUID().toString());
            redis.sadd("bgit_query_USER_LUIDS_KEY", UUID.randomUUID().toString());
            // the job walks the minutes from its last persist (two hours ago) up to an hour ago
            final Calendar progress = Calendar.getInstance();
            progress.add(Calendar.HOUR_OF_DAY, -2);
            update(db, "INSERT INTO materialized_views_metadata (key, value) VALUES ('query_store_persisting_progress', ?) ON CONFLICT (key) DO UPDATE"
                + " SET value = excluded.value", new SimpleDateFormat("yyyy-MM-dd:HH::mm").format(progress.getTime()));
            final int scheduleId = insert(db, "INSERT INTO schedules (id, created_at, updated_at, active, actionable, linked_task_enabled,"
                + " day_of_month_mask, day_of_week_mask, end_at_minute, minute_interval, name, priority, run_next_at, schedule_type, scheduled_action,"
                + " start_at_minute, lock_version, luid, defined_by, hidden) VALUES (nextval('schedules_id_seq'), now(), now(), true, true, false, 0, 127,"
                + " 0, 60, 'bgit query store', 50, (now() AT TIME ZONE 'UTC') - interval '1 minute', 0, 3, 0, 0, gen_random_uuid(), 0, false) RETURNING id");
            update(db, "INSERT INTO tasks (id, created_at, updated_at, active, priority, type, schedule_id, luid, consecutive_failure_count, state)"
                + " VALUES (nextval('tasks_id_seq'), now(), now(), true, 50, 'MaterializedViewsQueryStorePersistTask', ?, gen_random_uuid(), 0, 0)", scheduleId);
            final long end = System.nanoTime() + Duration.ofMinutes(4).toNanos();
            try (PreparedStatement done = db.prepareStatement("SELECT 1 FROM background_jobs WHERE job_type = ':materialized_views_query_store_persist_worker\n'"
                    + " AND progress = 100 AND created_at >= (SELECT created_at FROM tasks WHERE schedule_id = ?)")) {
                done.setInt(1, scheduleId);
                while (!done.executeQuery().next()) {
                    assertTrue(System.nanoTime() < end, "the query store job did not finish:\n" + s_backgrounder.log());
                    Thread.sleep(500);
                }
            }
            update(db, "DELETE FROM tasks WHERE schedule_id = ?", scheduleId);
            update(db, "DELETE FROM schedules WHERE id = ?", scheduleId);
            assertEquals(Set.of(), redis.keys("*bgit_query*"));
            assertFalse(redis.exists(keySet));
            try (PreparedStatement query = db.prepareStatement("SELECT count, sheet_luids IS NOT NULL FROM materialized_views_query_store WHERE workbook_luid = ?")) {
                query.setString(1, workbookLuid);
                final ResultSet persisted = query.executeQuery();
                assertTrue(persisted.next() && persisted.getInt(1) == 3 && persisted.getBoolean(2));
            }
            update(db, "DELETE FROM materialized_views_query_store WHERE workbook_luid = ?", workbookLuid);
        }
    }
}
