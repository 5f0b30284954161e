/*
 * Applies bundled SQL migration scripts once each and records them in a history table.
 * runMigrations makes sure the schema and history table exist, then for each name in MIGRATIONS
 * checks the history and applies only the missing ones. apply loads the script from the class path
 * and runs it together with its history row in one transaction. Any SQL or I/O failure stops the
 * run, is logged, and yields false.
 */
package com.vallalor.datamonitoring.data.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Brings the Data Monitoring database schema up to date: runs, in order, each migration script
 * ({@link #MIGRATIONS}, resources beside this class under {@code migrations/}) not yet recorded in
 * {@code datamonitoring_data.schema_migrations}, each in its own transaction together with its
 * record.
 */
@Component
public class MigrationRunner {

    private static final Logger LOGGER = LoggerFactory.getLogger(MigrationRunner.class);

    /** The migrations, oldest first. */
    static final String[] MIGRATIONS = {"V1__data_fetcher_schema.sql"};

    /**
     * Runs in autocommit mode before any migration; IF NOT EXISTS lets it run again on every
     * startup without error.
     */
    private static final String CREATE_HISTORY =
            "CREATE SCHEMA IF NOT EXISTS datamonitoring_data; "
            + "CREATE TABLE IF NOT EXISTS datamonitoring_data.schema_migrations "
            + "(version text PRIMARY KEY, applied_at timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP);";
    private static final String SELECT_APPLIED =
            "SELECT 1 FROM datamonitoring_data.schema_migrations WHERE version = ?;";
    private static final String INSERT_APPLIED =
            "INSERT INTO datamonitoring_data.schema_migrations (version) VALUES (?);";

    /** Whether every migration is applied (false, logged, if one fails). */
    public boolean runMigrations(DataSource dataSource) {
        try (Connection connection = dataSource.getConnection()) {
            // Autocommit is set explicitly because the history setup and the applied-checks run
            // outside the per-migration transactions.
            connection.setAutoCommit(true);
            try (Statement statement = connection.createStatement()) {
                statement.execute(CREATE_HISTORY);
            }
            // The order of MIGRATIONS is the order of application; a failure stops the loop, so
            // later scripts wait for the next run.
            for (String migration : MIGRATIONS) {
                if (isApplied(connection, migration)) {
                    continue;
                }
                apply(connection, migration);
                LOGGER.info("Applied Data Monitoring migration {}", migration);
            }
            return true;
        } catch (SQLException | IOException e) {
            LOGGER.error("Data Monitoring migrations failed", e);
            return false;
        }
    }

    private static boolean isApplied(Connection connection, String migration) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(SELECT_APPLIED)) {
            statement.setString(1, migration);
            try (ResultSet result = statement.executeQuery()) {
                // Any row means the version is recorded; the query selects a constant, so only
                // whether a row exists matters.
                return result.next();
            }
        }
    }

    private static void apply(Connection connection, String migration) throws SQLException, IOException {
        final String script;
        // Resolved relative to this class's package, e.g. migrations/V1__data_fetcher_schema.sql
        // next to MigrationRunner.
        try (InputStream in = MigrationRunner.class.getResourceAsStream("migrations/" + migration)) {
            if (in == null) {
                throw new IOException("Migration " + migration + " is not on the class path");
            }
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        connection.setAutoCommit(false);
        try (Statement statement = connection.createStatement();
             PreparedStatement record = connection.prepareStatement(INSERT_APPLIED)) {
            statement.execute(script);
            record.setString(1, migration);
            record.executeUpdate();
            // Script and history row commit together, so a script that fails leaves no record and
            // is tried again on the next run.
            connection.commit();
        } catch (SQLException e) {
            connection.rollback();
            throw e;
        } finally {
            // Restores autocommit on every path, so the next isApplied check runs outside a
            // transaction.
            connection.setAutoCommit(true);
        }
    }
}
