/*
 * Wraps another strategy with retries for PostgreSQL lock contention. Each attempt first
 * terminates backends that have been idle in a transaction while holding relation locks past a
 * threshold. It then sets a transaction-local lock_timeout and delegates. A lock-not-available or
 * deadlock SQL state counts as a retryable failure, and any other error is rethrown. Attempts run
 * in rounds of a fixed count, and each round raises the timeout by a step until it exceeds the
 * maximum, after which MigrationException is thrown.
 */
package com.elverel.dbmigration.strategy;

import com.elverel.dbmigration.IDatabaseMigration;
import com.elverel.dbmigration.MigrationException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.postgresql.util.PGInterval;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveMigrationStrategy implements IMigrationStrategy {
    private static final Logger LOG = LoggerFactory.getLogger(LiveMigrationStrategy.class);

    /**
     * SQLSTATE codes PostgreSQL reports for an expired lock_timeout and for a detected deadlock;
     * only these two lead to a retry.
     */
    static final String PSQL_STATE_LOCK_NOT_AVAILABLE = "55P03";
    static final String PSQL_STATE_DEADLOCK_DETECTED = "40P01";

    private final IMigrationStrategy m_strategy;
    private final int m_initialLockTimeoutSeconds;
    private final int m_maxLockTimeoutSeconds;
    private final int m_retryDelaySeconds;
    private final int m_maxAttemptsPerLockTimeout;
    private final int m_lockTimeoutIncrementSeconds;
    private final int m_terminateIdleTransactionsAfterSeconds;

    public LiveMigrationStrategy(IMigrationStrategy strategy, int initialLockTimeoutSeconds, int maxLockTimeoutSeconds,
                                 int retryDelaySeconds, int maxAttemptsPerLockTimeout, int lockTimeoutIncrementSeconds,
                                 int terminateIdleTransactionsAfterSeconds) {
        m_strategy = strategy;
        m_initialLockTimeoutSeconds = initialLockTimeoutSeconds;
        m_maxLockTimeoutSeconds = maxLockTimeoutSeconds;
        m_retryDelaySeconds = retryDelaySeconds;
        m_maxAttemptsPerLockTimeout = maxAttemptsPerLockTimeout;
        m_lockTimeoutIncrementSeconds = lockTimeoutIncrementSeconds;
        m_terminateIdleTransactionsAfterSeconds = terminateIdleTransactionsAfterSeconds;
    }

    @Override
    public void migrate(IDatabaseMigration migration, Connection connection) throws SQLException {
        int lockTimeout = m_initialLockTimeoutSeconds;
        boolean success = false;
        boolean firstTime = true;

        // Example: initial 5, maximum 15, step 5 and 3 attempts per round give up to nine
        // attempts. Their timeouts are 5, 5, 5, 10, 10, 10, 15, 15, 15 seconds, with a delay
        // before every attempt except the first.
        while (!success && lockTimeout <= m_maxLockTimeoutSeconds) {
            int attempts = 0;

            while (!success && attempts < m_maxAttemptsPerLockTimeout) {
                // Do not wait before the first attempt.
                if (!firstTime) {
                    LOG.info("Waiting {} second(s) before retrying {}.", m_retryDelaySeconds, migration);
                    sleep();
                    // sleep() restores the interrupt flag instead of throwing, so the interruption
                    // is detected here and ends the retry loop.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new MigrationException("Interrupted while waiting to retry " + migration + ".");
                    }
                }
                firstTime = false;
                ++attempts;

                LOG.info("Attempt {} of {} with {} second(s) lock timeout for {}.", attempts, m_maxAttemptsPerLockTimeout,
                        lockTimeout, migration);
                // Runs before every attempt, because a session idle in a transaction can keep
                // holding locks the migration needs, and each timeout would then expire.
                terminateIdleTransactions(connection);
                try {
                    // Set on each attempt because the timeout grows between rounds and a LOCAL
                    // setting lasts only until the current transaction ends.
                    setSessionLockTimeout(connection, lockTimeout);
                    m_strategy.migrate(migration, connection);
                    success = true;
                } catch (SQLException e) {
                    // Called before deciding whether to retry, so the lock holders present at the
                    // moment of failure are logged even when the error is rethrown.
                    printServerActivityDebugInfo(connection);
                    // String.valueOf turns a null SQL state into the text "null", which reaches
                    // default and rethrows instead of failing the switch with a
                    // NullPointerException.
                    switch (String.valueOf(e.getSQLState())) {
                        case PSQL_STATE_LOCK_NOT_AVAILABLE:
                        case PSQL_STATE_DEADLOCK_DETECTED:
                            break;
                        default:
                            throw e;
                    }
                }
            }
            lockTimeout += m_lockTimeoutIncrementSeconds;
        }

        if (!success) {
            throw new MigrationException("Giving up after transaction failed to acquire required locks.");
        }
    }

    private void setSessionLockTimeout(Connection connection, int lockTimeoutSeconds) throws SQLException {
        try (Statement st = connection.createStatement()) {
            // lock_timeout is given in milliseconds.
            st.execute(String.format("SET LOCAL lock_timeout = %d", lockTimeoutSeconds * 1000L));
        }
    }

    void sleep() {
        try {
            Thread.sleep(m_retryDelaySeconds * 1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns one row per distinct idle pid matched, so counting rows gives the number of backends
     * targeted by pg_terminate_backend.
     */
    private void terminateIdleTransactions(Connection connection) throws SQLException {
        printIdleTransactionsDebugInfo(connection);
        try (PreparedStatement pst = connection.prepareStatement("" +
                "SELECT " +
                " pg_terminate_backend(a.pid) " +
                "FROM " +
                " pg_locks l " +
                " LEFT JOIN pg_stat_activity a ON l.pid = a.pid " +
                "WHERE " +
                " l.locktype = 'relation' " +
                " AND NOW() - a.state_change >= ? " +
                " AND a.state = 'idle in transaction' " +
                "GROUP BY a.pid")) {
            // PGInterval arguments are years, months, days, hours, minutes and seconds. With 30, a
            // transaction idle for 30 seconds or more qualifies.
            pst.setObject(1, new PGInterval(0, 0, 0, 0, 0, m_terminateIdleTransactionsAfterSeconds));
            int count = 0;
            try (ResultSet rs = pst.executeQuery()) {
                while (rs.next()) {
                    ++count;
                }
            }
            if (count > 0) {
                LOG.warn("{} transaction(s) forcibly terminated", count);
            }
        }
    }

    /**
     * Logs relation locks of transactions open longer than one second, granted or not, with their
     * timings and query. A failure here is only logged, so it never replaces the migration's own
     * error.
     */
    private void printServerActivityDebugInfo(Connection connection) {
        try (Statement st = connection.createStatement()) {
            ResultSet rs = st.executeQuery("" +
                    "SELECT " +
                    " pg_class.relname AS table, " +
                    " pg_locks.mode AS mode, " +
                    " pg_locks.granted AS granted, " +
                    " NOW() - pg_stat_activity.xact_start AS transaction_time, " +
                    " NOW() - pg_stat_activity.query_start AS statement_time, " +
                    " pg_stat_activity.query AS query " +
                    "FROM " +
                    " pg_locks " +
                    " LEFT JOIN pg_class ON pg_locks.relation = pg_class.oid " +
                    " LEFT JOIN pg_stat_activity ON pg_locks.pid = pg_stat_activity.pid " +
                    "WHERE " +
                    " pg_locks.locktype = 'relation' " +
                    " AND " +
                    " NOW() - pg_stat_activity.xact_start > interval '1 second' " +
                    "ORDER BY pg_locks.granted --for display purposes");
            while (rs.next()) {
                // Line breaks in the query text are replaced with spaces so each log entry stays
                // on one line.
                LOG.warn("Server activity: {} {} lock on {}. Statement time: {}, transaction time: {}. Query: {}",
                        rs.getBoolean("granted") ? "Granted" : "Not granted",
                        rs.getObject("mode"), rs.getObject("table"), rs.getTime("statement_time"),
                        rs.getTime("transaction_time"),
                        rs.getString("query").replaceAll("\\r?\\n", " "));
            }
        } catch (SQLException ex) {
            LOG.warn("Cannot print activity debug info");
        }
    }

    /**
     * Uses the same filter and threshold as terminateIdleTransactions and runs just before it, so
     * the queries of the sessions about to be ended are logged. Errors are swallowed with a
     * warning.
     */
    void printIdleTransactionsDebugInfo(Connection connection) throws SQLException {
        try (PreparedStatement pst = connection.prepareStatement("" +
                "SELECT DISTINCT " +
                "  NOW() - a.state_change AS time_since_last_change, " +
                " a.query AS query " +
                "FROM " +
                " pg_locks l " +
                " LEFT JOIN pg_stat_activity a ON l.pid = a.pid " +
                "WHERE " +
                " l.locktype = 'relation' " +
                " AND NOW() - a.state_change >= ? " +
                " AND a.state = 'idle in transaction'")) {

            pst.setObject(1, new PGInterval(0, 0, 0, 0, 0, m_terminateIdleTransactionsAfterSeconds));

            ResultSet rs = pst.executeQuery();
            while (rs.next()) {
                LOG.warn("Hanging transaction: idle for {} query: {}", rs.getObject("time_since_last_change"),
                        rs.getString("query").replaceAll("\\r?\\n", " "));
            }
        } catch (SQLException ex) {
            LOG.warn("Cannot print idle transactions debug info");
        }
    }
}
