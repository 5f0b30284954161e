package com.elverel.db.datasource.db;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.IServiceDiscoveryClient;
import com.vallalor.service.discovery.IServiceInstanceWatcher;
import com.vallalor.service.discovery.ServiceInstanceInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.List;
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
 * Routes every connection to the current master instance reported by discovery. Callers block up
 * to m_waitForMasterMax ms while no master is set, then get SQLTimeoutException.
 */
public class WorkgroupRoutingDataSource extends AbstractDataSource {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(WorkgroupRoutingDataSource.class);

    /**
     * Discovery calls this with the full instance list; the service name is ignored.
     */
    private final IServiceInstanceWatcher m_watcher = (serviceName, instances) -> update(instances);
    private final AtomicReference<Holder> m_master = new AtomicReference<>();
    private final IServiceDiscoveryClient m_discoveryClient;
    private final String m_service;
    private final ICallback m_callback;
    private final Properties m_clientInfoProperties;
    private MonitoredConnectionFactory m_monitoredConnectionFactory;
    private int m_waitForMasterMax;
    private ConnectionWaitTimeTracker m_connTracker;
    private BiConsumer<Boolean, Duration> m_connectionWaitTimeRecorderFn = (success, duration) -> {
    };

    public WorkgroupRoutingDataSource(
            final IServiceDiscoveryClient discoveryClient,
            final String service,
            final ICallback callback,
            final IAppConfig appConfig,
            final String applicationName) {
        Preconditions.checkArgument(discoveryClient != null, "discoveryClient is null");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(service), "service is null or empty");
        Preconditions.checkArgument(callback != null, "factory is null");
        m_discoveryClient = discoveryClient;
        m_service = service;
        m_callback = callback;
        // Default wait for a master is 5000 ms, changeable through setWaitForMasterMax.
        m_waitForMasterMax = 5000;
        m_clientInfoProperties = new Properties();
        m_clientInfoProperties.put("ApplicationName", applicationName);
        // Looked up once at construction; "localhost" if the name cannot be resolved.
        m_clientInfoProperties.put("ClientHostName", getLocalHostName());
        m_monitoredConnectionFactory = new MonitoredConnectionFactory(appConfig);
        final Boolean waitTimeLogging = appConfig.getBool("jdbc.connections.conn_wait_time_logging.enabled");
        final Boolean waitTimeSendToNR = appConfig
                .getBool("jdbc.connections.conn_wait_time_send_to_newrelic.enabled");
        // Both are unboxed here, so a null from either getBool throws NullPointerException.
        if (waitTimeLogging || waitTimeSendToNR) {
            final Double threshold = appConfig.getDouble("jdbc.connections.conn_wait_time_logging.threshold_ms");
            m_connTracker = ConnectionWaitTimeTracker.getInstance(threshold, waitTimeLogging,
                    waitTimeSendToNR, applicationName);
        }
    }

    @Override
    public Connection getConnection() throws SQLException {
        final Instant start = Instant.now();
        // Outside the try, so a master timeout is thrown without being recorded as a failed wait.
        final DataSource ds = waitForMaster();
        final Connection connection;
        try {
            connection = ds.getConnection();
            m_connectionWaitTimeRecorderFn.accept(true, Duration.between(start, Instant.now()));
            // Record wait failures also
        } catch (final Exception ex) {
            m_connectionWaitTimeRecorderFn.accept(false, Duration.between(start, Instant.now()));
            throw ex;
        }
        // Set on the raw connection before it is wrapped by the monitoring factory.
        try {
            connection.setClientInfo(m_clientInfoProperties);
        } catch (final Exception ex) {
            closeQuietly(connection, ex);
            throw ex;
        }
        return m_monitoredConnectionFactory.build(connection);
    }

    @Override
    public Connection getConnection(final String username, final String password) throws SQLException {
        final Instant start = Instant.now();
        final DataSource ds = waitForMaster();
        final Connection connection;
        try {
            connection = ds.getConnection(username, password);
            m_connectionWaitTimeRecorderFn.accept(true, Duration.between(start, Instant.now()));
            // Record wait failures also
        } catch (final Exception ex) {
            m_connectionWaitTimeRecorderFn.accept(false, Duration.between(start, Instant.now()));
            throw ex;
        }
        try {
            connection.setClientInfo(m_clientInfoProperties);
        } catch (final Exception ex) {
            closeQuietly(connection, ex);
            throw ex;
        }
        return m_monitoredConnectionFactory.build(connection);
    }

    private static void closeQuietly(final Connection connection, final Exception cause) {
        try {
            connection.close();
        } catch (final Exception closeEx) {
            cause.addSuppressed(closeEx);
        }
    }

    @PostConstruct
    public void init() {
        // Start with no master; getConnection blocks until discovery delivers one through update.
        setMasterHolder(null);
        m_discoveryClient.register(m_watcher, m_service);
    }

    @PreDestroy
    public void close() {
        m_discoveryClient.unregister(m_watcher, m_service);
        // Cleared first so callers stop receiving this source before it is closed.
        final Holder entry = setMasterHolder(null);
        if (entry != null) {
            destroy(entry);
        }
    }

    /**
     * For thread safety, the following access patterns MUST be used for m_master
     *
     * (a) use setMasterHolder to replace the m_master - signaling is needed when the master repository is set to
     *     available, so that threads blocked waiting for the master repository to become available can proceed
     * (b) use waitForMaster to get/wait until a master is available
     */
    Holder setMasterHolder(final Holder masterHolder) {
        // ReentrantLock, so update can call this while already holding it.
        m_masterLock.lock();
        Holder oldValue;
        try {
            oldValue = m_master.getAndSet(masterHolder);
            if (masterHolder != null) {
                // Only a non-null master wakes waiters; clearing never does.
                triggerAvailableCondition();
            }
        } finally {
            m_masterLock.unlock();
        }

        return oldValue;
    }

    // signal all threads that the master repository is available -- need to grab lock while signaling
    @VisibleForTesting
    void triggerAvailableCondition() {
        // Condition.signalAll requires holding the lock; reentrancy lets setMasterHolder call this
        // under its own lock.
        m_masterLock.lock();
        try {
            m_masterAvailableCondition.signalAll();
        } finally {
            m_masterLock.unlock();
        }
    }

    /**
     * Returns at once when a master is set. For example, with m_waitForMasterMax 0 the deadline is
     * already past, the first awaitUntil returns false, and the call throws immediately.
     */
    DataSource waitForMaster() throws SQLTimeoutException {
        // grab lock -- this lock will be held until we either (a) the datasource is available, or (b) timeout condition
        // is reached
        m_masterLock.lock();
        Holder holder;
        try {
            holder = m_master.get();
            // block until we get a new master (unblock conditions:
            //  (a) new master is available and we are signaled
            //  (b) timeout reached
            if (holder == null) {
                m_waitingOnMasterCallback.accept((long) m_waitForMasterMax);
                final Date deadLine = new Date(System.currentTimeMillis() + m_waitForMasterMax);
                boolean stillWaiting = true;
                // (a) new master available        - holder non-null, and so stillWaiting is don't care
                // (b) timeout reached             - holder null, stillWaiting false (post deadline)
                // (c) wakeup before new master    - holder null and stillWaiting true (spurious wakeup or signaled by
                // another thread waiting for master repository)
                // (d) new master set, then erased - holder null and stillWaiting don't care
                while (!((holder = m_master.get()) != null) && stillWaiting) {
                    // awaitUntil releases m_masterLock while parked, which lets update take it and
                    // publish a master.
                    stillWaiting = m_masterAvailableCondition.awaitUntil(deadLine);
                    S_LOGGER.debug("Woke up while waiting for master repository; timed out {}", !stillWaiting);
                }
            }
        } catch (final InterruptedException e) {
            // Propagate as runtime exception
            throw new RuntimeException(e);
        } finally {
            m_masterLock.unlock();
        }
        if (holder == null) {
            throw new SQLTimeoutException("master not determined in time");
        }
        return holder.m_dataSource;
    }

    private void setupWaitTimeTracker() {

        if (m_connTracker != null) {
            m_connectionWaitTimeRecorderFn = m_connTracker.getConnectionWaitTimeTrackerFn();
        } else {
            m_connectionWaitTimeRecorderFn = (success, duration) -> {
            };
        }
    }

    @VisibleForTesting
    protected void update(final List<ServiceInstanceInfo> instances) {
        // lock might not be necessary here as this call is coming from discovery, but just to be safe, treat it like
        // any other method that could access or reset the master
        m_masterLock.lock();
        try {
            final Holder oldMasterHolder = m_master.get();
            final ServiceInstanceInfo oldMaster = ((oldMasterHolder == null) ? null
                    : oldMasterHolder.m_instance);
            // First instance accepted by isMaster wins; null when the list has none.
            final ServiceInstanceInfo newMaster = instances.stream()
                    .filter(m_callback::isMaster)
                    .findFirst()
                    .orElseGet(() -> null);
            // Same master means the existing pool is kept; equality comes from
            // ServiceInstanceInfo.equals.
            if (Objects.equals(oldMaster, newMaster)) {
                // The old master and the new master are the same then we don't have to do anything
                return;
            }
            S_LOGGER.info("master changed from {} to {}", oldMaster, newMaster);
            if (oldMasterHolder != null) {
                // The old master was there then we need to destroy it and set it to null / remove the old datasource.
                setMasterHolder(null);
                destroy(oldMasterHolder);
            }
            if (newMaster != null) {
                final CloseableDataSource dataSource = create(newMaster);
                // On failure m_master stays null. A later update naming the same instance retries,
                // since null differs from it.
                if (dataSource != null) {
                    // Done before publishing, so the first connection from the new master is
                    // already timed by the chosen recorder.
                    setupWaitTimeTracker();
                    setMasterHolder(new Holder(newMaster, dataSource));
                }
            }
        } finally {
            m_masterLock.unlock();
        }
    }

    /**
     * Never throws: failures and a null result are logged and turned into null.
     */
    private CloseableDataSource create(final ServiceInstanceInfo instance) {
        S_LOGGER.info("create datasource for {}", instance);
        try {
            final CloseableDataSource dataSource = m_callback.createDataSource(instance);
            if (dataSource == null) {
                throw new IllegalStateException("factory did not return a datasource");
            }
            return dataSource;
        } catch (final Exception e) {
            S_LOGGER.warn("failed to create {}", instance, e);
            return null;
        }
    }

    /**
     * Errors are logged and swallowed so a failing close cannot stop a master switch.
     */
    private void destroy(final Holder entry) {
        S_LOGGER.info("destroy datasource for {}", entry.m_instance);
        try {
            m_callback.destroyDataSource(entry.m_instance, entry.m_dataSource);
        } catch (final Exception e) {
            S_LOGGER.warn("failed to destroy {}", entry.m_instance, e);
        }
    }

    private static class Holder {

        private final ServiceInstanceInfo m_instance;
        private final CloseableDataSource m_dataSource;

        Holder(final ServiceInstanceInfo instance, final CloseableDataSource dataSource) {
            m_instance = instance;
            m_dataSource = dataSource;
        }
    }

    public interface ICallback {

        CloseableDataSource createDataSource(ServiceInstanceInfo instance) throws Exception;

        void destroyDataSource(ServiceInstanceInfo instance, CloseableDataSource dataSource) throws Exception;

        boolean isMaster(ServiceInstanceInfo instance);
    }

    public void setWaitForMasterMax(final int waitForMasterMax) {
        // Zero is allowed and makes waitForMaster fail at once when there is no master.
        Preconditions.checkArgument(waitForMasterMax >= 0, "waitForMasterMax < 0");
        m_waitForMasterMax = waitForMasterMax;
    }

    private String getLocalHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (final UnknownHostException ex) {
            S_LOGGER.error("Failed to get localhostname, use default \"localhost\"");
            return "localhost";
        }
    }

    // Guards m_master; threads needing a master wait on m_masterAvailableCondition until one is set.
    private final ReentrantLock m_masterLock = new ReentrantLock();
    private final Condition m_masterAvailableCondition = m_masterLock.newCondition();
    @VisibleForTesting
    Consumer<Long> m_waitingOnMasterCallback = (waitMs) -> {
        S_LOGGER.info("Waiting for up to {} ms for master repository instance to be set", waitMs);
    };

}
