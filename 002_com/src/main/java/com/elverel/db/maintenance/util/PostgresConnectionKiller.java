/*
 * Ends database connections that the configured JDBC user opened before a cutoff. It retries
 * gentle kills until none remain or a configured time runs out, then optionally force-kills the
 * rest. The public entry point takes the cutoff from the helper's database clock and closes the
 * helper afterwards, while the package-visible overload takes the helper and cutoff directly for
 * tests. Retry length, pause and the force flag are read from configuration on each run.
 */
package com.elverel.db.maintenance.util;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PostgresConnectionKiller
{
    private static final Logger LOGGER = LoggerFactory.getLogger(PostgresConnectionKiller.class);

    public static final String DATASOURCE_USERNAME_KEY = "jdbc.username";
    /**
     * When unset, killOldConnections falls back to a 1000 ms retry window, a 100 ms pause between
     * passes, and force kill enabled.
     */
    static final String RETRY_DURATION = "databasemaintenance.connectionreaper.retry_time_duration_millis";
    static final String ITERATION_DELAY = "databasemaintenance.connectionreaper.retry_iteration_delay_millis";
    static final String FORCE_KILL = "databasemaintenance.connectionreaper.force_kill_after_retry_time";

    @Autowired
    private IConfiguration m_configuration;

    /**
     * Resolved once in the constructor, so a later configuration change does not alter whose
     * connections are targeted.
     */
    private String m_connUserName;

    @Autowired
    public PostgresConnectionKiller(IConfiguration appEnv)
    {
        m_configuration = appEnv;
        m_connUserName = getConnectionClientUsername(m_configuration);
    }

    public int killOldConnections(DataSource dataSource, String databaseName)
    {
        try (PostgresConnectionKillerHelper helper = new PostgresConnectionKillerHelper(m_connUserName, dataSource))
        {
            // The cutoff comes from the database server's clock rather than this JVM's clock.
            return killOldConnections(helper, helper.getDbNow(), databaseName);
        }
    }

    @VisibleForTesting
    int killOldConnections(PostgresConnectionKillerHelper helper, Timestamp cutoff, String databaseName)
    {
        final Duration retryDuration =
                Duration.ofMillis(m_configuration.getProperty(RETRY_DURATION, Integer.class, 1000));
        final Duration delayDuration =
                Duration.ofMillis(m_configuration.getProperty(ITERATION_DELAY, Integer.class, 100));
        final boolean forceKill = m_configuration.getProperty(FORCE_KILL, Boolean.class, true);

        int killedConnectionTotal = 0;
        int iterationCount = 0;
        int candidateCount;

        LOGGER.info("Killing off connections for {} that were started before {}", m_connUserName, cutoff);
        try
        {
            Instant start = Instant.now();

            // Candidates are counted again on every pass. The loop ends when the count is zero,
            // when one pass kills at least as many as it counted, or when the retry window has
            // elapsed.
            while ((candidateCount = helper.getOldConnectionCount(cutoff, databaseName)) > 0)
            {
                iterationCount++;

                LOGGER.info("There are {} candidate connections to kill in iteration {}", candidateCount, iterationCount);

                List<PostgresConnectionInfo> connInfo = helper.killOldConnections(cutoff, false, databaseName);

                logKilledConnections(connInfo, false);

                int killedConnections = connInfo.size();
                LOGGER.info("Killed {} connections out of {} candidates", killedConnections, candidateCount);

                killedConnectionTotal += killedConnections;

                // With 5 candidates and 5 killed the loop stops; with 3 killed it continues, and a
                // kill count above the earlier count also stops it.
                if (candidateCount <= killedConnections)
                {
                    LOGGER.info("Killed all candidate connections in iteration {}", iterationCount);
                    break;
                }

                // Elapsed time is measured from before the first count, so pauses and kill time
                // both use up the retry window.
                Duration elapsed = Duration.ofMillis(ChronoUnit.MILLIS.between(start, Instant.now()));

                boolean timedOut = elapsed.compareTo(retryDuration) >= 0;
                // For example, with the 1000 ms default, a pass that ends at 1020 ms with
                // connections still left triggers exactly one force kill or none, and the loop
                // stops without counting again.
                if (timedOut)
                {
                    if (forceKill)
                    {
                        LOGGER.info("Graceful connection killing timed out after {}; now force-killing all " +
                                "connections created before {}", elapsed.toString(), cutoff);

                        connInfo = helper.killOldConnections(cutoff, true, databaseName);
                        logKilledConnections(connInfo, true);

                        killedConnections = connInfo.size();
                        LOGGER.info("Force-killed {} connections", killedConnections);

                        killedConnectionTotal += killedConnections;
                        break;
                    }
                    else
                    {
                        LOGGER.info("Graceful connection killing timed out after {}; not force-killing", elapsed);
                        break;
                    }

                }

                LOGGER.info("Pausing {} after iteration {} before our next attempt to kill remaining connections " +
                                "created before {}", delayDuration, iterationCount, cutoff);
                helper.pause(delayDuration);
            }
        }
        catch (SQLException e)
        {
            LOGGER.error("Failure trying to reap old connections by cutoff {}", cutoff, e);
            // SQLException is rethrown unchecked, so callers of either overload see a
            // RuntimeException and no kill total.
            throw new RuntimeException(e);
        }

        LOGGER.info("Finished killing {} old connections after {} iterations", killedConnectionTotal, iterationCount);
        return killedConnectionTotal;
    }

    private String getConnectionClientUsername(IConfiguration config)
    {
        // Defaults to the username "rails" when jdbc.username is not configured.
        return config.getProperty(DATASOURCE_USERNAME_KEY, String.class, "rails");
    }

    /**
     * Writes one line per killed connection, at info level for forced kills and at debug level for
     * gentle ones; an empty list produces a single debug line.
     */
    private void logKilledConnections(List<PostgresConnectionInfo> connectionInfoList, boolean logHigherLevel)
    {
        if (connectionInfoList.isEmpty())
        {
            LOGGER.debug("Killed no connections");
            return;
        }

        connectionInfoList.stream()
                .map(info -> "Killed connection(s) : " + info.toString())
                .forEach(logHigherLevel ? LOGGER::info : LOGGER::debug);
    }

}
