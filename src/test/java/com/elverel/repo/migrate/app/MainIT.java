package com.elverel.repo.migrate.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The repository migrator as its README row starts it (Main, the node settings), against a
 * PostgreSQL 15 of its own (Debian's, started here on a free loopback port) that holds the two
 * tables the migrator reads and writes.
 */
class MainIT {
    private static final String PG_BIN = "/usr/lib/postgresql/15/bin/";
    private static Path pgDir;
    private static int pgPort;

    @BeforeAll
    static void startRepository() throws Exception {
        pgDir = Files.setPosixFilePermissions(Files.createTempDirectory("migrator-pg"), PosixFilePermissions.fromString("rwxrwxrwx"));
        pgPort = freePort();
        asPostgres(PG_BIN + "initdb", "-D", pgDir + "/data", "-U", "postgres", "-A", "trust");
        asPostgres(PG_BIN + "pg_ctl", "-D", pgDir + "/data", "-w", "-l", pgDir + "/pg.log", "-o",
                "-p " + pgPort + " -k " + pgDir + " -c listen_addresses=127.0.0.1", "start");
        // The repository's owner is its application user (jdbc.username of the node settings).
        try (Connection c = connect("postgres", "postgres"); Statement s = c.createStatement()) {
            s.execute("CREATE ROLE rails LOGIN");
            s.execute("CREATE DATABASE workgroup OWNER rails");
        }
        try (Connection c = connect("workgroup"); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE global_settings (id serial PRIMARY KEY, name varchar(255) UNIQUE NOT NULL,"
                    + " setting_type varchar(255), value text, default_value text, created_at timestamp, updated_at timestamp)");
            s.execute("CREATE TABLE repository_data (id bigserial PRIMARY KEY, name varchar(255), content oid,"
                    + " type varchar(255), tracking_id varchar(255), kind varchar(255), created_at timestamp)");
        }
        Path connections = pgDir.resolve("connections.properties");
        Files.write(connections, ("pgsql.host=127.0.0.1\npgsql.port=" + pgPort + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("config.properties", Paths.get("002_com/src/main/node/workgroup.properties").toUri().toString());
        System.setProperty("connections.properties", connections.toUri().toString());
    }

    @AfterAll
    static void stopRepository() throws Exception {
        asPostgres(PG_BIN + "pg_ctl", "-D", pgDir + "/data", "-m", "immediate", "stop");
    }

    @BeforeEach
    void emptyRepository() throws Exception {
        execute("DELETE FROM global_settings", "DELETE FROM repository_data");
    }

    @Test
    void aFreshRepositoryIsRecordedAtTheLatestVersion() throws Exception {
        Main.start();

        assertEquals("5", query("SELECT value FROM global_settings WHERE name = 'repository version'"));
    }

    @Test
    void contentTheFileStoreDoesNotTakeStaysAndTheRepositoryStaysAtVersion4() throws Exception {
        execute("INSERT INTO global_settings (name, setting_type, value) VALUES ('repository version', 'integer', '4')",
                "INSERT INTO repository_data (name, tracking_id, content) VALUES ('a', 'a1', lo_from_bytea(0, 'hello'))");

        Main.start();

        assertEquals("4", query("SELECT value FROM global_settings WHERE name = 'repository version'"));
        assertEquals("hello", query("SELECT convert_from(lo_get(content), 'UTF8') FROM repository_data"));
    }

    private static void execute(String... statements) throws Exception {
        try (Connection c = connect("workgroup"); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }

    private static String query(String sql) throws Exception {
        try (Connection c = connect("workgroup"); Statement s = c.createStatement(); ResultSet r = s.executeQuery(sql)) {
            assertTrue(r.next(), sql);
            return r.getString(1);
        }
    }

    private static Connection connect(String database) throws Exception {
        return connect(database, "rails");
    }

    private static Connection connect(String database, String user) throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + pgPort + "/" + database, user, "");
    }

    /** PostgreSQL refuses to run as root: as root, its programs run as the postgres user. */
    static void asPostgres(String... command) throws Exception {
        List<String> line = new ArrayList<>();
        if ("root".equals(System.getProperty("user.name"))) {
            line.addAll(Arrays.asList("runuser", "-u", "postgres", "--"));
        }
        line.addAll(Arrays.asList(command));
        File log = pgDir.resolve("command.log").toFile();
        Process process = new ProcessBuilder(line).redirectErrorStream(true).redirectOutput(log).start();
        assertEquals(0, process.waitFor(), new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
