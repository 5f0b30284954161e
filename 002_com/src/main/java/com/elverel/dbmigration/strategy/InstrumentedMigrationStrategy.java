/*
 * Wraps another strategy and, after it runs, checks which PostgreSQL tables this session still
 * holds locks on. Before delegating, it takes a snapshot of the names in pg_tables. It then times
 * the inner migrate, reads this backend's AccessExclusive and Share locks on ordinary tables, and
 * keeps only tables from the snapshot. A long run that holds such locks, or too many locked
 * tables, is logged as a warning. If the fail flag is set, it is also raised as
 * MigrationException.
 */
package com.elverel.dbmigration.strategy;

import com.elverel.dbmigration.IDatabaseMigration;
import com.elverel.dbmigration.MigrationException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstrumentedMigrationStrategy implements IMigrationStrategy {
    private static final Logger LOG = LoggerFactory.getLogger(InstrumentedMigrationStrategy.class);

    private final IMigrationStrategy m_strategy;
    private final int m_maxAllowedLockTimeSeconds;
    private final int m_maxAllowedLockedTables;
    private final int m_maxLockedTablesOverride;
    private final boolean m_failOnLockConstraintViolation;

    public InstrumentedMigrationStrategy(IMigrationStrategy strategy, int maxAllowedLockTimeSeconds, int maxAllowedLockedTables,
                                         int maxLockedTablesOverride, boolean failOnLockConstraintViolation) {
        m_strategy = strategy;
        m_maxAllowedLockTimeSeconds = maxAllowedLockTimeSeconds;
        m_maxAllowedLockedTables = maxAllowedLockedTables;
        m_maxLockedTablesOverride = maxLockedTablesOverride;
        m_failOnLockConstraintViolation = failOnLockConstraintViolation;
    }

    @Override
    public void migrate(IDatabaseMigration migration, Connection connection) throws SQLException {
        // A migration may declare its own table limit. Null means the default is used. A value
        // above the override ceiling is warned about, or rejected when failing is enabled;
        // otherwise it still serves as the limit checked below.
        Integer maxAllowedLockedTables = migration.maxTablesLocked();

        if (maxAllowedLockedTables == null) {
            maxAllowedLockedTables = m_maxAllowedLockedTables;
        } else if (maxAllowedLockedTables > m_maxLockedTablesOverride) {
            final String message = String.format("Migration %s tried to override lock limit %d to %d, override limit is %d.",
                    migration, m_maxAllowedLockedTables, maxAllowedLockedTables, m_maxLockedTablesOverride);
            LOG.warn(message);
            if (m_failOnLockConstraintViolation) {
                throw new MigrationException(message);
            }
        }

        // Taken before the migration, so tables the migration creates are dropped by retainAll and
        // never count as locked.
        final Set<String> existentTables = getExistentTables(connection);

        long time = System.currentTimeMillis();
        m_strategy.migrate(migration, connection);
        long duration = System.currentTimeMillis() - time;
        Set<String> lockedTables = getLockedTables(connection);
        lockedTables.retainAll(existentTables);

        // The limit is in seconds and duration is in milliseconds. With 10 seconds, a 12000 ms run
        // still holding a lock on any pre-existing table triggers this. The long literal keeps the
        // product from overflowing int.
        if (duration > m_maxAllowedLockTimeSeconds * 1000L && !lockedTables.isEmpty()) {
            final String message = String.format("Migration %s took %d milliseconds while locking: %s.", migration, duration, lockedTables);
            LOG.warn(message);
            if (m_failOnLockConstraintViolation) {
                throw new MigrationException(message);
            }
        }
        // Example: with a limit of 2, locks on three existing tables produce a warning that lists
        // all three.
        if (lockedTables.size() > maxAllowedLockedTables) {
            final String message = String.format("Migration %s locked tables: %s.", migration, lockedTables);
            LOG.warn(message);
            if (m_failOnLockConstraintViolation) {
                throw new MigrationException(message);
            }
        }
    }

    /**
     * Locks are read on the same connection after the migration, filtered by pg_backend_pid, so
     * only locks this backend has not yet released appear.
     */
    Set<String> getLockedTables(Connection connection) throws SQLException {
        Set<String> ret = new HashSet<>();
        try (Statement st = connection.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT DISTINCT pg_class.relname AS table FROM pg_locks " +
                    " LEFT JOIN pg_class ON pg_locks.relation = pg_class.oid WHERE pg_locks.pid = pg_backend_pid() " +
                    " AND pg_locks.mode IN ('AccessExclusiveLock', 'ShareLock') " +
                    " AND pg_locks.locktype = 'relation' " +
                    " AND pg_class.relkind = 'r'");
            while (rs.next()) {
                ret.add(rs.getString("table"));
            }
        }
        return ret;
    }

    Set<String> getExistentTables(Connection connection) throws SQLException {
        Set<String> ret = new HashSet<>();
        try (Statement st = connection.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT tablename FROM pg_tables");
            while (rs.next()) {
                ret.add(rs.getString("tablename"));
            }
        }
        return ret;
    }
}
