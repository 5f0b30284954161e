package com.elverel.webapps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.servers.ServerNode;
import com.elverel.tdfs.filestore.app.Main;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.context.support.AbstractApplicationContext;

/**
 * The backgrounder's storage jobs with the file store, a start of its own: the file store on (ha2.enabled,
 * ha2.filestore.enabled), extracts kept in it rather than in storage (sos.type.extract.enabled=false, where
 * BackgrounderIT reaps them from storage), the repository's files moving into it (repository.type) and the storage
 * reconciler's triggers on for workbooks. The file store runs in this JVM as its Main starts it (ServerNode), the
 * backgrounder's filestore.port naming it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BackgrounderStorageIT {

    private static ServerNode s_node;

    private static AbstractApplicationContext s_fileStore;

    private static TomcatWebApp s_backgrounder;

    private static long s_largeObject;

    /** The last job before the start: the jobs of this start come after it. */
    private static String s_lastJob;

    @BeforeAll
    static void start() throws Exception {
        s_node = new ServerNode(Files.createTempDirectory("bg-filestore"));
        s_node.service("filestore", "worker_id: 0\n");
        s_fileStore = Main.loadApplicationContext();
        final Properties fileStore = new Properties();
        try (Reader settings = Files.newBufferedReader(s_node.root.resolve("workgroup.properties"))) {
            fileStore.load(settings);
        }
        s_lastJob = row("SELECT coalesce(max(id), 0) FROM background_jobs");
        try (Connection db = repository(); Statement st = db.createStatement()) {
            st.execute("INSERT INTO extracts (id, created_at, updated_at, descriptor, site_id, size) VALUES (9421, now() - interval '2 hours',"
                + " now() - interval '2 hours', 'bgst-orphan', (SELECT id FROM sites WHERE url_namespace = ''), 5), (9422, now(), now(), 'bgst-recent',"
                + " (SELECT id FROM sites WHERE url_namespace = ''), 5)");
            st.execute("INSERT INTO hyper_databases (id, created_at, updated_at, kind, name, site_id, size) SELECT 9421, now() - interval '2 hours',"
                + " now() - interval '2 hours', 0, 'bgst-hyper-orphan', id, 5 FROM sites WHERE url_namespace = '' UNION ALL SELECT 9422, now(), now(), 0,"
                + " 'bgst-hyper-recent', id, 5 FROM sites WHERE url_namespace = ''");
            final ResultSet lo = st.executeQuery("SELECT lo_from_bytea(0, convert_to('a repository file', 'UTF8'))");
            lo.next();
            s_largeObject = lo.getLong(1);
            st.execute("ALTER LARGE OBJECT " + s_largeObject + " OWNER TO rails"); // as the program's own user writes it
            st.execute("INSERT INTO repository_data (id, content, created_at, kind, name, type) VALUES (9421, " + s_largeObject + ", now(), 'file',"
                + " 'bgst.twb', 'twb')");
            st.execute("INSERT INTO schedules (id, created_at, updated_at, active, actionable, linked_task_enabled, day_of_month_mask, day_of_week_mask,"
                + " end_at_minute, minute_interval, name, priority, run_next_at, schedule_type, scheduled_action, start_at_minute, lock_version, luid,"
                + " defined_by, hidden) VALUES (9421, now(), now(), true, true, false, 0, 127, 0, 60, 'bgst', 50, (now() AT TIME ZONE 'UTC') - interval"
                + " '1 minute', 0, 3, 0, 0, gen_random_uuid(), 0, false)");
            for (String type : new String[] {"SosSchedulerTask", "ListExtractsForTDFSDeletionsTask", "DbToTdfsRepositoryMigrationTask"}) {
                st.execute("INSERT INTO tasks (id, created_at, updated_at, active, priority, type, schedule_id, luid, consecutive_failure_count, state)"
                    + " VALUES (nextval('tasks_id_seq'), now(), now(), true, 50, '" + type + "', 9421, gen_random_uuid(), 0, 0)");
            }
        }
        final Map<String, String> settings = new HashMap<>(Map.of("ha2.enabled", "true", "ha2.filestore.enabled", "true",
            "sos.type.extract.enabled", "false", "repository.type", "TDFSBasedRepository", "filestore.port", fileStore.getProperty("filestore.port"),
            "sos.type.workbook.trigger.reconcile", "0 * * * * *", "sos.type.workbook.trigger.tdfsRefreshToReconcile", "0 * * * * *"));
        settings.put("backgrounder.sleep_interval", "1"); // the job runner polls each second
        // the hyper and tde types (a feature's; both or neither kept in the file store), hyper's refreshes due every minute
        settings.putAll(Map.of("features.Hyper_NewStorageSOSTypes", "true", "sos.type.hyper.primary", "tdfs", "sos.type.tde.primary", "tdfs",
            "sos.type.hyper.trigger.tdfsRefreshToFetch", "0 * * * * *", "sos.type.hyper.trigger.tdfsRefreshToDelete", "0 * * * * *"));
        s_backgrounder = TomcatWebApp.start("backgrounder", settings, Map.of(), Duration.ofMinutes(5));
    }

    @AfterAll
    static void stop() throws Exception {
        s_backgrounder.close();
        s_fileStore.close();
        s_node.close();
        try (Connection db = repository(); Statement st = db.createStatement()) {
            for (String sql : new String[] {"DELETE FROM tasks WHERE schedule_id = 9421", "DELETE FROM schedules WHERE id = 9421",
                "DELETE FROM extracts WHERE id IN (9421, 9422)", "DELETE FROM hyper_databases WHERE id IN (9421, 9422)",
                "DELETE FROM repository_data WHERE id = 9421"}) {
                st.execute(sql);
            }
            st.executeQuery("SELECT lo_unlink(oid) FROM pg_largeobject_metadata WHERE oid = " + s_largeObject).close();
        }
    }

    /**
     * The due schedule's tasks: the storage scheduler queues the workbooks' reconcile and the file store's refresh to
     * reconcile; the orphaned extract is deleted and listed for deletion in the file store (a recent one stays); the
     * repository's file moves into the file store, its row keeping the file's tracking id.
     */
    @Test
    @Order(1)
    void reconcilesStorageListsOrphanedExtractsForTheFileStoreAndMigratesRepositoryFilesIntoIt() throws Exception {
        assertTrue(finishedJob(":sos_reconcile").startsWith("0 reconciliation completed for workbook; numItems:"));
        assertTrue(finishedJob(":tdfs_refresh_to_reconcile").startsWith("0 "));
        assertTrue(finishedJob(":list_extracts_for_tdfs_deletions").startsWith("0 "));
        assertEquals("9422", row("SELECT string_agg(id::text, ',') FROM extracts WHERE id IN (9421, 9422)"));
        try (Stream<Path> lists = Files.walk(s_node.root.resolve("filestore/someValidFolderIds"))) {
            assertTrue(lists.filter(Files::isRegularFile).anyMatch(list -> read(list).contains("\n-bgst-orphan")));
        }
        assertTrue(finishedJob(":db_to_tdfs_repository_migration").startsWith("0 "));
        final String trackingId = row("SELECT tracking_id FROM repository_data WHERE id = 9421 AND content IS NULL");
        try (Stream<Path> files = Files.walk(s_node.root.resolve("filestore/repository"))) {
            assertTrue(files.anyMatch(file -> file.endsWith(trackingId + "/" + trackingId) && read(file).equals("a repository file")));
        }
    }

    /**
     * With the file store the hyper type's primary: the storage scheduler queues the refreshes to fetch and to delete;
     * the recent database is listed for the file store to fetch, the unused old one is reaped and listed for deletion.
     */
    @Test
    @Order(2)
    void listsRecentHyperDatabasesForTheFileStoreToFetchAndReapedOnesToDelete() throws Exception {
        assertTrue(finishedJob(":tdfs_refresh_to_fetch").startsWith("0 "));
        assertTrue(finishedJob(":tdfs_refresh_to_delete").startsWith("0 "));
        assertEquals("9422", row("SELECT string_agg(id::text, ',') FROM hyper_databases WHERE id IN (9421, 9422)"));
        try (Stream<Path> lists = Files.walk(s_node.root.resolve("filestore/someValidFolderIds"))) {
            final String all = lists.filter(Files::isRegularFile).map(BackgrounderStorageIT::read).reduce("", String::concat);
            assertTrue(all.contains("hyper\nPARTIAL\n") && all.contains("\n+bgst-hyper-recent\n") && all.contains("\n-bgst-hyper-orphan\n"), all);
        }
    }

    /** With nothing left in the database, the migration ends: its task's schedules are turned off. */
    @Test
    @Order(3)
    void endsTheMigrationByTurningItsSchedulesOffOnceNothingIsLeft() throws Exception {
        final int after = Integer.parseInt(row("SELECT max(id) FROM background_jobs"));
        row("UPDATE schedules SET run_next_at = (now() AT TIME ZONE 'UTC') - interval '1 minute' WHERE id = 9421 RETURNING id");
        final long end = System.nanoTime() + Duration.ofMinutes(4).toNanos();
        while (row("SELECT count(*) FROM background_jobs WHERE job_type = ':db_to_tdfs_repository_migration\n' AND progress = 100 AND id > " + after).equals("0")) {
            assertTrue(System.nanoTime() < end, s_backgrounder.log());
            Thread.sleep(500);
        }
        assertEquals("f", row("SELECT active FROM schedules WHERE id = 9421"));
    }

    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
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
        final long end = System.nanoTime() + Duration.ofMinutes(4).toNanos();
        try (Connection db = repository(); PreparedStatement st = db.prepareStatement(
            "SELECT progress, finish_code, notes FROM background_jobs WHERE job_type = ? AND id > ? ORDER BY id DESC")) {
            st.setString(1, jobType + "\n");
            st.setInt(2, Integer.parseInt(s_lastJob));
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

    private static Connection repository() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:15432/workgroup", "postgres", "");
    }
}
