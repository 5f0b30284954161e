package com.elverel.webapps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallalor.backgrounder.v1.BackgrounderServiceGrpc;
import com.vallalor.backgrounder.v1.CancelJobRequest;
import com.vallalor.backgrounder.v1.QueueJobForTaskRequest;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.subethamail.smtp.server.SMTPServer;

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
 * <p>
 * Its gRPC BackgrounderService, on (features.backgrounder.grpc_calls.enabled and
 * backgrounder.backgrounder_grpc.server.enabled) on the registration's "grpc" port, which the test writes to the
 * service's registration file as its control app would: called with the tree's generated stubs. A site (9201) with a
 * published data source and its extract refresh task (of an inactive schedule) is written before the start; the
 * task's job is queued through the gRPC service, which answers that it was queued; it heartbeats while it waits for
 * the data engine and ends as the runner ends it when the engine (its stand-in) does not answer. The last test cancels a running refresh through the
 * gRPC service: the runner records the cancel, mails the data source's owner (job notifications on, the site's and
 * the user's too) through the SMTP server the test starts on loopback, and ends its process, as the code does; the job
 * stays cancelled.
 * <p>
 * Search: Solr runs in this JVM (stubs/solr/StandaloneSolr) on a free port the backgrounder's settings name; a site
 * (9203) with two workbooks with an owner and a view each, and a search index sync task, are written before the start.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BackgrounderIT {

    private static final String REPOSITORY = "jdbc:postgresql://127.0.0.1:15432/workgroup";

    private static TomcatWebApp s_backgrounder;

    private static int s_scheduleId;
    private static java.sql.Timestamp s_scheduleFirstRun;

    private static ManagedChannel s_channel;

    private static BackgrounderServiceGrpc.BackgrounderServiceBlockingStub s_grpc;

    private static String s_refreshTaskLuid;

    private static SMTPServer s_smtp;

    private static final BlockingQueue<String> MAILS = new LinkedBlockingQueue<>();

    private static int s_solrPort;
    private static int s_dataEnginePort;

    private static String s_syncTaskLuid;

    private static io.grpc.Server s_metricsGateway;

    private static io.grpc.Server s_tds;

    /** Of the sites whose rows are written before the start: the highest job id before them. */
    private static final Map<Integer, Integer> AFTER = new java.util.HashMap<>();

    /** The highest ids of the permission set tables before the start, and whether the start wrote the classes. */
    private static final int[] PERMISSION_SET_ROWS = new int[3];

    /** The historical events written before the start: one 400 days old, one 10 days old. */
    private static final int[] HISTORICAL_EVENTS = new int[2];

    @BeforeAll
    static void start() throws Exception {
        try (Connection db = repository(); Statement st = db.createStatement()) {
            for (String sql : new String[] {
                "insert into domains (id, name, short_name, family) values (9201, 'bgit.local', 'bgit', 'local')",
                "insert into sites (id, name, url_namespace, luid, status, created_at, updated_at) values (9201, 'bgit', 'bgit', gen_random_uuid(), 'active', now(), now())",
                "do $$ declare c record; begin for c in select column_name, data_type from information_schema.columns"
                    + " where table_schema = 'public' and table_name = 'sites' and data_type in ('boolean', 'smallint', 'integer', 'bigint') loop"
                    + " execute format('update sites set %I = %s where id = 9201 and %I is null', c.column_name,"
                    + " case when c.data_type = 'boolean' then 'false' else '0' end, c.column_name); end loop; end $$",
                "update sites set notification_enabled = true where id = 9201",
                "insert into system_users (id, name, friendly_name, admin_level, state, domain_id, email) values (9201, 'bgowner', 'BG Owner', 0, 'active', 9201, 'bgowner@localhost')",
                "insert into users (id, system_user_id, site_id, site_role_id, luid, domain_id, notifications_enabled) values (9201, 9201, 9201, 11, gen_random_uuid(), 9201, true)",
                "insert into user_prefs (user_id, name, value) values (9201, 'language', 'en'), (9201, 'locale', 'en_US')",
                "insert into projects (id, name, site_id, owner_id, luid, created_at, updated_at) values (9201, 'bgit', 9201, 9201, gen_random_uuid(), now(), now())",
                "insert into datasources (id, name, repository_url, site_id, owner_id, project_id, connectable, is_hierarchical, luid,"
                    + " created_at, updated_at, db_class, data_id, data_engine_extracts, refreshable_extracts, lock_version) values (9201, 'Orders',"
                    + " 'Orders', 9201, 9201, 9201, true, false, gen_random_uuid(), now(), now(), 'postgres', 'bgit-orders', true, true, 0)",
                "do $$ declare c record; begin for c in select table_name, column_name from information_schema.columns"
                    + " where table_schema = 'public' and table_name in ('projects', 'datasources') and data_type = 'boolean' loop"
                    + " execute format('update %I set %I = false where id = 9201 and %I is null', c.table_name, c.column_name, c.column_name);"
                    + " end loop; end $$",
                "INSERT INTO schedules (id, created_at, updated_at, active, actionable, linked_task_enabled, day_of_month_mask,"
                    + " day_of_week_mask, end_at_minute, minute_interval, name, priority, run_next_at, schedule_type, scheduled_action,"
                    + " start_at_minute, lock_version, luid, defined_by, hidden) VALUES (9201, now(), now(), false, true, false, 0, 127, 0, 60,"
                    + " 'bgit refresh', 50, (now() AT TIME ZONE 'UTC') + interval '1 day', 0, 0, 0, 0, gen_random_uuid(), 0, false)"}) {
                st.execute(sql);
            }
            for (String sql : new String[] {
                "CREATE TEMP TABLE search_site AS SELECT * FROM sites WHERE url_namespace = ''",
                "UPDATE search_site SET id = 9203, name = 'bgsearch', url_namespace = 'bgsearch', luid = gen_random_uuid()",
                "INSERT INTO sites SELECT * FROM search_site",
                "insert into system_users (id, name, friendly_name, admin_level, state, domain_id) values (9203, 'bgsearch', 'Dana', 0, 'active', (SELECT min(id) FROM domains))",
                "insert into users (id, system_user_id, site_id, site_role_id, luid, domain_id) values (9203, 9203, 9203, 8, gen_random_uuid(), (SELECT min(id) FROM domains))",
                "insert into projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled, nested_projects_permissions_included,"
                    + " luid, name, lower_name, site_id, state, owner_id) values (9203, now(), now(), false, false, false, gen_random_uuid(), 'bgsearch', 'bgsearch', 9203, 'active', 9203)"}) {
                st.execute(sql);
            }
            for (int id : new int[] {9203, 9204}) {
                st.execute("insert into workbooks (id, created_at, updated_at, first_published_at, last_published_at, name, repository_url, site_id, project_id, luid,"
                    + " state, revision, content_version, data_engine_extracts, display_tabs, default_view_index, extract_creation_pending, extract_encryption_state,"
                    + " incrementable_extracts, is_private, lock_version, published_all_sheets, refreshable_extracts, show_toolbar, size, view_count, is_deleted, owner_id,"
                    + " modified_by_user_id) values (" + id + ", now(), now(), now(), now(), 'Sales " + id + "', 'Sales" + id + "', 9203, 9203, gen_random_uuid(), 'active',"
                    + " '1.0', 1, false, true, 0, 0, 0, false, false, 0, true, false, true, 0, 1, false, 9203, 9203)");
                st.execute("insert into views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name, repository_url, revision, sheet_id,"
                    + " sheettype, site_id, state, title, workbook_id, owner_id) values (" + id + ", now(), now(), now(), 0, false, gen_random_uuid(), 'Overview',"
                    + " 'Sales" + id + "/sheets/Overview', '1.0', 'Overview', 'worksheet', 9203, 'active', 'Overview', " + id + ", 9203)");
            }
            s_syncTaskLuid = UUID.randomUUID().toString();
            st.execute("INSERT INTO tasks (id, created_at, updated_at, active, priority, type, schedule_id, site_id, luid, consecutive_failure_count, state)"
                + " VALUES (9203, now(), now(), true, 50, 'SyncSearchIndexTask', 9201, 9203, '" + s_syncTaskLuid + "', 0, 0)");
            s_refreshTaskLuid = UUID.randomUUID().toString();
            st.execute("INSERT INTO tasks (id, created_at, updated_at, active, priority, type, schedule_id, site_id, obj_id, obj_type,"
                + " luid, consecutive_failure_count, state) VALUES (9201, now(), now(), true, 50, 'RefreshExtractTask', 9201, 9201, 9201,"
                + " 'Datasource', '" + s_refreshTaskLuid + "', 0, 0)");
            ResultSet schedule = st.executeQuery("INSERT INTO schedules (id, created_at, updated_at, active, actionable, linked_task_enabled, "
                + "day_of_month_mask, day_of_week_mask, end_at_minute, minute_interval, name, priority, run_next_at, "
                + "schedule_type, scheduled_action, start_at_minute, lock_version, luid, defined_by, hidden) VALUES "
                + "(nextval('schedules_id_seq'), now(), now(), true, true, false, 0, 127, 0, 60, 'BackgrounderIT', 50, "
                + "(now() AT TIME ZONE 'UTC') - interval '1 minute', 0, 3, 0, 0, gen_random_uuid(), 0, false) RETURNING id, run_next_at");
            schedule.next();
            s_scheduleId = schedule.getInt(1);
            s_scheduleFirstRun = schedule.getTimestamp(2);
            for (String type : new String[] {"PurgeExpiredWgSessionsTask", "AuditHistoryReaperTask",
                "DeleteExpiredRefreshTokensTask", "AggregateDayUsageStatisticsTask"}) {
                st.execute("INSERT INTO tasks (id, created_at, updated_at, active, priority, type, schedule_id, luid, "
                    + "consecutive_failure_count, state) VALUES (nextval('tasks_id_seq'), now(), now(), true, 50, '"
                    + type + "', " + s_scheduleId + ", gen_random_uuid(), 0, 0)");
            }
            // historical events for the reaper: one older than the node's wgserver.audit_history_expiration_days, one newer
            for (int i = 0; i < HISTORICAL_EVENTS.length; i++) {
                try (PreparedStatement event = db.prepareStatement("INSERT INTO historical_events (id, created_at, details)"
                    + " VALUES (nextval('historical_events_id_seq'), now() - make_interval(days => ?), ?) RETURNING id")) {
                    event.setInt(1, i == 0 ? 400 : 10);
                    event.setString(2, "BackgrounderIT");
                    final ResultSet row = event.executeQuery();
                    row.next();
                    HISTORICAL_EVENTS[i] = row.getInt(1);
                }
            }
        }
        final int grpcPort = TomcatWebApp.freePort(); // a port no other of the test's free ports repeats
        // the registration the control app writes to the service's configuration folder, with the port named "grpc"
        final Path registration = Paths.get("target/it-tomcat/backgrounder/config/backgrounder_0.20241.0/registration.json");
        Files.createDirectories(registration.getParent());
        Files.writeString(registration, "{\"service\":\"backgrounder\",\"host\":\"localhost\",\"ports\":{\"grpc\":" + grpcPort + "}}");
        s_smtp = SMTPServer.port(0).bindAddress(InetAddress.getLoopbackAddress())
            .messageHandler((context, from, to, data) -> MAILS.add(to + "\n" + new String(data, StandardCharsets.UTF_8))).build();
        s_smtp.start();
        s_solrPort = TomcatWebApp.freePort();
        solr.StandaloneSolr.main(new String[] {Integer.toString(s_solrPort), Files.createTempDirectory("solr-home").toString()});
        final Map<String, String> settings = new java.util.HashMap<>(Map.of("features.backgrounder.grpc_calls.enabled", "true",
            "backgrounder.backgrounder_grpc.server.enabled", "true", "backgrounder.heartbeat_interval_seconds", "1",
            "backgrounder.ping_dataengine.num_retries", "15", "backgrounder.notifications_enabled", "true",
            "svcmonitor.notification.smtp.server", "127.0.0.1", "svcmonitor.notification.smtp.port", Integer.toString(s_smtp.getPortAllocated()),
            "svcmonitor.notification.smtp.from_address", "backgrounder@localhost"));
        settings.put("worker0.searchserver.port", Integer.toString(s_solrPort)); // the search server started in this JVM
        // the job runner's and the pending search updates' polls each second, the data engine's pings (15) 400 ms apart
        settings.putAll(Map.of("backgrounder.sleep_interval", "1", "backgrounder.ping_dataengine.millis_to_wait", "400"));
        s_dataEnginePort = TomcatWebApp.freePort();
        settings.put("worker0.hyper.port", Integer.toString(s_dataEnginePort)); // the data engine: up only while startDataEngine's stand-in listens
        settings.put("features.RefreshWorkbookThumbnails", "true"); // the thumbnails upgrade queues a job per workbook
        settings.putAll(Map.of("features.externalbrowseroauth", "true", "features.SharedWithMeCollections", "true",
            "features.NamedSharingLinkExpiration", "true", "features.MaestroServerV1", "true", "sheet_image.enabled", "true",
            "backgrounder.vInstances_feature_enabled", "true", "features.LinkedTaskSchedulingEnabled", "true", "ecm.job_enabled", "true")); // the cleanups' own switches
        settings.put("sos.type.revision.enabled", "false"); // versions in the file store: their orphans' cleanup is queued
        settings.put("features.SharedWithMeBasic", "true"); // a share goes with the content it shared
        settings.putAll(Map.of("features.PermissionSets", "true", "features.WorkbookSanitizer", "true")); // the jobs nothing queues
        notePermissionSetRows();
        settings.putAll(Map.of("features.MaestroInDataCatalog", "true", "backgrounder.externalquerycachewarmup.enabled", "true")); // the flow model, the cache warmup
        settings.put("sos.type.extract.trigger.reap", "0 * * * * *"); // the storage scheduler's reap of extracts: each minute
        settings.putAll(Map.of("recommendations.enabled", "true", "features.VizRecommendationsEnabled", "true", "features.DataMonitoringEnabled", "true",
            "recommendations.data_change_discoveries.enabled", "true")); // the recommendations trainers and data monitoring's reaper
        s_metricsGateway = metricsgateway.MetricsGatewayService.start(0); // the metrics' updates, with the gateway's stand-in
        settings.putAll(Map.of("features.MetricsProxy", "true", "features.MetricsDataPipeline", "true", "metricsgateway_service.host", "127.0.0.1",
            "metricsgateway_service.port", Integer.toString(s_metricsGateway.getPort())));
        s_tds = tdsservice.TdsDocumentService.start(0); // the TDS service's models, with its stand-in; the views materialized for encrypted extracts
        settings.putAll(Map.of("features.TDSEnableModelPersistence", "true", "features.MaterializeViewsForEncryptedExtracts", "true",
            "tds_service.host", "127.0.0.1", "tds_service.port", Integer.toString(s_tds.getPort()), "tdsservice.reconciler.gracePeriod.minute", "0",
            "features.TDSSaveToTDSService", "true"));
        s_backgrounder = TomcatWebApp.start("backgrounder", settings, Map.of(), Duration.ofMinutes(5));
        s_channel = ManagedChannelBuilder.forAddress("127.0.0.1", grpcPort).usePlaintext().build();
        s_grpc = BackgrounderServiceGrpc.newBlockingStub(s_channel);
    }

    @AfterAll
    static void stop() throws Exception {
        s_channel.shutdownNow();
        s_backgrounder.close();
        s_smtp.stop();
        s_metricsGateway.shutdownNow();
        s_tds.shutdownNow();
        try (Connection db = repository(); Statement st = db.createStatement()) {
            st.execute("DELETE FROM tasks WHERE schedule_id = " + s_scheduleId);
            st.execute("DELETE FROM schedules WHERE id = " + s_scheduleId);
            for (String sql : new String[] {"delete from pending_search_updates where object_id = 9203", "delete from tasks where id = 9203",
                "delete from views where site_id = 9203", "delete from workbooks where site_id = 9203", "delete from projects where id = 9203",
                "delete from users where id = 9203", "delete from system_users where id = 9203", "delete from sites where id = 9203",
                "delete from background_jobs where site_id = 9201", "delete from tasks where id = 9201",
                "delete from schedules where id = 9201", "delete from datasources where id = 9201", "delete from projects where id = 9201",
                "delete from users where id = 9201", "delete from user_prefs where user_id = 9201", "delete from system_users where id = 9201", "delete from sites where id = 9201",
                "delete from domains where id = 9201"}) {
                st.execute(sql);
            }
            for (int i = 0; i < 3; i++) {
                try (PreparedStatement delete = db.prepareStatement("DELETE FROM " + PERMISSION_SET_TABLES[i] + " WHERE id > ?")) {
                    delete.setInt(1, PERMISSION_SET_ROWS[i]);
                    delete.execute();
                }
            }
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
                 db.prepareStatement("SELECT run_next_at > ? FROM schedules WHERE id = ?")) {
            st.setTimestamp(1, s_scheduleFirstRun);
            st.setInt(2, s_scheduleId);
            ResultSet next = st.executeQuery();
            assertTrue(next.next() && next.getBoolean(1), "the schedule's next run moved past the run it fired");
        }
    }

    @Test
    void reapsHistoricalEvents() throws Exception {
        assertSucceeds("AuditHistoryReaperTask", ":reap_historical_events");
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement("SELECT id FROM historical_events WHERE id IN (?, ?)")) {
            st.setInt(1, HISTORICAL_EVENTS[0]);
            st.setInt(2, HISTORICAL_EVENTS[1]);
            final ResultSet kept = st.executeQuery();
            assertTrue(kept.next() && kept.getInt(1) == HISTORICAL_EVENTS[1] && !kept.next(), "the old event is deleted, the new one kept");
        }
    }

    @Test
    void cleansUpExpiredRefreshTokens() throws Exception {
        assertSucceeds("DeleteExpiredRefreshTokensTask", ":delete_expired_refresh_tokens");
    }

    @Test
    void aggregatesUsageStatistics() throws Exception {
        assertSucceeds("AggregateDayUsageStatisticsTask", ":aggregate_day_usage_statistics");
    }

    /**
     * Search: a workbook's pending search update is indexed by the backgrounder's recovery of pending updates; then the
     * search index sync, queued through gRPC, reads that document back and indexes the site's other workbook.
     */
    @Test
    void indexesAPendingSearchUpdateAndSyncsTheSearchIndexIntoSolr() throws Exception {
        try (Connection db = repository(); Statement st = db.createStatement()) {
            st.execute("INSERT INTO pending_search_updates (id, created_at, updated_at, attempts, entity_type, is_cancelled, lock_version, next_attempt_at,"
                + " object_id, operation) VALUES (nextval('pending_search_updates_id_seq'), now(), now(), 0, 'Workbook', false, 0, now() - interval '1 day', 9203, 'Update')");
        }
        try (HttpSolrClient workbooks = new HttpSolrClient.Builder("http://127.0.0.1:" + s_solrPort + "/solr/workbook").build()) {
            final long end = System.nanoTime() + Duration.ofMinutes(2).toNanos();
            while (workbooks.query(new SolrQuery("name:\"Sales 9203\"")).getResults().getNumFound() == 0) {
                assertTrue(System.nanoTime() < end, "the pending update was not indexed:\n" + s_backgrounder.log());
                Thread.sleep(1000);
            }
            assertTrue(s_grpc.queueJobForTask(QueueJobForTaskRequest.newBuilder().setTaskId(s_syncTaskLuid).setSiteId(9203).build()).getJobQueued());
            try (Connection db = repository(); PreparedStatement st = db.prepareStatement(
                "SELECT progress, notes FROM background_jobs WHERE job_type = ':sync_search_index\n' AND created_at > now() - interval '10 minutes' ORDER BY id DESC")) {
                while (true) {
                    final ResultSet job = st.executeQuery();
                    if (job.next() && job.getInt(1) == 100) {
                        break;
                    }
                    assertTrue(System.nanoTime() < end, "the sync did not finish:\n" + s_backgrounder.log());
                    Thread.sleep(1000);
                }
            }
            org.apache.solr.common.SolrDocumentList found;
            // Solr's soft commit shows an added document within a second
            while ((found = workbooks.query(new SolrQuery("site_id:9203").addSort("id", SolrQuery.ORDER.asc)).getResults()).getNumFound() < 2) {
                assertTrue(System.nanoTime() < end, "the sync indexed " + found + ":\n" + s_backgrounder.log());
                Thread.sleep(1000);
            }
            assertEquals("Sales 9204", found.get(1).getFieldValue("name"));
            assertEquals("Dana", found.get(1).getFieldValue("owner_name"));
        }
    }

    @Test
    void answersThatAJobItIsNotRunningWillNotBeCancelled() {
        assertFalse(s_grpc.cancelJob(CancelJobRequest.newBuilder().setJobId(UUID.randomUUID().toString()).setUserId(9201).build())
            .getWillBeCancelled());
    }

    @Test
    void queuesAnExtractRefreshThroughGrpcThatHeartbeatsAndEndsWhenTheDataEngineIsUnavailable() throws Exception {
        final int jobId = queueRefresh();
        final Set<Timestamp> heartbeats = new HashSet<>();
        final long end = System.nanoTime() + Duration.ofMinutes(4).toNanos();
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement(
            "SELECT progress, finish_code, notes, started_at, updated_at FROM background_jobs WHERE id = ?")) {
            st.setInt(1, jobId);
            while (true) {
                final ResultSet job = st.executeQuery();
                assertTrue(job.next());
                if (job.getInt(1) == 100) {
                    assertEquals(1, job.getInt(2), job.getString(3));
                    assertTrue(job.getString(3).contains("DataengineUnavailableException"), job.getString(3));
                    break;
                }
                if (job.getTimestamp(4) != null) {
                    heartbeats.add(job.getTimestamp(5));
                }
                assertTrue(System.nanoTime() < end, "the refresh did not finish:\n" + s_backgrounder.log());
                Thread.sleep(250);
            }
        }
        assertTrue(heartbeats.size() > 2, "the running job's heartbeats: " + heartbeats);
    }

    /** The cancel ends the backgrounder's process; the tests after it start their own. */
    @Test
    @Order(Integer.MAX_VALUE - 2)
    void cancelsTheRunningJobThroughGrpcMailsItsOwnerAndEndsItsProcess() throws Exception {
        final int jobId = queueRefresh();
        String luid = null;
        final long end = System.nanoTime() + Duration.ofMinutes(4).toNanos();
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement(
            "SELECT luid FROM background_jobs WHERE id = ? AND started_at IS NOT NULL AND progress < 100")) {
            st.setInt(1, jobId);
            while (luid == null) {
                final ResultSet job = st.executeQuery();
                luid = job.next() ? job.getString(1) : null;
                assertTrue(System.nanoTime() < end, "the refresh did not start:\n" + s_backgrounder.log());
                Thread.sleep(500);
            }
        }
        assertTrue(s_grpc.cancelJob(CancelJobRequest.newBuilder().setJobId(luid).setUserId(9201).build()).getWillBeCancelled());
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement(
            "SELECT progress, notes FROM background_jobs WHERE id = ?")) {
            st.setInt(1, jobId);
            while (true) {
                final ResultSet job = st.executeQuery();
                assertTrue(job.next());
                if (job.getInt(1) == 100) {
                    assertTrue(job.getString(2).startsWith("Job cancelled by user with site user id:9201"), job.getString(2));
                    break;
                }
                assertTrue(System.nanoTime() < end, "the cancel was not recorded:\n" + s_backgrounder.log());
                Thread.sleep(500);
            }
        }
        final String mail = MAILS.poll(1, TimeUnit.MINUTES);
        assertTrue(mail != null && mail.startsWith("bgowner@localhost\n") && mail.contains("From: backgrounder@localhost"),
            mail + s_backgrounder.log());
        while (true) {
            try {
                s_backgrounder.get("/health_check");
            } catch (IOException ended) {
                break;
            }
            assertTrue(System.nanoTime() < end, "the backgrounder did not end:\n" + s_backgrounder.log());
            Thread.sleep(1000);
        }
        // the job stays cancelled (2) while its process ends
        s_backgrounder.close();
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement("SELECT finish_code, notes FROM background_jobs WHERE id = ?")) {
            st.setInt(1, jobId);
            final ResultSet job = st.executeQuery();
            assertTrue(job.next());
            assertEquals(2, job.getInt(1), job.getString(2));
        }
    }

    /**
     * After the cancel ended the backgrounder: started again with saas.bridge.enabled and the bridge's clients on
     * loopback, the extract refreshes via bridge of a data source (site 9298), each task on a due schedule, end at the
     * remote query service's stand-in: no bridge agent of the site is connected to it.
     */
    @Test
    @Order(Integer.MAX_VALUE - 1)
    void runsTheExtractRefreshesViaBridgeToTheRemoteQueryService() throws Exception {
        final com.sun.net.httpserver.HttpServer rqs = remotequery.RemoteQueryServer.start(0, "remotequery", "remotequery-on-loopback");
        final String url = "http://127.0.0.1:" + rqs.getAddress().getPort() + "/";
        final Map<String, String> settings = new java.util.HashMap<>(Map.of("saas.bridge.enabled", "true", "remoteQueryService.url", url + "rqs",
            "datasourceRefreshProperties.url", url + "drps", "remoteAgentService.url", url + "ras",
            "backgrounder.remoteExtractRefresh.max_jitter_before_running_job_in_millis", "0"));
        for (String client : new String[] {"remoteQueryService", "datasourceRefreshProperties", "remoteAgentService"}) {
            settings.putAll(Map.of(client + ".maxConnections", "4", client + ".timeout_ms", "10000"));
        }
        final int after = writeSiteAndDueTasks(9298);
        try (Connection db = repository(); Statement st = db.createStatement()) {
            st.execute("INSERT INTO datasources (id, name, repository_url, site_id, owner_id, project_id, connectable, is_hierarchical, luid, created_at,"
                + " updated_at, db_class, data_engine_extracts, refreshable_extracts, incrementable_extracts, lock_version) VALUES (9298, 'Bridged',"
                + " 'Bridged', 9298, 9298, 9298, true, false, gen_random_uuid(), now(), now(), 'postgres', true, true, true, 0)");
            st.execute("INSERT INTO tasks (id, created_at, updated_at, active, priority, type, schedule_id, site_id, obj_id, obj_type, luid,"
                + " consecutive_failure_count, state) VALUES (nextval('tasks_id_seq'), now(), now(), true, 50, 'RefreshExtractViaBridgeTask', 9298, 9298,"
                + " 9298, 'Datasource', gen_random_uuid(), 0, 0), (nextval('tasks_id_seq'), now(), now(), true, 50, 'IncrementExtractViaBridgeTask', 9298,"
                + " 9298, 9298, 'Datasource', gen_random_uuid(), 0, 0)");
        }
        try {
            s_backgrounder = TomcatWebApp.start("backgrounder", settings, Map.of(), Duration.ofMinutes(5));
            dueSchedule(9298);
            for (String jobType : new String[] {":refresh_extracts_via_bridge", ":increment_extracts_via_bridge"}) {
                final String job = finishedJob(jobType, after, 9298);
                assertTrue(job.startsWith("1 ") && job.contains("RemoteQueryServiceException") && job.contains("errorCode=330201"), job);
            }
        } finally {
            rqs.stop(0);
            deleteSite(9298, "DELETE FROM background_jobs WHERE site_id = 9298", "DELETE FROM datasources WHERE id = 9298");
        }
    }

    /**
     * Last: the content synchronization, in a backgrounder of its own (features.DeployCRASS and SyncCRASS, which need
     * MetricsProxy, would change the other tests' indexing), its task on a due schedule of a site (9299) with a workbook
     * and its view, against the content exploration service's stand-in on loopback (with the settings' request secret).
     * The stand-in holds a replica of a workbook that is gone: it is deleted; the site's project, workbook and view, of
     * which it holds none, are indexed and their sync tokens written.
     */
    @Test
    @Order(Integer.MAX_VALUE)
    void synchronizesTheContentExplorationServicesReplicasWithTheRepository() throws Exception {
        final int port = TomcatWebApp.freePort();
        contentexploration.ContentExplorationService.main(new String[] {Integer.toString(port), "15432", "bgit-secret"});
        final String before = row("SELECT coalesce(string_agg(content_type || ':' || id, ','), '') FROM content_sync_token");
        final int after = writeSiteAndDueTasks(9299, "ContentSynchronizationTask");
        try (Connection db = repository(); Statement st = db.createStatement()) {
            st.execute("INSERT INTO workbooks (id, created_at, updated_at, first_published_at, last_published_at, name, repository_url, site_id, project_id,"
                + " luid, state, revision, content_version, data_engine_extracts, display_tabs, default_view_index, extract_creation_pending,"
                + " extract_encryption_state, incrementable_extracts, is_private, lock_version, published_all_sheets, refreshable_extracts, show_toolbar,"
                + " size, view_count, is_deleted, owner_id, modified_by_user_id) VALUES (9299, now(), now(), now(), now(), 'Synced', 'Synced', 9299, 9299,"
                + " gen_random_uuid(), 'active', '1.0', 1, false, true, 0, 0, 0, false, false, 0, true, false, true, 0, 1, false, 9299, 9299)");
            st.execute("INSERT INTO views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name, repository_url, revision, sheet_id,"
                + " sheettype, site_id, state, title, workbook_id, owner_id) VALUES (9299, now(), now(), now(), 0, false, gen_random_uuid(), 'Overview',"
                + " 'Synced/sheets/Overview', '1.0', 'Overview', 'worksheet', 9299, 'active', 'Overview', 9299, 9299)");
        }
        final String site = row("SELECT luid FROM sites WHERE id = 9299");
        final String service = "http://127.0.0.1:" + port + "/content-exploration/";
        final HttpClient http = HttpClient.newHttpClient();
        assertEquals(200, http.send(HttpRequest.newBuilder(URI.create(service + "contents/batch")).header("X-Request-Secret", "bgit-secret")
            .POST(HttpRequest.BodyPublishers.ofString("[{\"fields\":{\"type\":\"workbook\",\"id\":92990,\"siteLuid\":\"" + site
                + "\",\"syncToken\":\"1\"}}]")).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        try {
            s_backgrounder.close();
            s_backgrounder = TomcatWebApp.start("backgrounder", Map.of("features.DeployCRASS", "true", "features.SyncCRASS", "true",
                "features.MetricsProxy", "true", "contentexploration.endpoint.port", Integer.toString(port), "grpc.request.secret", "bgit-secret"),
                Map.of(), Duration.ofMinutes(5));
            dueSchedule(9299);
            final String job = finishedJob(":content_synchronization", after);
            assertTrue(job.startsWith("0 "), job);
            assertEquals("project,view,workbook", row("SELECT string_agg(content_type, ',' ORDER BY content_type) FROM content_sync_token WHERE site_id = 9299"));
            final String replicas = http.send(HttpRequest.newBuilder(URI.create(service + "replicas/workbook?limit=10&site=" + site))
                .header("X-Request-Secret", "bgit-secret").build(), HttpResponse.BodyHandlers.ofString()).body();
            assertTrue(replicas.startsWith("{\"items\":[{\"syncId\":9299,\"syncToken\":\""
                + row("SELECT sync_token FROM content_sync_token WHERE site_id = 9299 AND content_type = 'workbook'") + "\"") && !replicas.contains("92990"), replicas);
        } finally {
            try (Connection db = repository(); PreparedStatement st = db.prepareStatement(
                "DELETE FROM content_sync_token WHERE NOT content_type || ':' || id = ANY (string_to_array(?, ','))")) {
                st.setString(1, before);
                st.execute();
            }
            deleteSite(9299, "DELETE FROM background_jobs WHERE id > " + after, "DELETE FROM views WHERE id = 9299", "DELETE FROM workbooks WHERE id = 9299");
        }
    }

    /** Queues the refresh task's job through the gRPC service and returns its id. */
    private static int queueRefresh() throws Exception {
        assertTrue(s_grpc.queueJobForTask(QueueJobForTaskRequest.newBuilder().setTaskId(s_refreshTaskLuid).setSiteId(9201).build())
            .getJobQueued());
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement(
            "SELECT max(id) FROM background_jobs WHERE site_id = 9201 AND job_type = ? AND progress < 100")) {
            st.setString(1, ":refresh_extracts\n");
            final ResultSet job = st.executeQuery();
            assertTrue(job.next() && job.getInt(1) > 0, "no refresh was queued:\n" + s_backgrounder.log());
            return job.getInt(1);
        }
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
                Thread.sleep(500);
            }
        }
    }

    private static Connection repository() throws Exception {
        return DriverManager.getConnection(REPOSITORY, "postgres", "");
    }

    /**
     * The viz and data engine's job families, on a site (9251) with a site administrator, a workbook pending extract
     * encryption with a view, a subscription to the view and a workbook enabled for materialized views: a subscription
     * task and a materialize views task queued through gRPC, the thumbnails upgrade and the extract encryption
     * maintenance on a due schedule (they queue a job per workbook). Each job waits for the data engine first and
     * ends as the runner ends it when the engine (its stand-in) does not answer.
     */
    @BeforeAll
    static void writeEngineJobRows() throws Exception {
        try (Connection db = repository(); Statement st = db.createStatement()) {
            for (String sql : new String[] {
                "CREATE TEMP TABLE engine_site AS SELECT * FROM sites WHERE url_namespace = ''",
                "UPDATE engine_site SET id = 9251, name = 'bgengine', url_namespace = 'bgengine', luid = gen_random_uuid()",
                "INSERT INTO sites SELECT * FROM engine_site",
                "INSERT INTO system_users (id, name, friendly_name, admin_level, state, domain_id, email) VALUES (9251, 'bgengine', 'Erin', 0,"
                    + " 'active', (SELECT min(id) FROM domains), 'erin@localhost')",
                "INSERT INTO users (id, system_user_id, site_id, site_role_id, luid, domain_id) VALUES (9251, 9251, 9251, 11, gen_random_uuid(),"
                    + " (SELECT min(id) FROM domains))",
                "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled, nested_projects_permissions_included,"
                    + " luid, name, lower_name, site_id, state, owner_id) VALUES (9251, now(), now(), false, false, false, gen_random_uuid(), 'bgengine',"
                    + " 'bgengine', 9251, 'active', 9251)",
                "INSERT INTO workbooks (id, created_at, updated_at, first_published_at, last_published_at, name, repository_url, site_id, project_id, luid,"
                    + " state, revision, content_version, data_engine_extracts, display_tabs, default_view_index, extract_creation_pending, extract_encryption_state,"
                    + " incrementable_extracts, is_private, lock_version, published_all_sheets, refreshable_extracts, show_toolbar, size, view_count, is_deleted, owner_id,"
                    + " modified_by_user_id) VALUES (9251, now(), now(), now(), now(), 'Superstore', 'Superstore', 9251, 9251, gen_random_uuid(), 'active',"
                    + " '1.0', 1, true, true, 0, 0, 2, false, false, 0, true, false, true, 0, 1, false, 9251, 9251)",
                "INSERT INTO views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name, repository_url, revision, sheet_id,"
                    + " sheettype, site_id, state, title, workbook_id, owner_id) VALUES (9251, now(), now(), now(), 0, false, gen_random_uuid(), 'Overview',"
                    + " 'Superstore/sheets/Overview', '1.0', 'Overview', 'worksheet', 9251, 'active', 'Overview', 9251, 9251)",
                "INSERT INTO materialized_views_object_status (id, change_timestamp, object_id, site_id, state) VALUES (9251, now(), 9251, 9251, 1)",
                "INSERT INTO schedules (id, created_at, updated_at, active, actionable, linked_task_enabled, day_of_month_mask, day_of_week_mask,"
                    + " end_at_minute, minute_interval, name, priority, run_next_at, schedule_type, scheduled_action, start_at_minute, lock_version, luid,"
                    + " defined_by, hidden) VALUES (9251, now(), now(), false, true, false, 0, 127, 0, 60, 'bgengine mail', 50,"
                    + " (now() AT TIME ZONE 'UTC') + interval '1 day', 0, 1, 0, 0, gen_random_uuid(), 0, false)",
                "INSERT INTO subscriptions (id, attach_image, attach_pdf, content_has_user_references, created_at, creator_id, luid,"
                    + " is_refresh_extract_triggered, site_id, subject, target_id, target_type, user_id, schedule_id) VALUES (9251, true, false, false,"
                    + " now(), 9251, gen_random_uuid(), false, 9251, 'Overview daily', 9251, 'View', 9251, 9251)",
                "INSERT INTO subscriptions_views (id, repository_url, site_id, subscription_id) VALUES (9251, 'Superstore/sheets/Overview', 9251, 9251)",
                "INSERT INTO schedules (id, created_at, updated_at, active, actionable, linked_task_enabled, day_of_month_mask, day_of_week_mask,"
                    + " end_at_minute, minute_interval, name, priority, run_next_at, schedule_type, scheduled_action, start_at_minute, lock_version, luid,"
                    + " defined_by, hidden) VALUES (9252, now(), now(), true, true, false, 0, 127, 0, 60, 'bgengine system', 50,"
                    + " (now() AT TIME ZONE 'UTC') - interval '1 minute', 0, 3, 0, 0, gen_random_uuid(), 0, false)"}) {
                st.execute(sql);
            }
        }
        // as the scheduling service creates them: a subscription's task has no object type, a materialize views task's is the workbook
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement("INSERT INTO tasks (id, created_at, updated_at, active, priority,"
            + " type, schedule_id, site_id, obj_id, obj_type, creator_id, luid, consecutive_failure_count, state) VALUES (?, now(), now(), true, 50, ?, ?,"
            + " ?, ?, ?, ?, ?, 0, 0)")) {
            final Object[][] tasks = {{9251, "SingleSubscriptionTask", 9251, 9251, 9251, null, 9251}, {9252, "MaterializeViewsTask", 9251, 9251, 9251, "Workbook", null},
                {9253, "EnqueueThumbnailsUpgradeTask", 9252, null, null, null, null}, {9254, "ExtractEncryptionMaintenanceTask", 9252, null, null, null, null}};
            for (Object[] task : tasks) {
                for (int i = 0; i < task.length; i++) {
                    st.setObject(i + 1, task[i]);
                }
                st.setObject(task.length + 1, UUID.randomUUID());
                st.execute();
            }
        }
    }

    @AfterAll
    static void deleteEngineJobRows() throws Exception {
        try (Connection db = repository(); Statement st = db.createStatement()) {
            for (String sql : new String[] {"delete from background_jobs where site_id = 9251", "delete from tasks where id between 9251 and 9254",
                "delete from subscriptions_views where id = 9251", "delete from subscriptions where id = 9251", "delete from schedules where id in (9251, 9252)",
                "delete from materialized_views_object_status where id = 9251", "delete from views where id = 9251", "delete from workbooks where id = 9251",
                "delete from projects where id = 9251", "delete from users where id = 9251", "delete from system_users where id = 9251",
                "delete from sites where id = 9251"}) {
                st.execute(sql);
            }
        }
    }

    @Test
    void queuesASubscriptionThroughGrpcThatEndsWhenTheDataEngineIsUnavailable() throws Exception {
        try (Connection db = repository(); ResultSet role = db.createStatement().executeQuery("SELECT site_role_id FROM users WHERE id = 9251")) {
            assertTrue(role.next() && role.getInt(1) == 11, "the recipient is no longer a site administrator");
        }
        assertTrue(s_grpc.queueJobForTask(QueueJobForTaskRequest.newBuilder().setTaskId(taskLuid(9251)).setSiteId(9251).build()).getJobQueued());
        assertEndsAtTheDataEngine(":send_single_subscription");
    }

    @Test
    void queuesMaterializeViewsThroughGrpcThatEndsWhenTheDataEngineIsUnavailable() throws Exception {
        assertTrue(s_grpc.queueJobForTask(QueueJobForTaskRequest.newBuilder().setTaskId(taskLuid(9252)).setSiteId(9251).build()).getJobQueued());
        assertEndsAtTheDataEngine(":materialize_views");
    }

    @Test
    void upgradesEachWorkbooksThumbnailsUpToTheDataEngine() throws Exception {
        // the engine site's workbook's job: another site's, queued at the same start, ends at its site once its test removed it
        final String job = finishedJob(":upgrade_thumbnails", 0, 9251);
        assertTrue(job.startsWith("1 ") && job.contains("DataengineUnavailableException"), job);
    }

    @Test
    void encryptsTheExtractsOfAWorkbookPendingEncryptionUpToTheDataEngine() throws Exception {
        assertEndsAtTheDataEngine(":encrypt_extracts");
    }

    private static String taskLuid(int taskId) throws Exception {
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement("SELECT luid FROM tasks WHERE id = ?")) {
            st.setInt(1, taskId);
            final ResultSet task = st.executeQuery();
            assertTrue(task.next());
            return task.getString(1);
        }
    }

    /**
     * Starts the data engine's stand-in (stubs/bin/engine) on the data engine's port and waits until it listens; first the
     * engine site's jobs queued at the start end, as their test asserts, without it.
     */
    private static Process startDataEngine() throws Exception {
        finishedJob(":upgrade_thumbnails", 0, 9251);
        finishedJob(":encrypt_extracts", 0, 9251);
        final Path config = Files.createTempFile("hyper", ".yml");
        Files.writeString(config, "port: " + s_dataEnginePort + "\n");
        final Process engine = new ProcessBuilder("sh", "stubs/bin/engine", "--config", config.toString())
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; ; i++) {
            try (java.net.Socket socket = new java.net.Socket(InetAddress.getLoopbackAddress(), s_dataEnginePort)) {
                return engine;
            } catch (IOException e) {
                if (i == 100) {
                    engine.destroy();
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Waits for the job to finish and checks it ended in error as the data engine did not answer. */
    private static void assertEndsAtTheDataEngine(String jobType) throws Exception {
        final String job = finishedJob(jobType);
        assertTrue(job.startsWith("1 ") && job.contains("DataengineUnavailableException"), job);
    }

    /**
     * The cleanups and reapers of the repository, each a task on a due schedule of its own (9261): an expired OAuth
     * authorization code is reaped and a live one kept; the others finish with their notes.
     */
    @BeforeAll
    static void writeCleanupRows() throws Exception {
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement("INSERT INTO schedules (id, created_at, updated_at, active, actionable,"
            + " linked_task_enabled, day_of_month_mask, day_of_week_mask, end_at_minute, minute_interval, name, priority, run_next_at, schedule_type,"
            + " scheduled_action, start_at_minute, lock_version, luid, defined_by, hidden) VALUES (?, now(), now(), true, true, false, 0, 127, 0, 60, ?, 50,"
            + " (now() AT TIME ZONE 'UTC') - interval '1 minute', 0, 3, 0, 0, gen_random_uuid(), 0, false)")) {
            st.setInt(1, 9261);
            st.setString(2, "bgcleanups");
            st.execute();
        }
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement("INSERT INTO tasks (id, created_at, updated_at, active, priority, type,"
            + " schedule_id, args, luid, consecutive_failure_count, state) VALUES (?, now(), now(), true, 50, ?, 9261, ?, gen_random_uuid(), 0, 0)")) {
            int id = 9261;
            for (String[] task : CLEANUPS) {
                st.setInt(1, id++);
                st.setString(2, task[0]);
                st.setString(3, task[2]);
                st.execute();
            }
        }
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement("INSERT INTO oauth_authorization_codes (id, uuid, expires_at)"
            + " VALUES (?, gen_random_uuid(), now() AT TIME ZONE 'UTC' + ? * interval '1 hour')")) {
            for (int[] code : new int[][] {{9261, -1}, {9262, 1}}) {
                st.setInt(1, code[0]);
                st.setInt(2, code[1]);
                st.execute();
            }
        }
    }

    /** Task type, job type and the task's arguments (YAML, as the task's args column holds them). */
    private static final String[][] CLEANUPS = {
        {"CleanupOAuthAuthorizationCodesTask", ":cleanup_o_auth_authorization_codes", null},
        {"AggregateAllUsageStatisticsTask", ":aggregate_all_usage_statistics", null},
        {"KillLongRunningActiveTransactionsTask", ":kill_long_running_active_transactions", "- workgroup\n"},
        {"BackgroundJobMonitoringTask", ":background_job_monitoring", "- Hourly\n"},
        {"BackgroundJobPromotionTask", ":background_job_promoter", null},
        {"CleanFlowRunsTask", ":clean_flow_runs", null},
        {"CleanSheetImageCacheTask", ":clean_sheet_image_cache", null},
        {"CleanupSharingDataForCollectionsTask", ":cleanup_sharing_data_for_collections", null},
        {"NamedSharingCustomizedViewsExpirationTask", ":named_sharing_customized_views_expiration", null},
        {"SosCleanupTempDirectoryTask", ":sos_cleanup_temp_directory", "- tmp\n"},
        {"CleanLinkedTaskJobsTask", ":clean_linked_tasks", null},
        {"ExtractConsistencyMonitoringTask", ":extract_consistency_monitoring", null}};

    @AfterAll
    static void deleteCleanupRows() throws Exception {
        try (Connection db = repository(); Statement st = db.createStatement()) {
            for (String sql : new String[] {"delete from tasks where schedule_id = 9261", "delete from schedules where id = 9261",
                "delete from oauth_authorization_codes where id in (9261, 9262)"}) {
                st.execute(sql);
            }
        }
    }

    @Test
    void runsTheRepositoryCleanupsAndReapsAnExpiredAuthorizationCode() throws Exception {
        final StringBuilder failed = new StringBuilder();
        final long end = System.nanoTime() + Duration.ofMinutes(4).toNanos();
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement("SELECT j.progress, j.finish_code, j.notes FROM background_jobs j"
            + " JOIN tasks t ON t.type = ? WHERE j.job_type = ? AND t.schedule_id = 9261 AND j.created_at >= t.created_at ORDER BY j.id DESC")) {
            for (String[] task : CLEANUPS) {
                st.setString(1, task[0]);
                st.setString(2, task[1] + "\n");
                while (true) {
                    final ResultSet job = st.executeQuery();
                    if (job.next() && job.getInt(1) == 100) {
                        if (job.getInt(2) != 0) {
                            failed.append(task[1]).append(": ").append(job.getString(3)).append('\n');
                        }
                        break;
                    }
                    if (System.nanoTime() > end) {
                        failed.append(task[1]).append(" did not finish\n");
                        break;
                    }
                    Thread.sleep(500);
                }
            }
        }
        assertEquals("", failed.toString(), s_backgrounder.log());
        try (Connection db = repository(); ResultSet codes = db.createStatement().executeQuery(
            "SELECT string_agg(id::text, ',') FROM oauth_authorization_codes WHERE id IN (9261, 9262)")) {
            assertTrue(codes.next());
            assertEquals("9262", codes.getString(1));
        }
    }

    /**
     * The versions family: a site (9271) with version history and a limit of 2, a workbook with four versions written as
     * publishing leaves them, a DeleteVersionsOverLimit task of the site on a due schedule, and the orphaned versions'
     * cleanup schedule (by its name) with its task, which the first job runs; the cleanup then ends at the file store.
     */
    @Test
    void deletesTheVersionsOverTheSitesLimitAndRunsTheOrphanedVersionsCleanup() throws Exception {
        // a site's lowered version limit elsewhere (another test class, same repository) queues a job of the same type
        final int after = Integer.parseInt(row("SELECT coalesce(max(id), 0) FROM background_jobs"));
        try (Connection db = repository(); Statement st = db.createStatement()) {
            for (String sql : new String[] {
                "CREATE TEMP TABLE versions_site AS SELECT * FROM sites WHERE url_namespace = ''",
                "UPDATE versions_site SET id = 9271, name = 'bgversions', url_namespace = 'bgversions', luid = gen_random_uuid()",
                "INSERT INTO sites SELECT * FROM versions_site",
                "INSERT INTO system_users (id, name, friendly_name, admin_level, state, domain_id) VALUES (9271, 'bgversions', 'Vera', 0, 'active',"
                    + " (SELECT min(id) FROM domains))",
                "INSERT INTO users (id, system_user_id, site_id, site_role_id, luid, domain_id) VALUES (9271, 9271, 9271, 11, gen_random_uuid(),"
                    + " (SELECT min(id) FROM domains))",
                "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled, nested_projects_permissions_included,"
                    + " luid, name, lower_name, site_id, state, owner_id) VALUES (9271, now(), now(), false, false, false, gen_random_uuid(), 'bgversions',"
                    + " 'bgversions', 9271, 'active', 9271)",
                "INSERT INTO workbooks (id, created_at, updated_at, first_published_at, last_published_at, name, repository_url, site_id, project_id, luid,"
                    + " state, revision, content_version, data_engine_extracts, display_tabs, default_view_index, extract_creation_pending, extract_encryption_state,"
                    + " incrementable_extracts, is_private, lock_version, published_all_sheets, refreshable_extracts, show_toolbar, size, view_count, is_deleted, owner_id,"
                    + " modified_by_user_id) VALUES (9271, now(), now(), now(), now(), 'Budget', 'Budget', 9271, 9271, gen_random_uuid(), 'active',"
                    + " '1.4', 4, false, true, 0, 0, 0, false, false, 0, true, false, true, 0, 1, false, 9271, 9271)"}) {
                st.execute(sql);
            }
        }
        try (Connection db = repository()) {
            try (PreparedStatement st = db.prepareStatement("UPDATE sites SET version_history_enabled = ?, content_version_limit = ? WHERE id = ?")) {
                st.setBoolean(1, true);
                st.setInt(2, 2);
                st.setInt(3, 9271);
                st.execute();
            }
            try (PreparedStatement st = db.prepareStatement("INSERT INTO workbook_versions (id, content_key, published_at, publisher_id,"
                + " is_revision_file_reduced, site_id, size, sos_type, version_number, workbook_id) VALUES (?, ?, now(), ?, false, ?, 1024, ?, ?, ?)")) {
                for (int version = 1; version <= 4; version++) {
                    st.setInt(1, 9270 + version);
                    st.setString(2, UUID.randomUUID().toString());
                    st.setInt(3, 9271);
                    st.setInt(4, 9271);
                    st.setString(5, "workbook");
                    st.setInt(6, version);
                    st.setInt(7, 9271);
                    st.execute();
                }
            }
            try (PreparedStatement st = db.prepareStatement("INSERT INTO schedules (id, created_at, updated_at, active, actionable, linked_task_enabled,"
                + " day_of_month_mask, day_of_week_mask, end_at_minute, minute_interval, name, priority, run_next_at, schedule_type, scheduled_action,"
                + " start_at_minute, lock_version, luid, defined_by, hidden) VALUES (?, now(), now(), ?, true, false, 0, 127, 0, 60, ?, 50,"
                + " (now() AT TIME ZONE 'UTC') + ? * interval '1 minute', 0, 3, 0, 0, gen_random_uuid(), 0, false)")) {
                final Object[][] schedules = {{9271, true, "bgversions", -1}, {9272, false, "Cleanup Orphaned Content Versions Schedule", 1440}};
                for (Object[] schedule : schedules) {
                    for (int i = 0; i < schedule.length; i++) {
                        st.setObject(i + 1, schedule[i]);
                    }
                    st.execute();
                }
            }
            try (PreparedStatement st = db.prepareStatement("INSERT INTO tasks (id, created_at, updated_at, active, priority, type, schedule_id, site_id,"
                + " luid, consecutive_failure_count, state) VALUES (?, now(), now(), true, 50, ?, ?, ?, gen_random_uuid(), 0, 0)")) {
                final Object[][] tasks = {{9291, "DeleteVersionsOverLimit", 9271, 9271}, {9292, "CleanupOrphanedContentVersionsTask", 9272, null}};
                for (Object[] task : tasks) {
                    for (int i = 0; i < task.length; i++) {
                        st.setObject(i + 1, task[i]);
                    }
                    st.execute();
                }
            }
        }
        try {
            final String deleted = finishedJob(":delete_versions_over_limit", after);
            assertTrue(deleted.startsWith("0 "), deleted + "\n" + s_backgrounder.log());
            try (Connection db = repository(); PreparedStatement st = db.prepareStatement(
                "SELECT string_agg(version_number::text, ',') FROM workbook_versions WHERE workbook_id = ?")) {
                st.setInt(1, 9271);
                final ResultSet left = st.executeQuery();
                assertTrue(left.next());
                assertEquals("4", left.getString(1)); // the limit counts the head revision: one version besides it stays
            }
            final String cleaned = finishedJob(":cleanup_orphaned_content_versions", after);
            // it asks the file store for its clock first: none runs on the settings' filestore.port here
            assertTrue(cleaned.startsWith("1 ") && cleaned.contains("TTransportException"), cleaned);
        } finally {
            try (Connection db = repository(); Statement st = db.createStatement()) {
                for (String sql : new String[] {"delete from background_jobs where job_type in (':delete_versions_over_limit\n',"
                    + " ':cleanup_orphaned_content_versions\n')", "delete from tasks where id in (9291, 9292)", "delete from schedules where id in (9271, 9272)",
                    "delete from workbook_versions where workbook_id = 9271", "delete from workbooks where id = 9271", "delete from projects where id = 9271",
                    "delete from users where id = 9271", "delete from system_users where id = 9271", "delete from sites where id = 9271"}) {
                    st.execute(sql);
                }
            }
        }
    }

    /** The next test's rows, written before the start: its schedule is due at the schedule runner's first pass, with the others. */
    @BeforeAll
    static void writeFlowRunAndLinkedTaskRows() throws Exception {
        AFTER.put(9281, writeSiteAndDueTasks(9281, "CleanFlowRunsTask", "CleanLinkedTaskJobsTask"));
        try (Connection db = repository(); Statement st = db.createStatement()) {
            for (String sql : new String[] {
                "INSERT INTO flows (id, created_at, updated_at, name, site_id, project_id, owner_id, luid, is_deleted, hidden, content_version,"
                    + " data_engine_extracts, extract_encryption_state, size) VALUES (9281, now(), now(), 'Prep', 9281, 9281, 9281, gen_random_uuid(),"
                    + " false, false, 1, false, 0, 0)",
                "INSERT INTO flow_run_specs (id, is_incremental, luid, run_all_outputs, site_id, trigger_type, flow_id) VALUES (9281, false,"
                    + " gen_random_uuid(), true, 9281, 'AdHoc', 9281)",
                "INSERT INTO flow_runs (id, flow_id, flow_run_spec_id, luid, progress, site_id, started_at, user_id) VALUES (9281, 9281, 9281,"
                    + " gen_random_uuid(), 50, 9281, now() - interval '1 hour', 9281)",
                "INSERT INTO background_jobs (id, created_at, updated_at, completed_at, job_type, args, progress, finish_code, site_id, luid,"
                    + " title, overflow) VALUES (nextval('background_jobs_id_seq'), now(), now(), now(), E':refresh_extracts\\n', E'null\\n', 100, 0, 9281,"
                    + " gen_random_uuid(), 'child', false)",
                "INSERT INTO linked_tasks (id, created_at, updated_at, creator_id, luid, site_id) VALUES (9281, now(), now(), 9281, gen_random_uuid(), 9281)",
                "INSERT INTO linked_task_steps (id, created_at, updated_at, content_id, content_type, luid, site_id, step_number,"
                    + " stop_downstream_on_failure, linked_task_id) VALUES (9281, now(), now(), 9281, 'Flow', gen_random_uuid(), 9281, 1, false, 9281)",
                "INSERT INTO linked_task_jobs (id, created_at, updated_at, current_step_id, linked_task_id, luid, site_id, user_id) VALUES (9281,"
                    + " now() - interval '1 hour', now() - interval '1 hour', 9281, 9281, gen_random_uuid(), 9281, 9281)",
                "INSERT INTO linked_task_child_jobs (id, created_at, updated_at, background_job_id, linked_task_id, linked_task_job_id,"
                    + " linked_task_step_id, luid, site_id) VALUES (9281, now(), now(), currval('background_jobs_id_seq'), 9281, 9281, 9281, gen_random_uuid(), 9281)",
                "UPDATE schedules SET run_next_at = (now() AT TIME ZONE 'UTC') - interval '1 minute' WHERE id = 9281"}) {
                st.execute(sql);
            }
        }
    }

    /**
     * Flows and linked tasks: on a site (9281), a flow run left in progress without its job, and a linked task job not
     * updated for an hour whose one child's job has finished; each cleanup's task on a due schedule of its own closes
     * them: the run as a failure, the linked task job as its child ended.
     */
    @Test
    void closesAFlowRunLeftWithoutItsJobAndALinkedTaskJobWhoseChildEnded() throws Exception {
        final int after = AFTER.get(9281);
        try {
            for (String jobType : new String[] {":clean_flow_runs", ":clean_linked_tasks"}) {
                final String job = finishedJob(jobType, after);
                assertTrue(job.startsWith("0 "), jobType + ": " + job + "\n" + s_backgrounder.log());
            }
            assertEquals("100 1 Run failed due to a system error.", row("SELECT progress || ' ' || finish_code || ' ' || notes FROM flow_runs WHERE id = 9281"));
            assertEquals("0 true", row("SELECT j.finish_code || ' ' || (j.completed_at IS NOT NULL AND c.finish_code = 0) FROM linked_task_jobs j"
                + " JOIN linked_task_child_jobs c ON c.linked_task_job_id = j.id WHERE j.id = 9281"));
        } finally {
            deleteSite(9281, "delete from linked_task_child_jobs where id = 9281", "delete from linked_task_jobs where id = 9281",
                "delete from linked_task_steps where id = 9281", "delete from linked_tasks where id = 9281", "delete from background_jobs where site_id = 9281",
                "delete from flow_runs where id = 9281", "delete from flow_run_specs where id = 9281", "delete from flows where id = 9281");
        }
    }

    /** The next test's rows, written before the start: its schedule is due at the schedule runner's first pass, with the others. */
    @BeforeAll
    static void writeSharingRows() throws Exception {
        AFTER.put(9282, writeSiteAndDueTasks(9282, "NamedSharingCustomizedViewsExpirationTask", "CleanupSharingDataForCollectionsTask"));
        try (Connection db = repository(); Statement st = db.createStatement()) {
            for (String sql : new String[] {
                "INSERT INTO workbooks (id, created_at, updated_at, first_published_at, last_published_at, name, repository_url, site_id, project_id,"
                    + " luid, state, revision, content_version, data_engine_extracts, display_tabs, default_view_index, extract_creation_pending,"
                    + " extract_encryption_state, incrementable_extracts, is_private, lock_version, published_all_sheets, refreshable_extracts,"
                    + " show_toolbar, size, view_count, is_deleted, owner_id, modified_by_user_id) VALUES (9282, now(), now(), now(), now(), 'Shared',"
                    + " 'Shared', 9282, 9282, gen_random_uuid(), 'active', '1.0', 1, false, true, 0, 0, 0, false, false, 0, true, false, true, 0, 1,"
                    + " false, 9282, 9282)",
                "INSERT INTO views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name, repository_url, revision, sheet_id,"
                    + " sheettype, site_id, state, title, workbook_id, owner_id) VALUES (9282, now(), now(), now(), 0, false, gen_random_uuid(),"
                    + " 'Overview', 'Shared/sheets/Overview', '1.0', 'Overview', 'worksheet', 9282, 'active', 'Overview', 9282, 9282)",
                "INSERT INTO customized_views (id, created_at, updated_at, accessed_at, modified_at, created_by_feature, creator_id, name, site_id,"
                    + " view_id, start_view_id, luid, hidden, public, url_id) SELECT 9280 + n, t, t, t, t, f, 9282, 'cv' || n, 9282, 9282, 9282,"
                    + " gen_random_uuid(), false, false, 'cv' || n FROM (VALUES (1, now() - interval '400 days', 1), (2, now(), 1),"
                    + " (3, now() - interval '400 days', 0)) v(n, t, f)",
                "INSERT INTO share_actions (id, created_at, message, sharer_id, site_id, was_sharer_deleted) SELECT 9280 + n, now(), 'see', 9282, 9282,"
                    + " false FROM generate_series(1, 4) n",
                "INSERT INTO share_contents (id, content_id, content_type, share_action_id, site_id) VALUES (9281, 9281, 'customizedview', 9281, 9282),"
                    + " (9282, 9282, 'customizedview', 9282, 9282), (9283, 9283, 'customizedview', 9283, 9282), (9284, 929999, 'collection', 9284, 9282)",
                "UPDATE schedules SET run_next_at = (now() AT TIME ZONE 'UTC') - interval '1 minute' WHERE id = 9282"}) {
                st.execute(sql);
            }
        }
    }

    /**
     * Sharing: on a site (9282) with a view, customized views that named sharing made (one not opened for longer than the
     * retention, one opened now) and one saved by hand, each shared, and a share of a collection that no longer exists.
     * The named sharing expiration deletes the old shared customized view and its share; the collections' cleanup
     * deletes the share of the missing collection.
     */
    @Test
    void expiresOldNamedSharingViewsAndDropsTheSharesOfDeletedCollections() throws Exception {
        final int after = AFTER.get(9282);
        try {
            for (String jobType : new String[] {":named_sharing_customized_views_expiration", ":cleanup_sharing_data_for_collections"}) {
                final String job = finishedJob(jobType, after);
                assertTrue(job.startsWith("0 "), jobType + ": " + job + "\n" + s_backgrounder.log());
            }
            assertEquals("9282,9283", row("SELECT string_agg(id::text, ',' ORDER BY id) FROM customized_views WHERE site_id = 9282"));
            assertEquals("9282,9283", row("SELECT string_agg(id::text, ',' ORDER BY id) FROM share_actions WHERE site_id = 9282"));
        } finally {
            deleteSite(9282, "delete from share_contents where site_id = 9282", "delete from share_actions where site_id = 9282",
                "delete from customized_views where site_id = 9282", "delete from views where id = 9282", "delete from workbooks where id = 9282");
        }
    }

    /** The next test's rows, written before the start: its schedule is due at the schedule runner's first pass, with the others. */
    @BeforeAll
    static void writeOrphanedExtractRows() throws Exception {
        AFTER.put(9283, writeSiteAndDueTasks(9283, "SosSchedulerTask"));
        try (Connection db = repository(); Statement st = db.createStatement()) {
            st.execute("INSERT INTO extracts (id, created_at, updated_at, descriptor, site_id, size) VALUES (9283, now() - interval '2 hours',"
                + " now() - interval '2 hours', 'bg9283-orphan', 9283, 5), (9284, now(), now(), 'bg9283-recent', 9283, 5)");
            st.execute("UPDATE schedules SET run_next_at = (now() AT TIME ZONE 'UTC') - interval '1 minute' WHERE id = 9283");
        }
    }

    /**
     * Storage: on a site (9283), an extract that no workbook or data source holds, last updated two hours ago, and one
     * updated now; the storage scheduler's task on a due schedule queues the extracts' reap (its trigger in the
     * settings), which deletes the old orphan and keeps the recent one.
     */
    @Test
    void schedulesTheExtractsReapWhichDeletesAnOldOrphanedExtract() throws Exception {
        final int after = AFTER.get(9283);
        try {
            final String job = finishedJob(":sos_reap", after);
            assertTrue(job.startsWith("0 reap completed for extract"), job + "\n" + s_backgrounder.log());
            assertEquals("9284", row("SELECT string_agg(id::text, ',') FROM extracts WHERE site_id = 9283"));
        } finally {
            deleteSite(9283, "delete from extracts where site_id = 9283");
        }
    }

    /**
     * Data alerts: on a site (9285) with data alerts on, an alert on a view never checked, with its administrator (with
     * an email) as recipient; the alerts' enqueue task on a due schedule queues its check, which evaluates it for each
     * recipient in a viz engine session: the session loads the workbook's stored file and ends at the viz engine's
     * stand-in, which has no configure-for-view; the alert's failure is counted and its owner mailed.
     */
    @Test
    void queuesTheCheckOfANewDataAlertWhichEndsAtTheVizEngine() throws Exception {
        final int after = writeSiteAndDueTasks(9285, "EnqueueDataAlertsTask");
        try {
            storeWorkbookFile("bg9285-alerts");
            try (Connection db = repository(); Statement st = db.createStatement()) {
                for (String sql : new String[] {
                    "UPDATE sites SET data_alerts_enabled = true WHERE id = 9285",
                    "UPDATE system_users SET email = 'sam@localhost' WHERE id = 9285", // a recipient without an email is passed over
                    "INSERT INTO workbooks (id, created_at, updated_at, first_published_at, last_published_at, name, repository_url, site_id, project_id,"
                        + " luid, state, revision, content_version, data_engine_extracts, display_tabs, default_view_index, extract_creation_pending,"
                        + " extract_encryption_state, incrementable_extracts, is_private, lock_version, published_all_sheets, refreshable_extracts,"
                        + " show_toolbar, size, view_count, is_deleted, owner_id, modified_by_user_id, data_id) VALUES (9285, now(), now(), now(), now(), 'Alerts',"
                        + " 'Alerts', 9285, 9285, gen_random_uuid(), 'active', '1.0', 1, false, true, 0, 0, 0, false, false, 0, true, false, true, 0, 1,"
                        + " false, 9285, 9285, 'bg9285-alerts')",
                    "INSERT INTO views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name, repository_url, revision, sheet_id,"
                        + " sheettype, site_id, state, title, workbook_id, owner_id) VALUES (9285, now(), now(), now(), 0, false, gen_random_uuid(),"
                        + " 'Overview', 'Alerts/sheets/Overview', '1.0', 'Overview', 'worksheet', 9285, 'active', 'Overview', 9285, 9285)",
                    "INSERT INTO data_alerts (id, created_at, updated_at, creator_id, data_specification, device_type, failure_count, last_edited, luid,"
                        + " public, site_id, suspend_state, title, view_id, workbook_id, notification_interval_in_minutes) VALUES (9285, now(), now(), 9285,"
                        + " '<alert/>', 0, 0, now(), gen_random_uuid(), false, 9285, 0, 'Sales above 100', 9285, 9285, 60)",
                    "INSERT INTO data_alerts_recipients (id, created_at, updated_at, data_alert_id, recipient_id, recipient_type, site_id) VALUES (9285,"
                        + " now(), now(), 9285, 9285, 'USER', 9285)",
                    "UPDATE schedules SET run_next_at = (now() AT TIME ZONE 'UTC') - interval '1 minute' WHERE id = 9285"}) {
                    st.execute(sql);
                }
            }
            final String job = finishedJob(":check_data_alert", after);
            assertTrue(job.startsWith("1 Data Alert Id: 9285 for all users - Sales above 100") && job.contains("new_ConfigureForViewParams"),
                job + "\n" + s_backgrounder.log());
            final String mail = MAILS.poll(1, TimeUnit.MINUTES);
            assertTrue(mail != null && mail.startsWith("sam@localhost\n") && mail.contains("Sales above 100"), mail + s_backgrounder.log());
            // the failure is counted after the job's end is recorded: the alert is checked again at the next enqueue
            final String failures = "SELECT failure_count FROM data_alerts WHERE id = 9285";
            for (int i = 0; i < 30 && !"1".equals(row(failures)); i++) {
                Thread.sleep(1000);
            }
            assertEquals("1", row(failures), s_backgrounder.log());
        } finally {
            deleteSite(9285, "delete from background_jobs where site_id = 9285", "delete from data_alerts_recipients where id = 9285",
                "delete from data_alerts where id = 9285", "delete from views where id = 9285", "delete from workbooks where id = 9285");
        }
    }

    /**
     * Extract encryption: on a site (9286), a workbook pending decryption and one pending a new key; the encryption
     * maintenance on a due schedule queues a decryption and a rekey job, each of which ends at the data engine's stand-in.
     */
    @Test
    void decryptsAndRekeysTheExtractsOfWorkbooksPendingEitherUpToTheDataEngine() throws Exception {
        final int after = writeSiteAndDueTasks(9286, "ExtractEncryptionMaintenanceTask");
        try {
            try (Connection db = repository(); Statement st = db.createStatement()) {
                st.execute("INSERT INTO workbooks (id, created_at, updated_at, first_published_at, last_published_at, name, repository_url, site_id,"
                    + " project_id, luid, state, revision, content_version, data_engine_extracts, display_tabs, default_view_index, extract_creation_pending,"
                    + " extract_encryption_state, incrementable_extracts, is_private, lock_version, published_all_sheets, refreshable_extracts, show_toolbar,"
                    + " size, view_count, is_deleted, owner_id, modified_by_user_id) SELECT 9286 + n, now(), now(), now(), now(), 'Enc' || n, 'Enc' || n,"
                    + " 9286, 9286, gen_random_uuid(), 'active', '1.0', 1, true, true, 0, 0, state, false, false, 0, true, false, true, 0, 1, false, 9286,"
                    + " 9286 FROM (VALUES (0, 3), (1, 5)) v(n, state)"); // pending decryption, pending rekey
                st.execute("UPDATE schedules SET run_next_at = (now() AT TIME ZONE 'UTC') - interval '1 minute' WHERE id = 9286");
            }
            for (String jobType : new String[] {":decrypt_extracts", ":rekey_extracts"}) {
                final String job = finishedJob(jobType, after);
                assertTrue(job.startsWith("1 ") && job.contains("DataengineUnavailableException"), jobType + ": " + job);
            }
        } finally {
            deleteSite(9286, "delete from background_jobs where site_id = 9286", "delete from workbooks where site_id = 9286");
        }
    }

    /** The day of the view counts written as today's. */
    private static LocalDate s_viewCountsDay;

    /** The next test's rows, written before the start: its schedule is due at the schedule runner's first pass, with the others. */
    @BeforeAll
    static void writeViewCountRows() throws Exception {
        AFTER.put(9287, writeSiteAndDueTasks(9287, "AggregateAnalyticsTask", "AggregateAnalyticsAllTask"));
        final LocalDate today = s_viewCountsDay = LocalDate.now();
        final LocalDate old = today.minusDays(200);
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement("INSERT INTO view_metrics_aggregations (id, day_index,"
            + " device_type, month_index, site_id, view_count, view_id, year_index) VALUES (nextval('view_metrics_aggregations_id_seq'), ?, 'desktop',"
            + " ?, 9287, ?, 9287, ?)")) {
            for (Object[] row : new Object[][] {{today, 2}, {today, 3}, {old, 4}}) {
                final LocalDate day = (LocalDate) row[0];
                st.setInt(1, day.getDayOfMonth());
                st.setInt(2, day.getMonthValue());
                st.setInt(3, (Integer) row[1]);
                st.setInt(4, day.getYear());
                st.execute();
            }
        }
        row("UPDATE schedules SET run_next_at = (now() AT TIME ZONE 'UTC') - interval '1 minute' WHERE id = 9287 RETURNING id");
    }

    /**
     * Usage aggregation: a view's two counts of today and one of 200 days ago (rows of a view id of its own, 9287); the
     * analytics aggregation on a due schedule merges today's two into one, the aggregation of all days moves the old
     * day into its month.
     */
    @Test
    void aggregatesTodaysViewCountsAndMovesOldDaysIntoTheirMonth() throws Exception {
        final int after = AFTER.get(9287);
        final String counts = "SELECT string_agg(day_index || ':' || view_count, ',' ORDER BY year_index, month_index, day_index)"
            + " FROM view_metrics_aggregations WHERE view_id = 9287";
        try {
            final LocalDate today = s_viewCountsDay;
            for (String jobType : new String[] {":aggregate_analytics", ":aggregate_analytics_all"}) {
                final String job = finishedJob(jobType, after);
                assertTrue(job.startsWith("0 "), jobType + ": " + job);
            }
            assertEquals("0:4," + today.getDayOfMonth() + ":5", row(counts), s_backgrounder.log());
        } finally {
            deleteSite(9287, "delete from view_metrics_aggregations where view_id = 9287");
        }
    }

    /** The next test's rows, written before the start: its schedule is due at the schedule runner's first pass, with the others. */
    @BeforeAll
    static void writeRecommendationsRows() throws Exception {
        AFTER.put(9291, writeSiteAndDueTasks(9291, "VizRecommendationsTrainerTask", "RecommendationsTrainerTask", "DataMonitoringReaperTask",
            "DataMonitoringUpdateMonitoredSheets"));
        try (Connection db = repository(); Statement st = db.createStatement()) {
            for (String sql : new String[] {
                "INSERT INTO system_users (id, name, friendly_name, admin_level, state, domain_id) SELECT 9291 + n, 'bg' || (9291 + n), 'Rec', 0,"
                    + " 'active', (SELECT min(id) FROM domains) FROM generate_series(1, 2) n",
                "INSERT INTO users (id, system_user_id, site_id, site_role_id, luid, domain_id) SELECT 9291 + n, 9291 + n, 9291, 8, gen_random_uuid(),"
                    + " (SELECT min(id) FROM domains) FROM generate_series(1, 2) n",
                "INSERT INTO workbooks (id, created_at, updated_at, first_published_at, last_published_at, name, repository_url, site_id, project_id, luid,"
                    + " state, revision, content_version, data_engine_extracts, display_tabs, default_view_index, extract_creation_pending,"
                    + " extract_encryption_state, incrementable_extracts, is_private, lock_version, published_all_sheets, refreshable_extracts, show_toolbar,"
                    + " size, view_count, is_deleted, owner_id, modified_by_user_id) VALUES (9291, now(), now(), now(), now(), 'Regions', 'Regions', 9291,"
                    + " 9291, gen_random_uuid(), 'active', '1.0', 1, false, true, 0, 0, 0, false, false, 0, true, false, true, 0, 1, false, 9291, 9291)",
                "INSERT INTO views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name, repository_url, revision, sheet_id,"
                    + " sheettype, site_id, state, title, workbook_id, owner_id) SELECT 9290 + n, now(), now(), now(), n, false, gen_random_uuid(),"
                    + " 'Sheet' || n, 'Regions/sheets/Sheet' || n, '1.0', 'Sheet' || n, 'worksheet', 9291, 'active', 'Sheet' || n, 9291, 9291"
                    + " FROM generate_series(1, 2) n",
                "INSERT INTO views_stats (id, nviews, device_type, site_id, time, user_id, view_id) VALUES (9291, 5, 'desktop', 9291, now(), 9291, 9291),"
                    + " (9292, 4, 'desktop', 9291, now(), 9291, 9292), (9293, 6, 'desktop', 9291, now(), 9292, 9291),"
                    + " (9294, 3, 'desktop', 9291, now(), 9292, 9292), (9295, 7, 'desktop', 9291, now(), 9293, 9291)",
                "UPDATE schedules SET run_next_at = (now() AT TIME ZONE 'UTC') - interval '1 minute' WHERE id = 9291"}) {
                st.execute(sql);
            }
        }
    }

    /**
     * The recommendations trainers and data monitoring's reaper, each a task on a due schedule (the settings turn
     * recommendations, viz recommendations and data monitoring on): three users of a site (9291) opened its views (their
     * views_stats rows); the viz recommendations trainer trains the site's model and persists it, the data sources'
     * trainer finishes; the reaper's first run makes data monitoring's schema, and its next run then
     * deletes the data monitoring rows of a view the site no longer has, keeping those of the view it has; the sheet selection's
     * update of the monitored sheets then finishes.
     */
    @Test
    void trainsTheSitesVizRecommendationsModelAndReapsTheMonitoringRowsOfADeletedView() throws Exception {
        final int after = AFTER.get(9291);
        try {
            for (String jobType : new String[] {":viz_recommendations_trainer", ":recommendations_trainer", ":data_monitoring_reaper"}) {
                final String job = finishedJob(jobType, after);
                assertTrue(job.startsWith("0 "), jobType + ": " + job);
            }
            assertTrue(Integer.parseInt(row("SELECT count(*) FROM recommendations.ml_viz_recommendations_models WHERE site_id = 9291")) > 0);
            try (Connection db = repository(); Statement st = db.createStatement()) {
                st.execute("INSERT INTO datamonitoring_data.active_sites (site_id) VALUES (9291)");
                st.execute("INSERT INTO datamonitoring_data.views (view_luid, view_id, site_luid, site_id, worksheet_id) SELECT v.luid, v.id, s.luid, 9291,"
                    + " gen_random_uuid() FROM views v JOIN sites s ON s.id = v.site_id WHERE v.id = 9291 UNION ALL SELECT gen_random_uuid(), 9299, luid, 9291,"
                    + " gen_random_uuid() FROM sites WHERE id = 9291");
            }
            final int reaped = Integer.parseInt(row("SELECT max(id) FROM background_jobs"));
            row("UPDATE schedules SET run_next_at = (now() AT TIME ZONE 'UTC') - interval '1 minute' WHERE id = 9291 RETURNING id");
            assertTrue(finishedJob(":data_monitoring_reaper", reaped).startsWith("0 "));
            assertTrue(finishedJob(":data_monitoring_update_monitored_sheets", reaped).startsWith("0 "));
            assertEquals("9291", row("SELECT string_agg(view_id::text, ',') FROM datamonitoring_data.views WHERE site_id = 9291"));
        } finally {
            deleteSite(9291, "DELETE FROM datamonitoring_data.views WHERE site_id = 9291", "DELETE FROM datamonitoring_data.active_sites WHERE site_id = 9291",
                "DELETE FROM recommendations.ml_viz_recommendations_models WHERE site_id = 9291", "DELETE FROM views_stats WHERE site_id = 9291",
                "DELETE FROM views WHERE site_id = 9291", "DELETE FROM workbooks WHERE id = 9291", "DELETE FROM users WHERE id IN (9292, 9293)",
                "DELETE FROM system_users WHERE id IN (9292, 9293)");
        }
    }

    /** The next test's rows, written before the start: its schedule is due at the schedule runner's first pass, with the others. */
    @BeforeAll
    static void writeMetricsRows() throws Exception {
        AFTER.put(9295, writeSiteAndDueTasks(9295, "EnqueueUpdateMetricsTask"));
        storeWorkbookFile("bg9295-sales");
        try (Connection db = repository(); Statement st = db.createStatement()) {
            for (String sql : new String[] {
                "INSERT INTO workbooks (id, created_at, updated_at, first_published_at, last_published_at, name, repository_url, site_id, project_id, luid,"
                    + " state, revision, content_version, data_engine_extracts, display_tabs, default_view_index, extract_creation_pending,"
                    + " extract_encryption_state, incrementable_extracts, is_private, lock_version, published_all_sheets, refreshable_extracts, show_toolbar,"
                    + " size, view_count, is_deleted, owner_id, modified_by_user_id, data_id) VALUES (9295, now(), now(), now(), now(), 'Sales', 'Sales', 9295,"
                    + " 9295, gen_random_uuid(), 'active', '1.0', 1, false, true, 0, 0, 0, false, false, 0, true, false, true, 0, 1, false, 9295, 9295,"
                    + " 'bg9295-sales')",
                "INSERT INTO views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name, repository_url, revision, sheet_id,"
                    + " sheettype, site_id, state, title, workbook_id, owner_id) VALUES (9295, now(), now(), now(), 0, false, gen_random_uuid(), 'Overview',"
                    + " 'Sales/sheets/Overview', '1.0', 'Overview', 'worksheet', 9295, 'active', 'Overview', 9295, 9295)",
                "INSERT INTO data_connections (id, dbclass, dbname, has_extract, luid, name, owner_id, owner_type, server, site_id, created_at, updated_at)"
                    + " VALUES (9295, 'postgres', 'sales', false, gen_random_uuid(), 'sales', 9295, 'Workbook', 'db.example.com', 9295, now(), now())",
                "INSERT INTO metrics (id, created_at, updated_at, luid, name, owner_id, project_id, site_id, suspend_state, view_id, workbook_id,"
                    + " incomplete_refresh_attempts) VALUES (9295, now(), now(), gen_random_uuid(), 'Sales metric', 9295, 9295, 9295, 0, 9295, 9295, 0)",
                "UPDATE schedules SET run_next_at = (now() AT TIME ZONE 'UTC') - interval '1 minute' WHERE id = 9295"}) {
                st.execute(sql);
            }
        }
    }

    /**
     * Metrics, with the metrics data pipeline on: a metric of a view (site 9295) never refreshed, whose workbook has a live
     * data connection; the enqueue on a due schedule marks the metric scheduled and queues the view's update, which gets
     * the metric from the metrics gateway (its stand-in) and ends in the view's session (the workbook's stored file loaded)
     * at the viz engine's stand-in, which has no configure-for-view.
     */
    @Test
    void enqueuesTheUpdateOfAStaleMetricsViewWhichAsksTheMetricsGateway() throws Exception {
        final int after = AFTER.get(9295);
        try {
            final String enqueue = finishedJob(":enqueue_update_metrics", after);
            assertTrue(enqueue.startsWith("0 ") && enqueue.contains("Completed retrieving views for metrics"), enqueue);
            final String update = finishedJob(":update_metrics_for_view", after);
            assertTrue(update.startsWith("1 Refreshing metric(s) for VIEW 9295") && update.contains("new_ConfigureForViewParams"), update);
            assertEquals("t", row("SELECT last_scheduled_at IS NOT NULL FROM metrics WHERE id = 9295"));
        } finally {
            deleteSite(9295, "DELETE FROM background_jobs WHERE site_id = 9295", "DELETE FROM metrics WHERE id = 9295", "DELETE FROM data_connections WHERE id = 9295", "DELETE FROM views WHERE id = 9295",
                "DELETE FROM workbooks WHERE id = 9295");
        }
    }

    /**
     * Thumbnails: the job a workbook's publish queues when it leaves its views' thumbnails to the backgrounder, as
     * PublishingBackgroundJobsFactory writes it (the workbook's repository URL and the publisher; site 9296): with the data
     * engine up (its stand-in), the workbook's stored file is loaded in a viz engine session, whose views (the stand-in's)
     * come with thumbnails: each stored and set on its view.
     */
    @Test
    void generatesTheThumbnailsOfAWorkbooksViews() throws Exception {
        final int after = writeSiteAndDueTasks(9296);
        final Process engine = startDataEngine();
        try {
            storeWorkbookFile("bg9296-thumbs");
            try (Connection db = repository(); Statement st = db.createStatement()) {
                for (String sql : new String[] {
                    "INSERT INTO workbooks (id, created_at, updated_at, first_published_at, last_published_at, name, repository_url, site_id, project_id, luid,"
                        + " state, revision, content_version, data_engine_extracts, display_tabs, default_view_index, extract_creation_pending,"
                        + " extract_encryption_state, incrementable_extracts, is_private, lock_version, published_all_sheets, refreshable_extracts, show_toolbar,"
                        + " size, view_count, is_deleted, owner_id, modified_by_user_id, data_id) VALUES (9296, now(), now(), now(), now(), 'Thumbs', 'Thumbs', 9296,"
                        + " 9296, gen_random_uuid(), 'active', '1.0', 1, false, true, 0, 0, 0, false, false, 0, true, false, true, 0, 1, false, 9296, 9296, 'bg9296-thumbs')",
                    "INSERT INTO views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name, repository_url, revision, sheet_id,"
                        + " sheettype, site_id, state, title, workbook_id, owner_id) VALUES (9296, now(), now(), now(), 0, false, gen_random_uuid(), 'Overview',"
                        + " 'Thumbs/sheets/Overview', '1.0', 'Overview', 'dashboard', 9296, 'active', 'Overview', 9296, 9296)",
                    "INSERT INTO background_jobs (id, created_at, updated_at, args, creator_id, job_name, job_rank, job_type, lock_version, luid, overflow,"
                        + " priority, progress, queue_id, run_now, site_id, title) VALUES (nextval('background_jobs_id_seq'), now(), now(), E'- Thumbs\\n- 9296\\n',"
                        + " 9296, 'Generate Thumbnails', 0, E':generate_thumbnails\\n', 0, gen_random_uuid(), false, 50, -1, 0, false, 9296, 'Thumbs')"}) {
                    st.execute(sql);
                }
            }
            final String job = finishedJob(":generate_thumbnails", after);
            assertTrue(job.startsWith("0 backgrounder.messages.confirmation.created_thumbnails_for_workbook"), job + "\n" + s_backgrounder.log());
            assertTrue(Files.exists(stored("view_thumbnail", row("SELECT thumbnail_id FROM views WHERE id = 9296"))));
        } finally {
            engine.destroy();
            deleteSite(9296, "delete from background_jobs where site_id = 9296", "delete from views where id = 9296", "delete from workbooks where id = 9296");
        }
    }

    /**
     * Data monitoring: the data fetch of one sheet, as vizportal's runDataMonitoringDataFetcherTaskForSheet queues it (the
     * view's luid, its site 9297), after a reaper's run (data monitoring's schema): the fetch is recorded as started in
     * the job history and goes, as the view's owner, into a session of the view, which loads the workbook's stored file
     * and ends at the viz engine's stand-in, which has no configure-for-view.
     */
    @Test
    void fetchesTheDataOfAMonitoredSheetUpToTheVizEngine() throws Exception {
        final int after = writeSiteAndDueTasks(9297);
        try {
            storeWorkbookFile("bg9297-monitored");
            try (Connection db = repository(); Statement st = db.createStatement()) {
                st.execute("INSERT INTO background_jobs (id, created_at, updated_at, args, job_name, job_rank, job_type, lock_version, luid, overflow, priority,"
                    + " progress, run_now) VALUES (nextval('background_jobs_id_seq'), now(), now(), E'null\\n', 'Data Monitoring Reaper', 0,"
                    + " E':data_monitoring_reaper\\n', 0, '00000000-0000-0000-0000-000000009297', false, 50, -1, false)");
            }
            assertTrue(finishedJob(":data_monitoring_reaper", after).startsWith("0 "));
            try (Connection db = repository(); Statement st = db.createStatement()) {
                for (String sql : new String[] {
                    "INSERT INTO workbooks (id, created_at, updated_at, first_published_at, last_published_at, name, repository_url, site_id, project_id, luid,"
                        + " state, revision, content_version, data_engine_extracts, display_tabs, default_view_index, extract_creation_pending,"
                        + " extract_encryption_state, incrementable_extracts, is_private, lock_version, published_all_sheets, refreshable_extracts, show_toolbar,"
                        + " size, view_count, is_deleted, owner_id, modified_by_user_id, data_id) VALUES (9297, now(), now(), now(), now(), 'Monitored', 'Monitored', 9297,"
                        + " 9297, gen_random_uuid(), 'active', '1.0', 1, false, true, 0, 0, 0, false, false, 0, true, false, true, 0, 1, false, 9297, 9297, 'bg9297-monitored')",
                    "INSERT INTO views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name, repository_url, revision, sheet_id,"
                        + " sheettype, site_id, state, title, workbook_id, owner_id) VALUES (9297, now(), now(), now(), 0, false, gen_random_uuid(), 'Overview',"
                        + " 'Monitored/sheets/Overview', '1.0', 'Overview', 'dashboard', 9297, 'active', 'Overview', 9297, 9297)",
                    "INSERT INTO background_jobs (id, created_at, updated_at, args, job_name, job_rank, job_type, lock_version, luid, overflow, priority,"
                        + " progress, run_now, site_id) SELECT nextval('background_jobs_id_seq'), now(), now(), '- ' || luid || E'\\n',"
                        + " 'Data Monitoring Sheet Data Fetcher', 0, E':data_monitoring_sheet_data_fetcher\\n', 0, gen_random_uuid(), false, 50, -1, false, 9297"
                        + " FROM views WHERE id = 9297"}) {
                    st.execute(sql);
                }
            }
            final String job = finishedJob(":data_monitoring_sheet_data_fetcher", after);
            assertTrue(job.startsWith("1 ") && job.contains("new_ConfigureForViewParams"), job + "\n" + s_backgrounder.log());
            assertEquals("STARTED", row("SELECT string_agg(status, ',') FROM datamonitoring_data.df_job_history WHERE view_id = 9297"));
        } finally {
            deleteSite(9297, "delete from datamonitoring_data.df_job_history where view_id = 9297", "delete from background_jobs where site_id = 9297"
                + " or luid = '00000000-0000-0000-0000-000000009297'",
                "delete from views where id = 9297", "delete from workbooks where id = 9297");
        }
    }

    /** Where the storage folder keeps an item of the type: type/<crc32 of its id, 2 hex>/<next 2 hex>/<id>, as publishing leaves it. */
    private static Path stored(String type, String id) {
        final java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(id.getBytes(StandardCharsets.UTF_8));
        final String hash = String.format("%08x", crc.getValue());
        return Paths.get("target/it-tomcat/backgrounder/data/dataengine", type, hash.substring(0, 2), hash.substring(2, 4), id);
    }

    /** A workbook's file (a .twb whose dashboard is Overview) stored under its id, where publishing stores it. */
    private static void storeWorkbookFile(String dataId) throws IOException {
        final Path file = stored("workbook", dataId);
        Files.createDirectories(file.getParent());
        Files.writeString(file, "<?xml version='1.0' encoding='utf-8' ?><workbook version='18.1'><datasources><datasource caption='sales' inline='true'"
            + " name='postgres.1' version='18.1'><connection class='postgres' dbname='sales' port='5432' server='db.example.com' username='dana'/>"
            + "</datasource></datasources><worksheets><worksheet name='Revenue'/></worksheets><dashboards><dashboard name='Overview'/></dashboards></workbook>");
    }

    /**
     * Recommendations training, on a site (9311) with a published data source, its live connection and its document in the
     * storage folder as publishing leaves it: the trainer's task on a due schedule loads the data source into the
     * recommendations graph (read from its document) and trains the site's table associations.
     */
    @Test
    void loadsAPublishedDataSourceIntoTheRecommendationsGraphAndTrainsItsTableAssociations() throws Exception {
        final Path document = stored("datasource", "bg9311-orders");
        Files.createDirectories(document.getParent());
        Files.writeString(document, "<datasource inline='true' version='18.1'><connection class='postgres' dbname='orders' server='db.example.com' port='5432'>"
            + "<relation name='orders' table='[public].[orders]' type='table' /></connection><column datatype='string' name='[Region]' role='dimension'"
            + " type='nominal' /><column datatype='real' name='[Sales]' role='measure' type='quantitative' /></datasource>");
        final int after = writeSiteAndDueTasks(9311);
        try {
            try (Connection db = repository(); Statement st = db.createStatement()) {
                for (String sql : new String[] {
                    "INSERT INTO datasources (id, name, repository_url, site_id, owner_id, project_id, connectable, is_hierarchical, luid, created_at, updated_at,"
                        + " last_published_at, db_class, data_id, data_engine_extracts, refreshable_extracts, lock_version, state) VALUES (9311, 'Orders', 'Orders',"
                        + " 9311, 9311, 9311, true, false, gen_random_uuid(), now(), now(), now(), 'postgres', 'bg9311-orders', false, false, 0, 'active')",
                    "INSERT INTO data_connections (id, dbclass, dbname, has_extract, luid, name, owner_id, owner_type, datasource_id, server, site_id, created_at,"
                        + " updated_at) VALUES (9311, 'postgres', 'orders', false, gen_random_uuid(), 'orders', 9311, 'Datasource', 9311, 'db.example.com', 9311,"
                        + " now(), now())",
                    "INSERT INTO tasks (id, created_at, updated_at, active, priority, type, schedule_id, luid, consecutive_failure_count, state) VALUES"
                        + " (nextval('tasks_id_seq'), now(), now(), true, 50, 'RecommendationsTrainerTask', 9311, gen_random_uuid(), 0, 0)",
                    "UPDATE schedules SET run_next_at = (now() AT TIME ZONE 'UTC') - interval '1 minute' WHERE id = 9311"}) {
                    st.execute(sql);
                }
            }
            final String job = finishedJob(":recommendations_trainer", after);
            assertTrue(job.startsWith("0 "), job);
            assertEquals("Orders 2", row("SELECT d.name || ' ' || count(f.id) FROM recommendations.datasources d JOIN recommendations.fields f"
                + " ON f.rec_datasources_id = d.id WHERE d.datasources_id = 9311 GROUP BY d.name"));
            assertTrue(row("SELECT group_name FROM recommendations.ml_association_rules WHERE site_id = 9311").contains(":db.example.com:5432:orders:"));
        } finally {
            deleteSite(9311, "DELETE FROM recommendations.ml_association_rules WHERE site_id = 9311", "DELETE FROM recommendations.connection_tables WHERE"
                + " rec_connections_id IN (SELECT c.id FROM recommendations.connections c JOIN recommendations.datasources d ON d.id = c.rec_datasources_id"
                + " WHERE d.site_id = 9311)", "DELETE FROM recommendations.connections WHERE rec_datasources_id IN (SELECT id FROM recommendations.datasources"
                + " WHERE site_id = 9311)", "DELETE FROM recommendations.fields WHERE rec_datasources_id IN (SELECT id FROM recommendations.datasources WHERE"
                + " site_id = 9311)", "DELETE FROM recommendations.datasources WHERE site_id = 9311", "DELETE FROM data_connections WHERE id = 9311",
                "DELETE FROM datasources WHERE id = 9311");
        }
    }

    /**
     * A linked task (site 9297) whose first step is a workbook's extract refresh, and its kickoff task on a due schedule
     * enabled for linked tasks, with linked tasks on for the server and the site: linked tasks also need the Data
     * Management licence, which the licensing stand-in refuses, so the kickoff worker refuses the task and no job is
     * queued.
     */
    @Test
    void refusesALinkedTasksKickoffWithoutTheDataManagementLicence() throws Exception {
        final int after = writeSiteAndDueTasks(9297);
        try {
            try (Connection db = repository(); Statement st = db.createStatement()) {
                for (String sql : new String[] {
                    "UPDATE sites SET linked_tasks_enabled = true WHERE id = 9297",
                    "INSERT INTO global_settings (name, setting_type, value, created_at) VALUES ('linked_tasks_enabled', 'boolean', 'true', now())",
                    "INSERT INTO linked_tasks (id, created_at, updated_at, creator_id, luid, site_id) VALUES (9297, now(), now(), 9297, gen_random_uuid(), 9297)",
                    "INSERT INTO tasks (id, created_at, updated_at, active, priority, type, schedule_id, site_id, obj_id, obj_type, creator_id, luid,"
                        + " consecutive_failure_count, state) VALUES (9297, now(), now(), true, 50, 'RefreshExtractTask', 9297, 9297, 9297, 'Workbook', 9297,"
                        + " gen_random_uuid(), 0, 0)",
                    "INSERT INTO linked_task_steps (id, created_at, updated_at, content_id, content_type, luid, site_id, step_number,"
                        + " stop_downstream_on_failure, task_id, linked_task_id) VALUES (9297, now(), now(), 9297, 'Workbook', gen_random_uuid(), 9297, 1, true,"
                        + " 9297, 9297)",
                    "INSERT INTO tasks (id, created_at, updated_at, active, priority, type, schedule_id, site_id, obj_id, creator_id, luid,"
                        + " consecutive_failure_count, state) VALUES (9298, now(), now(), true, 50, 'LinkedTaskKickoffTask', 9297, 9297, 9297, 9297,"
                        + " gen_random_uuid(), 0, 0)",
                    "UPDATE schedules SET linked_task_enabled = true, run_next_at = (now() AT TIME ZONE 'UTC') - interval '1 minute' WHERE id = 9297"}) {
                    st.execute(sql);
                }
            }
            final long end = System.nanoTime() + Duration.ofMinutes(3).toNanos();
            while (!s_backgrounder.log().contains("Failed to add task Linked Task Kickoff id 9298")) {
                assertTrue(System.nanoTime() < end, s_backgrounder.log());
                Thread.sleep(500);
            }
            assertEquals("0", row("SELECT count(*) FROM background_jobs WHERE id > " + after + " AND site_id = 9297"));
        } finally {
            deleteSite(9297, "DELETE FROM linked_task_steps WHERE id = 9297", "DELETE FROM linked_tasks WHERE id = 9297",
                "DELETE FROM global_settings WHERE name = 'linked_tasks_enabled'");
        }
    }

    /**
     * Flows, on a site (9471) with flows pending encryption, decryption and a new key, and a flow run spec: on a due
     * schedule the encryption maintenance queues a job per flow, each ending at the key management's stand-in (no key is
     * made); the flow model's task records a model of the first flow (the flow orchestration service, another program,
     * is not found: an empty model); the flow run's task is refused without the Data Management licence. An upgrade's
     * one-time job of the flows' site setting (no task; a row of no site) finishes, leaving flows off as the default says.
     */
    @Test
    void runsTheFlowJobsUpToTheKeyServiceAndTheLicence() throws Exception {
        final int after = writeSiteAndDueTasks(9471, "ExtractEncryptionMaintenanceTask");
        try {
            try (Connection db = repository(); Statement st = db.createStatement()) {
                for (String sql : new String[] {
                    "INSERT INTO flows (id, created_at, updated_at, content_version, data_engine_extracts, data_id, extract_encryption_state, hidden, luid,"
                        + " name, owner_id, project_id, site_id, size, is_deleted) SELECT 9470 + n, now(), now(), 1, false, 'flow' || n, state, false,"
                        + " gen_random_uuid(), 'Flow' || n, 9471, 9471, 9471, 0, false FROM (VALUES (1, 2), (2, 3), (3, 5)) v(n, state)",
                    "INSERT INTO flow_run_specs (id, is_incremental, luid, run_all_outputs, site_id, trigger_type, flow_id) VALUES (9471, false,"
                        + " gen_random_uuid(), true, 9471, 'Scheduled', 9471)",
                    "INSERT INTO tasks (id, created_at, updated_at, active, priority, type, schedule_id, site_id, obj_id, obj_type, luid,"
                        + " consecutive_failure_count, state) VALUES (9471, now(), now(), true, 50, 'RunFlowTask', 9471, 9471, 9471, 'FlowRunSpec',"
                        + " gen_random_uuid(), 0, 0), (9472, now(), now(), true, 50, 'GenerateFlowModelTask', 9471, 9471, 9471, NULL, gen_random_uuid(), 0, 0)",
                    "INSERT INTO background_jobs (id, created_at, updated_at, args, job_name, job_rank, job_type, lock_version, luid, overflow, priority,"
                        + " progress, queue_id, run_now, title) VALUES (nextval('background_jobs_id_seq'), now(), now(), E'null\\n', 'Flow Site Setting Enable"
                        + " On Prem', 0, E':flow_site_setting_enable_on_prem\\n', 0, gen_random_uuid(), false, 50, -1, 0, false, 'Flows')",
                    "UPDATE schedules SET run_next_at = (now() AT TIME ZONE 'UTC') - interval '1 minute' WHERE id = 9471"}) {
                    st.execute(sql);
                }
            }
            for (String jobType : new String[] {":encrypt_flows", ":decrypt_flows", ":rekey_flows"}) {
                final String job = finishedJob(jobType, after);
                assertTrue(job.startsWith("1 ") && job.contains("Error generating encryption key."), jobType + ": " + job);
            }
            assertTrue(finishedJob(":generate_flow_model", after).startsWith("0 "));
            assertEquals("1", row("SELECT count(*) FROM flow_models WHERE flow_id = 9471 AND data_id IS NOT NULL"));
            assertTrue(s_backgrounder.log().contains("Failed to add task Run Flow id 9471"));
            assertEquals("0", row("SELECT count(*) FROM background_jobs WHERE id > " + after + " AND job_type = ':run_flow\n'"));
            assertTrue(finishedJob(":flow_site_setting_enable_on_prem", after).startsWith("0 "));
        } finally {
            deleteSite(9471, "DELETE FROM background_jobs WHERE site_id = 9471 OR id > " + after + " AND job_type = ':flow_site_setting_enable_on_prem\n'",
                "DELETE FROM flow_models WHERE site_id = 9471",
                "DELETE FROM flow_run_specs WHERE id = 9471", "DELETE FROM flows WHERE site_id = 9471");
        }
    }

    /**
     * The keychain re-encryption (task on a due schedule of a site, 9491): the ITs' shared keystore, copied into the
     * backgrounder's own keystores folder as the control app copies the cluster's, wraps an asset key of the test's under
     * which a data source's embedded credentials are stored; the job re-encrypts them to the current asset key (making
     * the first one where the repository has none), and they still decrypt to the same secret.
     */
    @Test
    void reencryptsADataSourcesEmbeddedCredentialsToTheCurrentAssetKey() throws Exception {
        final Path shared = Path.of("target/it-keystores").toAbsolutePath();
        if (!Files.exists(new com.vallalor.crypto.config.KeystoresConfig(shared).getKeystoreFile())) {
            new com.vallalor.crypto.util.CryptoServiceBootstrap(new com.vallalor.crypto.config.KeystoresConfig(Files.createDirectories(shared)),
                com.vallalor.crypto.EncryptionAlgorithm.AES_GCM_256, com.vallalor.crypto.EncryptionAlgorithm.AES_GCM_256).forceBootstrap();
        }
        final Path own = Files.createDirectories(Path.of("target/it-tomcat/backgrounder/config/tabsvc/keystores"));
        Files.copy(new com.vallalor.crypto.config.KeystoresConfig(shared).getKeystoreFile(), new com.vallalor.crypto.config.KeystoresConfig(own).getKeystoreFile(),
            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        final var gcm = com.elverel.core.encryption.EncryptionAlgorithmSelector.Algorithm.AES_GCM_256;
        final var master = new com.vallalor.crypto.keys.Keystore(new com.vallalor.crypto.config.KeystoresConfig(own)).getKey(1);
        final javax.crypto.SecretKey oldKey = com.vallalor.crypto.util.SecretKeyGenerator.generateKey(gcm.getEncryptionAlgorithm());
        final String secret = "<keychain>orders-secret</keychain>";
        final String embedded = java.util.Base64.getEncoder().encodeToString(
            new com.elverel.core.encryption.EncryptionAlgorithmSelector().encrypt(gcm, oldKey, secret.getBytes(StandardCharsets.UTF_8)));
        writeSiteAndDueTasks(9491, "ReencryptKeychainsTask");
        final int oldKeyId = Integer.parseInt(row("SELECT coalesce(max(id), 0) + 1 FROM asset_keys"));
        try {
            writeDatasource(9491);
            try (Connection db = repository(); PreparedStatement key = db.prepareStatement("INSERT INTO asset_keys (id, algorithm, is_current, wrapped_key,"
                    + " wrapping_key_id) VALUES (?, ?, false, ?, ?)");
                 PreparedStatement ds = db.prepareStatement("UPDATE datasources SET embedded = ?, asset_key_id = ? WHERE id = ?")) {
                key.setInt(1, oldKeyId);
                key.setString(2, gcm.name());
                key.setString(3, com.vallalor.crypto.util.ConfigurationKeyWrapper.wrap(master.getKey(), master.getAlgorithm(), oldKey));
                key.setString(4, "1");
                key.execute();
                ds.setString(1, embedded);
                ds.setInt(2, oldKeyId);
                ds.setInt(3, 9491);
                ds.execute();
            }
            final int after = Integer.parseInt(row("SELECT coalesce(max(id), 0) FROM background_jobs"));
            dueSchedule(9491);
            final String job = finishedJob(":reencrypt_keychains", after);
            assertTrue(job.startsWith("0 A total of "), job);
            try (Connection db = repository(); PreparedStatement st = db.prepareStatement("SELECT d.embedded, k.id, k.is_current, k.wrapped_key,"
                + " k.wrapping_key_id FROM datasources d JOIN asset_keys k ON k.id = d.asset_key_id WHERE d.id = ?")) {
                st.setInt(1, 9491);
                final ResultSet ds = st.executeQuery();
                assertTrue(ds.next() && ds.getBoolean(3) && ds.getInt(2) != oldKeyId && !embedded.equals(ds.getString(1)), job);
                final var wrapping = new com.vallalor.crypto.keys.Keystore(new com.vallalor.crypto.config.KeystoresConfig(own)).getKey(Integer.parseInt(ds.getString(5)));
                final javax.crypto.SecretKey current = com.vallalor.crypto.util.ConfigurationKeyWrapper.unwrap(wrapping.getKey(), wrapping.getAlgorithm(),
                    ds.getString(4), gcm.getEncryptionAlgorithm());
                assertEquals(secret, new String(new com.elverel.core.encryption.EncryptionAlgorithmSelector().decrypt(gcm, current,
                    java.util.Base64.getDecoder().decode(ds.getString(1))), StandardCharsets.UTF_8));
            }
        } finally {
            deleteSite(9491, "DELETE FROM datasources WHERE id = 9491", "DELETE FROM asset_keys WHERE id = " + oldKeyId);
        }
    }

    /**
     * A REST hyper data update of a data source (site 9492): its hyper_data_update_jobs row and its run-now
     * :update_uploaded_file job, written as HyperDataUpdateService writes them. With the data engine's stand-in up, the
     * worker runs the update, which ends as the data source row has no stored file; the data update is marked failed.
     */
    @Test
    void runsAHyperDataUpdateAsTheRestUpdateQueuesIt() throws Exception {
        writeSiteAndDueTasks(9492);
        final Process engine = startDataEngine();
        try {
            writeDatasource(9492);
            final int after = Integer.parseInt(row("SELECT coalesce(max(id), 0) FROM background_jobs"));
            try (Connection db = repository(); PreparedStatement update = db.prepareStatement("INSERT INTO hyper_data_update_jobs (id, created_at, job_data,"
                    + " object_id, object_type, request_id, site_id, status) VALUES (nextval('hyper_data_update_jobs_id_seq'), now(), ?::json, ?, 'DATASOURCE', ?, ?, 0)"
                    + " RETURNING id");
                 PreparedStatement job = db.prepareStatement("INSERT INTO background_jobs (id, created_at, updated_at, args, creator_id, job_name, job_rank,"
                    + " job_type, language, locale, lock_version, luid, overflow, priority, progress, queue_id, run_now, serial_collection_id, site_id, subtitle, title)"
                    + " VALUES (nextval('background_jobs_id_seq'), now(), now(), ?, ?, 'Update Uploaded File', 0, ':update_uploaded_file\n', 'en', 'en_US', 0,"
                    + " gen_random_uuid(), false, 0, -1, 0, true, ?, ?, 'Datasource', 'Orders') RETURNING id");
                 PreparedStatement link = db.prepareStatement("UPDATE hyper_data_update_jobs SET job_id = ? WHERE id = ?")) {
                final com.elverel.domain.extracts.dataupdate.HyperDataUpdateJobParams params =
                    new com.elverel.domain.extracts.dataupdate.HyperDataUpdateJobParams(UUID.randomUUID().toString(), 9492, java.util.List.of());
                params.setSourceArtifacts(java.util.List.of(new com.elverel.domain.extracts.dataupdate.SourceArtifact( // the upload's artifact, not stored
                    com.elverel.domain.extracts.dataupdate.SourceArtifact.StorageType.DATA_UPDATE_JOB_ARTIFACT, "9492", "orders.hyper",
                    com.elverel.domain.extracts.dataupdate.SourceFileType.HYPER)));
                update.setString(1, com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateJobParamsSerializer.serializeHyperDataUpdateJobParams(params));
                update.setInt(2, 9492);
                update.setString(3, "r-9492");
                update.setInt(4, 9492);
                final ResultSet updateId = update.executeQuery();
                assertTrue(updateId.next());
                job.setString(1, "- " + updateId.getInt(1) + "\n");
                job.setInt(2, 9492);
                job.setInt(3, com.elverel.domain.shared.PublishedContentJobSerialIdGenerator.generate(9492, com.elverel.domain.content.ContentType.DATASOURCE, 9492));
                job.setInt(4, 9492);
                final ResultSet jobId = job.executeQuery();
                assertTrue(jobId.next());
                link.setInt(1, jobId.getInt(1));
                link.setInt(2, updateId.getInt(1));
                link.execute();
            }
            final String job = finishedJob(":update_uploaded_file", after);
            assertTrue(job.startsWith("1 ") && job.contains("does not have a reduced tdsx stored in repository"), job);
            assertEquals("2", row("SELECT status FROM hyper_data_update_jobs WHERE site_id = 9492"));
        } finally {
            engine.destroy();
            engine.waitFor();
            deleteSite(9492, "DELETE FROM background_jobs WHERE site_id = 9492", "DELETE FROM hyper_data_update_jobs WHERE site_id = 9492",
                "DELETE FROM datasources WHERE id = 9492");
        }
    }

    /** A data source "Orders" of the site, project and owner of the id, with that id. */
    private static void writeDatasource(int id) throws Exception {
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement("INSERT INTO datasources (id, name, repository_url, site_id, owner_id,"
            + " project_id, connectable, is_hierarchical, luid, created_at, updated_at, db_class, data_id, data_engine_extracts, refreshable_extracts,"
            + " lock_version) VALUES (?, 'Orders', 'Orders', ?, ?, ?, true, false, gen_random_uuid(), now(), now(), 'hyper', ?, true, false, 0)");
             Statement fill = db.createStatement()) {
            for (int i = 1; i <= 4; i++) {
                st.setInt(i, id);
            }
            st.setString(5, "orders-" + id);
            st.execute();
            fill.execute("do $$ declare c record; begin for c in select column_name from information_schema.columns where table_schema = 'public'"
                + " and table_name = 'datasources' and data_type = 'boolean' loop execute format('update datasources set %I = false where id = " + id
                + " and %I is null', c.column_name, c.column_name); end loop; end $$");
        }
    }

    /** Makes the schedule of the id due. */
    private static void dueSchedule(int id) throws Exception {
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement(
            "UPDATE schedules SET run_next_at = (now() AT TIME ZONE 'UTC') - interval '1 minute' WHERE id = ?")) {
            st.setInt(1, id);
            st.execute();
        }
    }

    /**
     * The extract service's tasks, on a site (9472), each with the arguments of a published connection's extract and its
     * creator: queued through gRPC, each task queues the job of its own operation, which asks the extract service
     * (another program) and ends where no instance of it is found.
     */
    @Test
    void queuesEachExtractServiceTaskAsItsOwnJobUpToTheExtractService() throws Exception {
        final int after = writeSiteAndDueTasks(9472);
        try {
            final String[][] tasks = {{"ExtractServiceCreateExtractTask", "EXTRACT_SERVICE_CREATE", ":extract_service_create_extract_task"},
                {"ExtractServiceFullRefreshExtractTask", "EXTRACT_SERVICE_FULL_REFRESH", ":extract_service_full_refresh_extract_task"},
                {"ExtractServiceIncrementExtractTask", "EXTRACT_SERVICE_INCREMENT", ":extract_service_increment_extract_task"}};
            for (int i = 0; i < tasks.length; i++) {
                try (Connection db = repository(); PreparedStatement st = db.prepareStatement("INSERT INTO tasks (id, created_at, updated_at, active,"
                    + " priority, type, schedule_id, site_id, creator_id, args, luid, consecutive_failure_count, state) VALUES (?, now(), now(), true, 50,"
                    + " ?, 9472, 9472, 9472, ?, gen_random_uuid(), 0, 0)")) {
                    st.setInt(1, 9472 + i);
                    st.setString(2, tasks[i][0]);
                    st.setString(3, "- " + (9472 + i) + "\n- Orders\n- " + UUID.randomUUID() + "\n- PUBLISHED_CONNECTION\n- " + tasks[i][1]
                        + "\n- orders\n- ALL_OR_NOTHING\n");
                    st.execute();
                }
                assertTrue(s_grpc.queueJobForTask(QueueJobForTaskRequest.newBuilder().setTaskId(taskLuid(9472 + i)).setSiteId(9472).build()).getJobQueued());
                final String job = finishedJob(tasks[i][2], after);
                assertTrue(job.startsWith("1 ") && job.contains("No instance of service 'extract_service' was found"), tasks[i][2] + ": " + job);
            }
        } finally {
            deleteSite(9472, "DELETE FROM background_jobs WHERE site_id = 9472");
        }
    }

    /**
     * Extract jobs of a site (9475) with a workbook and its view: the extract storage upgrade (nothing to upgrade on
     * this node) disables its schedule; the external query cache warmup, as a refresh queues it, passes over a view
     * with fewer hits than the threshold and finishes; a dashboard starter's template extract refresh waits for the
     * data engine.
     */
    @Test
    void upgradesExtractStorageWarmsTheQueryCacheAndRefreshesATemplateUpToTheDataEngine() throws Exception {
        final int after = writeSiteAndDueTasks(9475, "UpgradeExtractStorageTask", "TemplateCreationRefreshExtractTask");
        try {
            try (Connection db = repository(); Statement st = db.createStatement()) {
                for (String sql : new String[] {
                    "INSERT INTO workbooks (id, created_at, updated_at, first_published_at, last_published_at, name, repository_url, site_id, project_id,"
                        + " luid, state, revision, content_version, data_engine_extracts, display_tabs, default_view_index, extract_creation_pending,"
                        + " extract_encryption_state, incrementable_extracts, is_private, lock_version, published_all_sheets, refreshable_extracts, show_toolbar,"
                        + " size, view_count, is_deleted, owner_id, modified_by_user_id) VALUES (9475, now(), now(), now(), now(), 'Tpl', 'Tpl', 9475, 9475,"
                        + " gen_random_uuid(), 'active', '1.0', 1, true, true, 0, 0, 0, false, false, 0, true, true, true, 0, 1, false, 9475, 9475)",
                    "INSERT INTO views (id, created_at, updated_at, first_published_at, index, is_deleted, luid, name, repository_url, revision, sheet_id,"
                        + " sheettype, site_id, state, title, workbook_id, owner_id) VALUES (9475, now(), now(), now(), 0, false, gen_random_uuid(), 'Overview',"
                        + " 'Tpl/sheets/Overview', '1.0', 'Overview', 'worksheet', 9475, 'active', 'Overview', 9475, 9475)",
                    "UPDATE sites SET cache_warmup_enabled = true WHERE id = 9475",
                    "UPDATE tasks SET obj_id = 9475, obj_type = 'Workbook' WHERE schedule_id = 9475",
                    "INSERT INTO background_jobs (id, created_at, updated_at, args, job_name, job_rank, job_type, lock_version, luid, overflow, priority,"
                        + " progress, queue_id, run_now, site_id, title) VALUES (nextval('background_jobs_id_seq'), now(), now(), E'- Workbook\\n- 9475\\n',"
                        + " 'External Query Cache Warmup', 0, E':external_query_cache_warmup\\n', 0, gen_random_uuid(), false, 50, -1, 0, false, 9475, 'Tpl')",
                    "UPDATE schedules SET name = 'Upgrade Extract Storage Schedule', run_next_at = (now() AT TIME ZONE 'UTC') - interval '1 minute' WHERE id = 9475"}) {
                    st.execute(sql);
                }
            }
            assertTrue(finishedJob(":upgrade_extract_storage", after).startsWith("0 "));
            assertEquals("f", row("SELECT active FROM schedules WHERE id = 9475"));
            assertTrue(finishedJob(":external_query_cache_warmup", after).startsWith("0 External query cache warmup completed succesfully"));
            final String template = finishedJob(":template_creation_refresh_extracts", after);
            assertTrue(template.startsWith("1 ") && template.contains("DataengineUnavailableException"), template);
        } finally {
            deleteSite(9475, "DELETE FROM background_jobs WHERE site_id = 9475", "DELETE FROM views WHERE id = 9475", "DELETE FROM workbooks WHERE id = 9475");
        }
    }

    /**
     * The Slack app's new version notifier (queued by its task only with saas.enabled, so tried as a row, with no site):
     * with its feature off it sets the notifier's flag back to ready, its one row (id 1) not yet executed.
     */
    @Test
    void setsTheSlackNewVersionNotifierReady() throws Exception {
        final int after = Integer.parseInt(row("SELECT coalesce(max(id), 0) FROM background_jobs"));
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement("INSERT INTO slack_version_update (id, has_executed) VALUES (1, ?)");
             PreparedStatement job = db.prepareStatement("INSERT INTO background_jobs (id, created_at, updated_at, args, job_name, job_rank, job_type,"
                 + " lock_version, luid, overflow, priority, progress, queue_id, run_now, title) VALUES (nextval('background_jobs_id_seq'), now(), now(),"
                 + " '--- []', ?, 0, ?, 0, gen_random_uuid(), false, 50, -1, 0, false, ?)")) {
            st.setBoolean(1, true);
            st.execute();
            job.setString(1, "Slack App New Version Notify");
            job.setString(2, ":slack_app_new_version_notify\n");
            job.setString(3, "Slack");
            job.execute();
        }
        try {
            assertTrue(finishedJob(":slack_app_new_version_notify", after).startsWith("0 "));
            assertEquals("f", row("SELECT has_executed FROM slack_version_update WHERE id = 1"));
        } finally {
            try (Connection db = repository(); Statement st = db.createStatement()) {
                st.execute("DELETE FROM slack_version_update");
            }
        }
    }

    private static final String[] PERMISSION_SET_TABLES = {"permission_set_items", "authorizable_permission_sets", "permission_sets"};

    /** With features.PermissionSets on, the program writes permission sets: the ids each table holds before the start (those above are deleted after). */
    private static void notePermissionSetRows() throws Exception {
        for (int i = 0; i < 3; i++) {
            PERMISSION_SET_ROWS[i] = Integer.parseInt(row("SELECT coalesce(max(id), 0) FROM " + PERMISSION_SET_TABLES[i]));
        }
    }

    /**
     * The jobs that nothing queues (no task type, no caller), as rows. The permission sets' sync (features.PermissionSets)
     * goes over every site: on a site of its own (9571) it deletes an authorizable permission set whose project is gone,
     * with the set only it held, writes its project's sets (view, project leader, inherited project leader) and deletes
     * a set left unreferenced past its deletion date. The workbook sanitizer (features.WorkbookSanitizer) reads the
     * stored file of the site's workbook with a data server connection and ends at the viz engine's helper that removes
     * its secure attributes, which the engine's stand-in lacks: the workbook keeps its file.
     */
    @Test
    void syncsEverySitesPermissionSetsAndSanitizesADataServerWorkbookUpToTheVizEngine() throws Exception {
        final int after = writeSiteAndDueTasks(9571);
        final Path twb = stored("workbook", "bg9571-sales");
        Files.createDirectories(twb.getParent());
        Files.writeString(twb, "<workbook><datasources><datasource name='sqlproxy.1'><connection class='sqlproxy' dbname='Orders'"
            + " server='localhost' port='8060' /></datasource></datasources></workbook>");
        try (Connection db = repository();
             PreparedStatement sets = db.prepareStatement("INSERT INTO permission_sets (id, site_id, permission_set_class_id, delete_if_unreferenced_after)"
                 + " VALUES (?, ?, (SELECT id FROM permission_set_classes WHERE name = 'VIEW'), now() - ?::interval)");
             PreparedStatement item = db.prepareStatement("INSERT INTO permission_set_items (id, capability_id, grantee_id, grantee_type, permission,"
                 + " site_id, permission_set_id) VALUES (?, (SELECT id FROM capabilities WHERE name = 'read'), ?, 'User', 1, ?, ?)");
             PreparedStatement aps = db.prepareStatement("INSERT INTO authorizable_permission_sets (id, authorizable_id, authorizable_type, site_id,"
                 + " permission_set_id) VALUES (?, ?, 'Project', ?, ?)");
             PreparedStatement wb = db.prepareStatement("INSERT INTO workbooks (id, created_at, updated_at, name, repository_url, site_id, project_id, luid,"
                 + " state, revision, data_engine_extracts, extract_encryption_state, is_deleted, owner_id, data_id, lock_version) VALUES (?, now(), now(),"
                 + " 'Sales', 'Sales9571', ?, ?, gen_random_uuid(), 'active', '1.0', false, 0, false, ?, ?, 0)");
             PreparedStatement ds = db.prepareStatement("INSERT INTO datasources (id, name, repository_url, site_id, owner_id, project_id, connectable,"
                 + " is_hierarchical, luid, created_at, updated_at, db_class, data_engine_extracts, lock_version, parent_workbook_id) VALUES (?, 'Orders',"
                 + " 'Orders9571', ?, ?, ?, false, false, gen_random_uuid(), now(), now(), 'sqlproxy', false, 0, ?)");
             PreparedStatement conn = db.prepareStatement("INSERT INTO data_connections (id, created_at, updated_at, dbclass, dbname, datasource_id,"
                 + " site_id, owner_id, owner_type, luid) VALUES (?, now(), now(), 'sqlproxy', 'Orders', ?, ?, ?, 'Workbook', gen_random_uuid())");
             PreparedStatement job = db.prepareStatement("INSERT INTO background_jobs (id, created_at, updated_at, args, job_name, job_rank, job_type,"
                 + " lock_version, luid, overflow, priority, progress, queue_id, run_now, title) VALUES (nextval('background_jobs_id_seq'), now(), now(),"
                 + " '--- []', ?, 0, ?, 0, gen_random_uuid(), false, 50, -1, 0, false, ?)")) {
            for (Object[] set : new Object[][] {{9571, "1 day"}, {9572, "-1 day"}}) {
                sets.setInt(1, (Integer) set[0]);
                sets.setInt(2, 9571);
                sets.setString(3, (String) set[1]);
                sets.execute();
            }
            item.setInt(1, 9571);
            item.setInt(2, 9571);
            item.setInt(3, 9571);
            item.setInt(4, 9571);
            item.execute();
            aps.setInt(1, 9571);
            aps.setInt(2, 9579); // no such project
            aps.setInt(3, 9571);
            aps.setInt(4, 9572);
            aps.execute();
            for (PreparedStatement content : new PreparedStatement[] {wb, ds}) {
                for (int i = 1; i <= 4; i++) {
                    content.setInt(i, 9571);
                }
            }
            wb.setString(5, "bg9571-sales");
            wb.execute();
            ds.setInt(5, 9571);
            ds.execute();
            for (int i = 1; i <= 4; i++) {
                conn.setInt(i, 9571);
            }
            conn.execute();
            for (String[] type : new String[][] {{"Sync Permission Sets", ":sync_permission_sets\n"},
                {"Sanitize Data Server Workbooks", ":sanitize_data_server_workbooks\n"}}) {
                job.setString(1, type[0]);
                job.setString(2, type[1]);
                job.setString(3, type[0]);
                job.execute();
            }
        }
        try {
            assertTrue(finishedJob(":sync_permission_sets", after).startsWith("0 "));
            assertEquals("0", row("SELECT count(*) FROM permission_sets WHERE id IN (9571, 9572)"));
            assertEquals("0", row("SELECT count(*) FROM authorizable_permission_sets WHERE id = 9571"));
            assertEquals("INHERITED_PROJECT_LEADER,PROJECT_LEADER,VIEW", row("SELECT string_agg(c.name, ',' ORDER BY c.name) FROM"
                + " authorizable_permission_sets a JOIN permission_sets s ON s.id = a.permission_set_id JOIN permission_set_classes c"
                + " ON c.id = s.permission_set_class_id WHERE a.authorizable_type = 'Project' AND a.authorizable_id = 9571"));
            final String sanitized = finishedJob(":sanitize_data_server_workbooks", after);
            assertTrue(sanitized.startsWith("1 ") && sanitized.contains("RemoveWorkbookSecureAttributesFromFile"), sanitized);
            assertEquals("bg9571-sales", row("SELECT data_id FROM workbooks WHERE id = 9571"));
        } finally {
            deleteSite(9571, "DELETE FROM background_jobs WHERE id > " + after, "DELETE FROM data_connections WHERE id = 9571",
                "DELETE FROM datasources WHERE id = 9571", "DELETE FROM workbooks WHERE id = 9571",
                "DELETE FROM permission_set_items WHERE site_id = 9571", "DELETE FROM authorizable_permission_sets WHERE site_id = 9571",
                "DELETE FROM permission_sets WHERE site_id = 9571");
        }
    }

    /**
     * The TDS service's model reconcile and a workbook's materialized views' encryption change. On a site (9481) with a
     * data source naming one of two models the TDS service's stand-in (stubs/tdsservice) holds for it, and a model of a
     * site this server does not know, the reconcile task on a due schedule queues the job, which deletes the unknown
     * site's content and the model no data source names. The encryption change of the site's workbook enabled for
     * materialized views, queued as MaterializedViewJobManager queues it (after an extract encryption, which needs the
     * data engine), waits for the data engine (its stand-in up) and finishes: the workbook has no materialized views.
     */
    @Test
    void reconcilesTheTdsServicesModelsAndChangesTheMaterializedViewsEncryptionState() throws Exception {
        final ManagedChannel channel = ManagedChannelBuilder.forAddress("127.0.0.1", s_tds.getPort()).usePlaintext().build();
        final com.vallalor.tdsdocumentservice.v1.TDSDocumentServiceGrpc.TDSDocumentServiceStub models =
            com.vallalor.tdsdocumentservice.v1.TDSDocumentServiceGrpc.newStub(channel);
        final int after = writeSiteAndDueTasks(9481, "TdsServiceModelReconcileTask");
        final Process engine = startDataEngine();
        final String site = row("SELECT luid FROM sites WHERE id = 9481");
        final String unknownSite = UUID.randomUUID().toString();
        final String kept = putModel(models, site);
        putModel(models, site);
        putModel(models, unknownSite);
        try (Connection db = repository(); PreparedStatement ds = db.prepareStatement("INSERT INTO datasources (id, name, repository_url, site_id, owner_id,"
                 + " project_id, connectable, is_hierarchical, luid, created_at, updated_at, db_class, data_engine_extracts, lock_version, tds_luid)"
                 + " VALUES (?, 'Orders', 'Orders9481', ?, ?, ?, true, false, gen_random_uuid(), now(), now(), 'postgres', false, 0, ?)");
             PreparedStatement wb = db.prepareStatement("INSERT INTO workbooks (id, created_at, updated_at, name, repository_url, site_id, project_id, luid,"
                 + " state, revision, data_engine_extracts, extract_encryption_state, is_deleted, owner_id) VALUES (?, now(), now(), 'Sales', 'Sales9481', ?,"
                 + " ?, gen_random_uuid(), 'active', '1.0', true, 3, false, ?)");
             PreparedStatement mv = db.prepareStatement("INSERT INTO materialized_views_object_status (id, change_timestamp, object_id, site_id, state)"
                 + " VALUES (?, now(), ?, ?, 1)");
             PreparedStatement job = db.prepareStatement("INSERT INTO background_jobs (id, created_at, updated_at, args, job_name, job_rank, job_type,"
                 + " lock_version, luid, overflow, priority, progress, queue_id, run_now, title, site_id) VALUES (nextval('background_jobs_id_seq'), now(), now(),"
                 + " ?, 'Change Materialized Views Encryption State', 0, ':change_materialized_views_encryption_state\n', 0, gen_random_uuid(), false, 50, -1, 0,"
                 + " false, 'ChangeMaterializedViewsEncryptionState job for ExtractEncrypted', ?)")) {
            for (PreparedStatement st : new PreparedStatement[] {ds, wb, mv}) {
                for (int i = 1; i <= st.getParameterMetaData().getParameterCount(); i++) {
                    st.setInt(i, 9481);
                }
            }
            ds.setString(5, kept);
            job.setString(1, "---\n- 9481\n- 9481\n- ExtractEncrypted\n- \n- \n");
            job.setInt(2, 9481);
            for (PreparedStatement st : new PreparedStatement[] {ds, wb, mv}) {
                st.execute();
            }
            job.execute();
            try (PreparedStatement due = db.prepareStatement("UPDATE schedules SET run_next_at = (now() AT TIME ZONE 'UTC') - interval '1 minute' WHERE id = ?")) {
                due.setInt(1, 9481);
                due.execute();
            }
            final String reconcile = finishedJob(":tds_service_model_reconcile", after);
            assertTrue(reconcile.startsWith("0 "), reconcile);
            final com.vallalor.tdsdocumentservice.v1.TDSDocumentServiceGrpc.TDSDocumentServiceBlockingStub read =
                com.vallalor.tdsdocumentservice.v1.TDSDocumentServiceGrpc.newBlockingStub(channel);
            assertEquals(java.util.List.of(site), read.getAllKnownSiteLuids(com.vallalor.tdsdocumentservice.v1.GetAllKnownSiteLuidsRequest.getDefaultInstance())
                .next().getSiteLuidsList());
            assertEquals(java.util.List.of(kept), modelLuids(channel, site));
            final String change = finishedJob(":change_materialized_views_encryption_state");
            assertTrue(change.startsWith("0 "), change);
        } finally {
            channel.shutdownNow();
            engine.destroy();
            engine.waitFor();
            deleteSite(9481, "DELETE FROM background_jobs WHERE id > " + after + " AND job_type IN (':tds_service_model_reconcile\n',"
                + " ':change_materialized_views_encryption_state\n')",
                "DELETE FROM materialized_views_object_status WHERE id = 9481", "DELETE FROM workbooks WHERE id = 9481", "DELETE FROM datasources WHERE id = 9481");
        }
    }

    /** The TDS service's model luids of a site, whenever last updated. */
    private static java.util.List<String> modelLuids(ManagedChannel channel, String site) {
        return com.vallalor.tdsdocumentservice.v1.TDSDocumentServiceGrpc.newBlockingStub(channel).getAllTDSModelLuids(
            com.vallalor.tdsdocumentservice.v1.GetAllTDSModelLuidsRequest.newBuilder().setSiteLuid(site)
            .setLastUpdatedBefore(com.google.protobuf.Timestamp.newBuilder().setSeconds(Long.MAX_VALUE / 1000000000L)).build()).next().getTdsModelLuidsList();
    }

    /**
     * A data source's transfer to the TDS service: on a site (9482) with a published data source whose tdsx lies in the
     * storage folder, the job the transfer's enqueue job writes separates the data source, puts its document into the TDS
     * service's stand-in and names it in the data source's tds_luid.
     */
    @Test
    void transfersADataSourcesDocumentToTheTdsService() throws Exception {
        final Path tdsx = stored("datasource", "bg9482-orders");
        Files.createDirectories(tdsx.getParent());
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(Files.newOutputStream(tdsx))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("Orders.tds"));
            zip.write("<datasource inline='true' version='18.1'><connection class='postgres' dbname='orders' /></datasource>".getBytes(StandardCharsets.UTF_8));
        }
        final int after = writeSiteAndDueTasks(9482);
        final ManagedChannel channel = ManagedChannelBuilder.forAddress("127.0.0.1", s_tds.getPort()).usePlaintext().build();
        try (Connection db = repository(); Statement st = db.createStatement()) {
            st.execute("INSERT INTO datasources (id, name, repository_url, site_id, owner_id, project_id, connectable, is_hierarchical, luid, created_at,"
                + " updated_at, last_published_at, db_class, data_id, data_engine_extracts, refreshable_extracts, lock_version, state) VALUES (9482, 'Orders',"
                + " 'Orders9482', 9482, 9482, 9482, true, false, gen_random_uuid(), now(), now(), now(), 'postgres', 'bg9482-orders', false, false, 0, 'active')");
            st.execute("INSERT INTO background_jobs (id, created_at, updated_at, args, job_name, job_rank, job_type, lock_version, luid, overflow, priority,"
                + " progress, queue_id, run_now, title, site_id) VALUES (nextval('background_jobs_id_seq'), now(), now(), '---\n- 9482\n- 9482\n',"
                + " 'Tds Service Transfer', 0, ':tds_service_transfer\n', 0, gen_random_uuid(), false, 50, -1, 0, false, 'Tds Service Transfer', 9482)");
            final String job = finishedJob(":tds_service_transfer", after);
            assertTrue(job.startsWith("0 ") && job.contains("Separating data source."), job);
            final String model = row("SELECT tds_luid FROM datasources WHERE id = 9482");
            assertEquals(java.util.List.of(model), modelLuids(channel, row("SELECT luid FROM sites WHERE id = 9482")));
        } finally {
            channel.shutdownNow();
            deleteSite(9482, "DELETE FROM background_jobs WHERE id > " + after + " AND site_id = 9482", "DELETE FROM datasources WHERE id = 9482");
        }
    }

    /** Puts a model (a data source document) on the site into the TDS service through its streamed upload; its luid. */
    private static String putModel(com.vallalor.tdsdocumentservice.v1.TDSDocumentServiceGrpc.TDSDocumentServiceStub models, String site) throws Exception {
        final java.util.concurrent.CompletableFuture<String> luid = new java.util.concurrent.CompletableFuture<>();
        final io.grpc.stub.StreamObserver<com.vallalor.tdsdocumentservice.v1.PutTDSRequest> put = models.putTDS(new io.grpc.stub.StreamObserver<>() {
            @Override
            public void onNext(com.vallalor.tdsdocumentservice.v1.PutTDSResponse response) {
                luid.complete(response.getDataSourceLuid());
            }

            @Override
            public void onError(Throwable error) {
                luid.completeExceptionally(error);
            }

            @Override
            public void onCompleted() {
            }
        });
        put.onNext(com.vallalor.tdsdocumentservice.v1.PutTDSRequest.newBuilder().setContentProperties(
            com.vallalor.tdsdocumentservice.v1.PutTDSRequest.ContentProperties.newBuilder().setSiteLuid(site)).build());
        put.onNext(com.vallalor.tdsdocumentservice.v1.PutTDSRequest.newBuilder().setContent(com.vallalor.tdsdocumentservice.v1.PutTDSRequest.Content.newBuilder()
            .setChunk(com.google.protobuf.ByteString.copyFromUtf8("<datasource formatted-name='orders' version='18.1'/>"))).build());
        put.onCompleted();
        return luid.get(1, TimeUnit.MINUTES);
    }

    /** Task types of the repository's reapers and maintenance, each queuing its job (listed after it) from a due schedule. */
    private static final String[] MAINTENANCE = {"CleanExpiredChecksumsTask", ":clean_expired_checksums", "CleanExtractSessionTask", ":clean_extract_session",
        "CleanWorkbookExportCacheTask", ":clean_workbook_export_cache",
        "DatasourceEventsCleanupTask", ":datasource_events_cleanup", "DeleteBackupExtractsTask", ":delete_backup_extracts",
        "DeleteFailedPendingSearchItemsTask", ":delete_failed_pending_search_items",
        "ExtractIntegrityCheckTask", ":extract_integrity_check",
        "ExtractOperationsMaintenanceTask", ":extract_operations_maintenance",
        "GetPostgresBackendInfoTask", ":get_postgres_backend_info",
        "HyperDataUpdateJobsMaintenanceTask", ":hyper_data_update_jobs_maintenance",
        "MaterializedViewsMigrationTask", ":materialized_views_migration", "ReapContentUsageTask", ":reap_content_usage",
        "ReapCustomizedViewsTask", ":reap_customized_views",
        "ReapExpiredMaterializedViewsTask", ":reap_expired_materialized_views", "ReapFlowDraftsTask", ":reap_flow_drafts",
        "ReapFlowEventsTask", ":reap_flow_events", "ReapFlowRunsTask", ":reap_flow_runs",
        "ReapFlowRuntimeOwnersTask", ":reap_flow_runtime_owners",
        "ReapOldUserNotificationsTask", ":reap_old_user_notifications", "ReapSharedViewsTask", ":reap_shared_views",
        "ReapTableEventsTask", ":reap_table_events", "ReapVizSnapshotsTask", ":reap_viz_snapshots",
        "ReencryptKeychainsTask", ":reencrypt_keychains", "WorkbookEventsCleanupTask", ":workbook_events_cleanup"};

    /**
     * The reapers and maintenance tasks on a due schedule of a site (9476): each queues its job, which finishes; the flow
     * events reaper deletes a flow event older than backgrounder.flow_events_retention_days (180) and keeps a new one.
     */
    @Test
    void runsTheReapersAndMaintenanceOnADueSchedule() throws Exception {
        final String[] tasks = new String[MAINTENANCE.length / 2];
        for (int i = 0; i < tasks.length; i++) {
            tasks[i] = MAINTENANCE[2 * i];
        }
        final int after = writeSiteAndDueTasks(9476, tasks);
        try {
            try (Connection db = repository(); Statement st = db.createStatement()) {
                st.execute("INSERT INTO flow_events (id, event_created_at, event_type, flow_id, site_id) VALUES (9476, now() - interval '200 days',"
                    + " 0, 9476, 9476), (9477, now(), 0, 9476, 9476)");
                st.execute("UPDATE schedules SET run_next_at = (now() AT TIME ZONE 'UTC') - interval '1 minute' WHERE id = 9476");
            }
            for (int i = 1; i < MAINTENANCE.length; i += 2) {
                assertTrue(finishedJob(MAINTENANCE[i], after).startsWith("0 "), MAINTENANCE[i]);
            }
            assertEquals("9477", row("SELECT string_agg(id::text, ',') FROM flow_events WHERE site_id = 9476"));
        } finally {
            deleteSite(9476, "DELETE FROM background_jobs WHERE id > " + after, "DELETE FROM flow_events WHERE site_id = 9476");
        }
    }

    /**
     * A site (copied from the Default site), its administrator and project, all with the given id, and a schedule of that
     * id, not yet due, with a task of each type; returns the highest job id so far.
     */
    private static int writeSiteAndDueTasks(int id, String... taskTypes) throws Exception {
        try (Connection db = repository(); Statement st = db.createStatement()) {
            for (String sql : new String[] {
                "CREATE TEMP TABLE copied_site AS SELECT * FROM sites WHERE url_namespace = ''",
                "UPDATE copied_site SET id = " + id + ", name = 'bg" + id + "', url_namespace = 'bg" + id + "', luid = gen_random_uuid()",
                "INSERT INTO sites SELECT * FROM copied_site",
                "INSERT INTO system_users (id, name, friendly_name, admin_level, state, domain_id) VALUES (" + id + ", 'bg" + id + "', 'Sam', 0,"
                    + " 'active', (SELECT min(id) FROM domains))",
                "INSERT INTO users (id, system_user_id, site_id, site_role_id, luid, domain_id) VALUES (" + id + ", " + id + ", " + id + ", 11,"
                    + " gen_random_uuid(), (SELECT min(id) FROM domains))",
                "INSERT INTO projects (id, created_at, updated_at, admin_insights_enabled, controlled_permissions_enabled,"
                    + " nested_projects_permissions_included, luid, name, lower_name, site_id, state, owner_id) VALUES (" + id + ", now(), now(), false,"
                    + " false, false, gen_random_uuid(), 'bg" + id + "', 'bg" + id + "', " + id + ", 'active', " + id + ")",
                "INSERT INTO schedules (id, created_at, updated_at, active, actionable, linked_task_enabled, day_of_month_mask, day_of_week_mask,"
                    + " end_at_minute, minute_interval, name, priority, run_next_at, schedule_type, scheduled_action, start_at_minute, lock_version, luid,"
                    + " defined_by, hidden) VALUES (" + id + ", now(), now(), true, true, false, 0, 127, 0, 60, 'bg" + id + "', 50,"
                    + " (now() AT TIME ZONE 'UTC') + interval '1 day', 0, 3, 0, 0, gen_random_uuid(), 0, false)"}) {
                st.execute(sql);
            }
        }
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement("INSERT INTO tasks (id, created_at, updated_at, active, priority,"
            + " type, schedule_id, luid, consecutive_failure_count, state) VALUES (nextval('tasks_id_seq'), now(), now(), true, 50, ?, ?, gen_random_uuid(), 0, 0)")) {
            for (String type : taskTypes) {
                st.setString(1, type);
                st.setInt(2, id);
                st.execute();
            }
        }
        return Integer.parseInt(row("SELECT coalesce(max(id), 0) FROM background_jobs"));
    }

    /** Runs the statements, then deletes the schedule, tasks, project, administrator and site that writeSiteAndDueTasks wrote. */
    private static void deleteSite(int id, String... first) throws Exception {
        try (Connection db = repository(); Statement st = db.createStatement()) {
            for (String sql : first) {
                st.execute(sql);
            }
            for (String table : new String[] {"tasks WHERE schedule_id", "schedules WHERE id", "projects WHERE id", "users WHERE id",
                "system_users WHERE id", "sites WHERE id"}) {
                st.execute("DELETE FROM " + table + " = " + id);
            }
        }
    }

    /** The first column of the query's first row. */
    private static String row(String query) throws Exception {
        try (Connection db = repository(); ResultSet result = db.createStatement().executeQuery(query)) {
            assertTrue(result.next(), query);
            return result.getString(1);
        }
    }

    /** Waits for the latest job of the type to finish: its finish code, a space and its notes. */
    private static String finishedJob(String jobType) throws Exception {
        return finishedJob(jobType, 0);
    }

    /** Waits for the latest job of the type queued after the job id to finish: its finish code, a space and its notes. */
    private static String finishedJob(String jobType, int afterId) throws Exception {
        return finishedJob(jobType, afterId, 0);
    }

    /** As above, of the site's jobs only (0: any site's). */
    private static String finishedJob(String jobType, int afterId, int siteId) throws Exception {
        final long end = System.nanoTime() + Duration.ofMinutes(4).toNanos();
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement(
            "SELECT progress, finish_code, notes FROM background_jobs WHERE job_type = ? AND id > ? AND ? IN (0, site_id) ORDER BY id DESC")) {
            st.setString(1, jobType + "\n");
            st.setInt(2, afterId);
            st.setInt(3, siteId);
            while (true) {
                final ResultSet job = st.executeQuery();
                if (job.next() && job.getInt(1) == 100) {
                    return job.getInt(2) + " " + job.getString(3);
                }
                assertTrue(System.nanoTime() < end, jobType + " did not finish:\n" + s_backgrounder.log());
                Thread.sleep(500);
            }
        }
    }
}
