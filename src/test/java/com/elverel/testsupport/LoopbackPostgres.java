/*
 * Creates a private PostgreSQL 15 cluster in a temporary folder: initdb with trust authentication,
 * then pg_ctl start on a free loopback port with its Unix socket in that folder. The constructor
 * also creates the rails login and the workgroup database it owns. Both execute and connect use
 * JDBC over TCP, and stop shuts the cluster down immediately. asPostgres runs each server program,
 * switching to the postgres user when running as root, and fails with the program's output if it
 * exits non-zero.
 */
package com.elverel.testsupport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A PostgreSQL 15 cluster of a test's own (Debian's binaries) on a free loopback port, trusting
 * every local user, with the database workgroup owned by the repository's application user rails.
 */
public final class LoopbackPostgres {
    private static final String PG_BIN = "/usr/lib/postgresql/15/bin/";

    private final Path m_dir;
    private final int m_port;

    public LoopbackPostgres() throws Exception {
        // World-writable, so the postgres user can create the data folder, log and socket here
        // when the programs run through runuser.
        m_dir = Files.setPosixFilePermissions(Files.createTempDirectory("loopback-pg"), PosixFilePermissions.fromString("rwxrwxrwx"));
        // A free port is chosen and the socket closed again, so the server can bind that port
        // itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            m_port = socket.getLocalPort();
        }
        // The superuser is postgres, and trust lets every local user connect without a password.
        asPostgres(PG_BIN + "initdb", "-D", m_dir + "/data", "-U", "postgres", "-A", "trust");
        // -w waits until the server accepts connections; -k puts the socket in the temporary
        // folder, and listen_addresses limits TCP to 127.0.0.1.
        asPostgres(PG_BIN + "pg_ctl", "-D", m_dir + "/data", "-w", "-l", m_dir + "/pg.log", "-o",
                "-p " + m_port + " -k " + m_dir + " -c listen_addresses=127.0.0.1", "start");
        // Connects as the superuser to its default database, since workgroup does not exist yet.
        try (Connection c = connect("postgres", "postgres"); Statement s = c.createStatement()) {
            s.execute("CREATE ROLE rails LOGIN");
            s.execute("CREATE DATABASE workgroup OWNER rails");
        }
    }

    public int getPort() {
        return m_port;
    }

    /** A connections.properties that points the programs at this cluster. */
    public Path connectionsProperties() throws Exception {
        // The file is written into the cluster's folder and its path is returned for the programs'
        // settings.
        return Files.write(m_dir.resolve("connections.properties"),
                ("pgsql.host=127.0.0.1\npgsql.port=" + m_port + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the statements in workgroup as rails. */
    public void execute(String... statements) throws Exception {
        try (Connection c = connect("workgroup", "rails"); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }

    public Connection connect(String database, String user) throws Exception {
        // The empty password is accepted because of trust authentication.
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + m_port + "/" + database, user, "");
    }

    public void stop() throws Exception {
        // Immediate mode stops the server without waiting for open connections to close.
        asPostgres(PG_BIN + "pg_ctl", "-D", m_dir + "/data", "-m", "immediate", "stop");
    }

    /** PostgreSQL refuses to run as root: as root, its programs run as the postgres user. */
    private void asPostgres(String... command) throws Exception {
        List<String> line = new ArrayList<>();
        // Decided by the JVM's user.name, not by the OS user id.
        if ("root".equals(System.getProperty("user.name"))) {
            line.addAll(Arrays.asList("runuser", "-u", "postgres", "--"));
        }
        line.addAll(Arrays.asList(command));
        // Each command overwrites the same command.log, so a failure shows only the last command's
        // output.
        File log = m_dir.resolve("command.log").toFile();
        Process process = new ProcessBuilder(line).redirectErrorStream(true).redirectOutput(log).start();
        // Waits for the program to exit and fails unless the exit code is 0, with the log as the
        // message.
        assertEquals(0, process.waitFor(), new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
    }
}
