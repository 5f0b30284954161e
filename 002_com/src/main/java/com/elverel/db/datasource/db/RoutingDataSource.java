package com.elverel.db.datasource.db;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.db.datasource.config.DataSourceOptions;
import com.elverel.db.datasource.db.selector.IServiceLeaderConsumer;
import com.elverel.db.datasource.db.selector.IServiceLeaderSelector;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.AbstractDataSource;

/**
 * Datasource which tracks the master instance of a database.
 */
public class RoutingDataSource extends AbstractDataSource implements IServiceLeaderConsumer
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(RoutingDataSource.class);

    /**
     * Null means no master is known, and callers then block in waitForMaster. It is only swapped
     * through setMasterHolder, under m_masterLock.
     */
    private final AtomicReference<Holder> m_master = new AtomicReference<>();
    private final DataSourceOptions m_dataSourceOptions;
    private final IServiceLeaderSelector m_leaderSelector;
    private final ICallback m_callback;
    private final Properties m_clientInfoProperties;
    private final MonitoredConnectionFactory m_monitoredConnectionFactory;
    /**
     * In milliseconds. The default is 5000, and setWaitForMasterMax only accepts values of 0 or
     * more.
     */
    private int m_waitForMasterMax;
    private ConnectionWaitTimeTracker m_connTracker;

    /**
     * Does nothing until setupWaitTimeTracker runs when a master is installed. It stays a no-op if
     * no wait-time tracker was configured.
     */
    private BiConsumer<Boolean, Duration> m_connectionWaitTimeRecorderFn = (success, duration) -> { };

    // These fields and synchronization primitives let a connection request that arrives while
    // no master instance is known wait up to m_waitForMasterMax ms for the master to be set
    // before throwing an exception.
    private final ReentrantLock m_masterLock = new ReentrantLock();
    private final Condition m_masterAvailableCondition = m_masterLock.newCondition();

    @VisibleForTesting
    Consumer<Long> m_waitingOnMasterCallback =
            (Long waitMs) -> S_LOGGER.info("Waiting for up to {} ms for master repository instance to be set", waitMs);

    public RoutingDataSource(IServiceLeaderSelector leaderSelector, ICallback callback,
                             IAppConfig appConfig, DataSourceOptions dataSourceOptions)
    {
        // Every data source for a master is created and destroyed through this callback, so it is
        // required.
        Preconditions.checkArgument(callback != null, "factory is null");

        m_leaderSelector = leaderSelector;
        m_callback = callback;
        m_waitForMasterMax = 5000;
        m_clientInfoProperties = new Properties();
        m_dataSourceOptions = dataSourceOptions;

        m_clientInfoProperties.put("ApplicationName",
                m_dataSourceOptions.getApplicationName());
        // Falls back to "localhost" when the local host name cannot be resolved.
        m_clientInfoProperties.put("ClientHostName", getLocalHostName());
        m_monitoredConnectionFactory = new MonitoredConnectionFactory(appConfig);

        Boolean waitTimeLogging = appConfig.getProperty(
                "jdbc.connections.conn_wait_time_logging.enabled", Boolean.class)
                .orElse(false);
        Boolean waitTimeSendToNR = appConfig.getProperty(
                "jdbc.connections.conn_wait_time_send_to_newrelic.enabled", Boolean.class)
                .orElse(false);
        Boolean waitTimeStats = appConfig.getProperty(
                "jdbc.connections.conn_wait_time_stats_logging.enabled", Boolean.class)
                .orElse(false);

        // The tracker is built only if at least one of the three flags is true, and only then is
        // the threshold property read. Otherwise m_connTracker stays null and wait times are
        // dropped.
        if (waitTimeLogging || waitTimeSendToNR || waitTimeStats)
        {
            Double threshold = appConfig.getDouble(
                    "jdbc.connections.conn_wait_time_logging.threshold_ms");
            m_connTracker = new ConnectionWaitTimeTracker(threshold, waitTimeLogging,
                    waitTimeSendToNR, waitTimeStats, m_dataSourceOptions.getApplicationName());
        }
    }

    @Override
    public Connection getConnection()
            throws SQLException
    {
        // Timing starts before waitForMaster, so the recorded duration includes time spent waiting
        // for a master. A timeout thrown by waitForMaster happens outside the try below and is not
        // recorded.
        Instant start = Instant.now();
        DataSource ds = waitForMaster();
        Connection connection;

        try
        {
            connection = ds.getConnection();
            m_connectionWaitTimeRecorderFn.accept(true, Duration.between(start, Instant.now()));
        }
        catch (Exception ex)
        {
            m_connectionWaitTimeRecorderFn.accept(false, Duration.between(start, Instant.now()));
            throw ex;
        }

        return monitored(connection);
    }

    @Override
    public Connection getConnection(String username, String password)
            throws SQLException
    {
        // Same flow as getConnection(), with explicit credentials passed to the master's data
        // source.
        Instant start = Instant.now();
        DataSource ds = waitForMaster();
        Connection connection;

        try
        {
            connection = ds.getConnection(username, password);
            m_connectionWaitTimeRecorderFn.accept(true, Duration.between(start, Instant.now()));
        }
        catch (Exception ex)
        {
            m_connectionWaitTimeRecorderFn.accept(false, Duration.between(start, Instant.now()));
            throw ex;
        }

        return monitored(connection);
    }

    /**
     * Client info goes on the raw pool connection before it is wrapped by the monitored factory; a
     * connection that fails either step is closed.
     */
    private Connection monitored(Connection connection)
            throws SQLException
    {
        try
        {
            connection.setClientInfo(m_clientInfoProperties);
            return m_monitoredConnectionFactory.build(connection);
        }
        catch (Exception ex)
        {
            try
            {
                connection.close();
            }
            catch (SQLException closeEx)
            {
                ex.addSuppressed(closeEx);
            }
            throw ex;
        }
    }

    /**
     * Start tracking instances of this pool.
     */
    @PostConstruct
    public void init()
    {
        // Starts from no master. The consumer is set before start so that updates from the
        // selector reach this instance.
        setMasterHolder(null);
        m_leaderSelector.setConsumer(this);
        m_leaderSelector.start();
    }

    /**
     * Stop tracking instances of this pool and release all resources.
     */
    @PreDestroy
    public void close()
    {
        // The selector is stopped first, so no setTarget can install a new master after the
        // current one is cleared and destroyed.
        m_leaderSelector.stop();

        Holder entry = setMasterHolder(null);
        if (entry != null)
        {
            destroy(entry);
        }

        if (m_connTracker != null)
        {
            m_connTracker.close();
        }
    }

    /**
     * Swaps the master under the lock and returns the previous holder, which the caller must
     * destroy. Waiters are woken only when a non-null holder is set; clearing wakes no one.
     */
    Holder setMasterHolder(Holder masterHolder)
    {
        m_masterLock.lock();
        Holder oldValue;

        try
        {
            oldValue = m_master.getAndSet(masterHolder);

            if (masterHolder != null)
            {
                triggerAvailableCondition();
            }
        }
        finally
        {
            m_masterLock.unlock();
        }

        return oldValue;
    }

    /**
     * The lock is reentrant, so this can be called from setMasterHolder while the lock is already
     * held.
     */
    @VisibleForTesting
    void triggerAvailableCondition()
    {
        m_masterLock.lock();

        try
        {
            m_masterAvailableCondition.signalAll();
        }
        finally

        {
            m_masterLock.unlock();
        }
    }

    /**
     * Get the master DataSource.
     *
     * @return DataSource representing the master instance
     * @throws SQLTimeoutException The master DataSource is unknown or takes {@code m_waitForMasterMax}
     *         ms longer to determine
     */
    DataSource waitForMaster()
            throws SQLTimeoutException
    {
        // Fast path: if a master is known, this returns without waiting.
        m_masterLock.lock();
        Holder holder;

        try
        {
            // try to grab this without waiting first
            holder = m_master.get();

            // we didn't get a holder for the master db instance, start waiting
            if (holder == null)
            {
                m_waitingOnMasterCallback.accept((long)m_waitForMasterMax);

                // For example, with the default 5000 the deadline is now + 5 s. With 0 the
                // deadline has already passed, so the first await returns false and the request
                // fails at once.
                Date deadLine = new Date(System.currentTimeMillis() + m_waitForMasterMax);

                boolean stillWaiting = true;
                while ((holder = m_master.get()) == null && stillWaiting)
                {
                    // awaitUntil returns false once the deadline has passed. The loop re-reads
                    // m_master after every wakeup, because a signal or a spurious wakeup does not
                    // guarantee a master.
                    stillWaiting = m_masterAvailableCondition.awaitUntil(deadLine);

                    S_LOGGER.debug("Woke up while waiting for master repository; timed out {}",
                                   !stillWaiting);
                }
            }
        }
        catch (InterruptedException e)
        {
            // An interrupt while waiting surfaces as an unchecked exception, not as SQLException.
            throw new RuntimeException(e);
        }
        finally
        {
            m_masterLock.unlock();
        }

        // Null here means the deadline passed with no master set.
        if (holder == null)
        {
            throw new SQLTimeoutException("master db instance not determined in time");
        }

        return holder.m_dataSource;
    }

    private void setupWaitTimeTracker()
    {
        if (m_connTracker != null)
        {
            m_connectionWaitTimeRecorderFn = m_connTracker.getConnectionWaitTimeTrackerFn();
        }
        else
        {
            m_connectionWaitTimeRecorderFn = (success, duration) -> { };
        }
    }

    /**
     * Runs on every selector update. A target equal to the current one (by equals) is ignored, so
     * the pool is not rebuilt. The whole swap runs under m_masterLock, so waitForMaster cannot
     * observe a half-finished change.
     */
    @Override
    public void setTarget(ServiceInstanceInfo newMaster)
    {
        m_masterLock.lock();

        try
        {
            Holder oldMasterHolder = m_master.get();
            ServiceInstanceInfo oldMaster =
                    (oldMasterHolder == null) ? null : oldMasterHolder.m_instance;

            // do we have a change in master?
            if (Objects.equals(oldMaster, newMaster))
            {
                return;
            }

            S_LOGGER.info("master changed from {} to {}", oldMaster, newMaster);

            // release the old master
            if (oldMasterHolder != null)
            {
                // The old master is cleared before it is destroyed. If create fails below,
                // m_master stays null and callers wait or time out. A later setTarget call
                // retries, even with the same instance.
                setMasterHolder(null);

                destroy(oldMasterHolder);
            }

            // build a new datasource for the new master instance
            if (newMaster != null)
            {
                CloseableDataSource dataSource = create(newMaster);
                if (dataSource != null)
                {
                    // The recorder is installed before the holder is published, so connections
                    // from the new master are timed with the current tracker setting.
                    setupWaitTimeTracker();
                    setMasterHolder(new Holder(newMaster, dataSource));
                }
            }
        }
        finally
        {
            m_masterLock.unlock();
        }
    }

    /**
     * Returns null instead of throwing. Both a factory exception and a null result are logged and
     * treated as failure.
     */
    private CloseableDataSource create(ServiceInstanceInfo instance)
    {
        S_LOGGER.info("create datasource for {}", instance);
        try
        {
            CloseableDataSource dataSource = m_callback.createDataSource(
                    instance, m_dataSourceOptions);
            if (dataSource == null)
            {
                throw new IllegalStateException("factory did not return a datasource");
            }
            return dataSource;
        }
        catch (Exception e)
        {
            S_LOGGER.warn("failed to create {}", instance, e);
        }

        return null;
    }

    /**
     * Failures are logged and swallowed, so a master change or close still completes.
     */
    private void destroy(Holder entry)
    {
        S_LOGGER.info("destroy datasource for {}", entry.m_instance);
        try
        {
            m_callback.destroyDataSource(entry.m_instance, entry.m_dataSource);
        }
        catch (Exception e)
        {
            S_LOGGER.warn("failed to destroy {}", entry.m_instance, e);
        }
    }

    /**
     * Holder representing the master DataSource.
     */
    private static class Holder
    {
        private final ServiceInstanceInfo m_instance;
        private final CloseableDataSource m_dataSource;

        Holder(ServiceInstanceInfo instance, CloseableDataSource dataSource)
        {
            m_instance = instance;
            m_dataSource = dataSource;
        }
    }

    /**
     * Callback interface to the factory class using this pool.
     */
    public interface ICallback
    {
        /**
         * Creates a DataSource instance for the specified database instance.
         *
         * @param instance database instance to create the DataSource
         * @param options options for the DataSource
         * @return DataSource for the specified database instance
         * @throws Exception failed to create a DataSource for the specified database instance
         */
        CloseableDataSource createDataSource(ServiceInstanceInfo instance,
                                             DataSourceOptions options)
                throws Exception;

        /**
         * Destroys the specified DataSource which was previously created for the
         * specified database instance.
         *
         * @param instance database instance the DataSource was created for
         * @param dataSource DataSource instance to be destroyed
         * @throws Exception failed to destroy the DataSource
         */
        void destroyDataSource(ServiceInstanceInfo instance, CloseableDataSource dataSource)
                throws Exception;
    }

    /**
     * Sets the timeout for {@link #waitForMaster()}. The default value is 5000ms.
     *
     * @param waitForMasterMax the new timeout in milliseconds
     * @throws IllegalArgumentException {@code waitForMasterMax} is negative
     */
    public void setWaitForMasterMax(int waitForMasterMax)
    {
        // A value of 0 makes requests with no known master time out immediately.
        Preconditions.checkArgument(waitForMasterMax >= 0, "waitForMasterMax < 0");
        m_waitForMasterMax = waitForMasterMax;
    }

    private String getLocalHostName()
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException ex)
        {
            S_LOGGER.error("Failed to get localhostname, use default \"localhost\"");
            return "localhost";
        }
    }
}
