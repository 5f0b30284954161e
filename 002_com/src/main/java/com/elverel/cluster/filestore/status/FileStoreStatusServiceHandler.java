package com.elverel.cluster.filestore.status;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.IServiceInstanceWatcher;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.cluster.filestore.status.endpoint.FileStoreNodeState;
import com.elverel.cluster.filestore.status.endpoint.FileStoreStatus;
import com.elverel.cluster.filestore.status.endpoint.FileStoreStatusService;
import com.elverel.cluster.filestore.status.endpoint.GlobalSyncStatus;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thrift service handler for the {@link FileStoreStatusService}.
 * <p>
 * When an instance of this handler is started, it registers a {@link IServiceInstanceWatcher} to listen to changes in
 * the list of service instances of some type of service via the service discovery client
 * (see {@link #start()}). Based on the updates, we may create at most one {@link FileStoreMonitor}, for the FileStore
 * service instance on the same node as this {@link FileStoreStatusService} service. The FileStore monitor is a poller
 * that issues status requests to another service (the StatusClient for this FileStore node).
 *
 */
public class FileStoreStatusServiceHandler implements FileStoreStatusService.Iface
{
    private static final Logger LOGGER = LoggerFactory.getLogger(FileStoreStatusServiceHandler.class);
    private final ServiceDiscoveryClient m_discoveryClient;
    private final IServiceInstanceWatcher m_watcher;
    private final ServiceRegistrationHolder m_registration;
    private final FileStoreMonitorFactory m_monitorFactory;
    private final ScheduledExecutorService m_executor;
    private final long m_delay;
    private final long m_shutdownTimeout;

    private FileStoreMonitor m_localMonitor;
    private ServiceInstanceInfo m_localInstance;
    private ScheduledFuture<?> m_future;

    public FileStoreStatusServiceHandler(IAppConfig app,
                                         ServiceDiscoveryClient discoveryClient,
                                         ServiceRegistrationHolder registration,
                                         FileStoreMonitorFactory monitorFactory)
    {
        m_discoveryClient = Preconditions.checkNotNull(discoveryClient);
        m_registration = Preconditions.checkNotNull(registration);
        m_monitorFactory = Preconditions.checkNotNull(monitorFactory);
        Preconditions.checkNotNull(app);
        // Config values are in seconds and are converted to milliseconds; for example, 30 becomes
        // 30000 ms.
        m_delay = app.getLong("monitoring.interval") * 1000;
        m_shutdownTimeout = app.getLong("monitoring.shutdown_delay") * 1000;
        // One method reference is kept so the same watcher object is passed to both register and
        // unregister. Evaluating this::update twice would give two distinct objects.
        m_watcher = this::update;
        // A single thread, so polls for the local monitor never overlap.
        m_executor = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Begin monitoring for the creation/deletion of FileStore service instances.
     */
    public void start()
    {
        LOGGER.info("starting");
        m_discoveryClient.register(m_watcher, "filestore");
    }

    /**
     * Stop any running monitoring schedule.
     */
    public void stop()
    {
        LOGGER.info("stopping");
        // Unregistering first means no further update can schedule work on the executor while it
        // shuts down.
        m_discoveryClient.unregister(m_watcher, "filestore");

        try
        {
            m_executor.shutdown();
            // Waits up to monitoring.shutdown_delay for an in-flight poll before interrupting it.
            if (!m_executor.awaitTermination(m_shutdownTimeout, TimeUnit.MILLISECONDS))
            {
                LOGGER.warn("graceful shutdown of executor failed; forcing termination");
                m_executor.shutdownNow();
            }
        }
        catch (Exception e)
        {
            LOGGER.warn("error while shutting down executor", e);
        }
    }

    /**
     * Get the latest cached FileStore status, or a most-conservative set of default values when no monitor exists
     * on the local node.
     *
     * @return the most recent cached status from the local FileStore status monitor or default "not available" values
     * when the last status fetch was unsuccessful or no monitor exists.
     */
    @Override
    public FileStoreStatus getStatus() throws TException
    {
        Optional<com.elverel.tdfs.filestore.status.FileStoreStatus> cachedStatus = getCachedLocalStatus();

        if (cachedStatus.isPresent())
        {
            // Copy into thrift structure
            com.elverel.tdfs.filestore.status.FileStoreStatus tdfsStatus = cachedStatus.get();
            // Converted by constant name, so both FileStoreNodeState enums must share names, or
            // valueOf throws IllegalArgumentException.
            FileStoreNodeState state = FileStoreNodeState.valueOf(tdfsStatus.getState().toString());
            com.elverel.cluster.filestore.status.endpoint.GlobalSyncStatus syncStatus =
                new GlobalSyncStatus(
                    tdfsStatus.getSyncStatus().getSyncTimestamp(),
                    tdfsStatus.getSyncStatus().getTotalFolders(),
                    tdfsStatus.getSyncStatus().getFoldersSynced(),
                    tdfsStatus.getSyncStatus().getFoldersFailed());
            return new FileStoreStatus(state, syncStatus, tdfsStatus.getTransfersPending(), tdfsStatus.getPID());
        }

        // Return a default (pessimistic) set of values
        return new FileStoreStatus(
            FileStoreNodeState.STATUS_NOT_AVAILABLE,
            new com.elverel.cluster.filestore.status.endpoint.GlobalSyncStatus(-1, -1, -1, -1),
            -1,
            -1);
    }

    /**
     * Synchronized with update so the monitor cannot be swapped or cleared mid-read.
     */
    private synchronized Optional<com.elverel.tdfs.filestore.status.FileStoreStatus> getCachedLocalStatus()
    {
        if (m_localMonitor == null)
        {
            LOGGER.info("no local FileStore monitor (status unavailable)");
            return Optional.empty();
        }

        com.elverel.tdfs.filestore.status.FileStoreStatus tdfsStatus = m_localMonitor.getCachedStatus();
        if (tdfsStatus == null)
        {
            LOGGER.warn("most recent monitor status was null");
            return Optional.empty();
        }

        return Optional.of(tdfsStatus);
    }

    /**
     * Create or destroy the current FileStore monitor if the list of discovered FileStore service instances includes
     * one on the same node as this service.
     *
     * @param service the service name (always "filestore")
     * @param instances the list of service instances currently known
     */
    private synchronized void update(String service, List<ServiceInstanceInfo> instances)
    {
        // An instance is local when its host equals this service's registered host. If several
        // match, findAny picks any one.
        Optional<ServiceInstanceInfo> localFileStoreInstance = instances.stream()
            .filter(instance -> instance.getHost().equals(m_registration.getInfo().getHost()))
            .findAny();

        // If the current service instance list contains a FileStore instance on this local host, create a monitor for
        // it (if it doesn't already exist)
        if (localFileStoreInstance.isPresent())
        {
            // Also recreates the monitor when the local instance's info changed, for example its
            // ports. m_localInstance is set whenever m_localMonitor is, so the short-circuit
            // protects the equals call.
            if (m_localMonitor == null || !m_localInstance.equals(localFileStoreInstance.get()))
            {
                teardownCurrentMonitor();
                // The factory is a FileStoreMonitorFactory, whose createMonitor builds
                // FileStoreMonitor instances.
                m_localMonitor = (FileStoreMonitor)m_monitorFactory.createMonitor(localFileStoreInstance.get());
                if (m_localMonitor == null)
                {
                    LOGGER.warn("could not create local FileStore monitor");
                    return;
                }
                // Fixed delay means the next poll starts m_delay after the previous one finishes,
                // so slow polls do not pile up. Zero initial delay fills the cache right away.
                m_future = m_executor.scheduleWithFixedDelay(
                    () -> m_localMonitor.getState(),
                    0,  // no initial delay
                    m_delay,
                    TimeUnit.MILLISECONDS);
                m_localInstance = localFileStoreInstance.get();
                LOGGER.info("created local FileStore monitor");
            }
        }
        else
        {
            // With no local instance, polling stops and getStatus reports STATUS_NOT_AVAILABLE.
            teardownCurrentMonitor();
        }
    }

    /**
     * Only called from the synchronized update, so the caller holds the lock.
     */
    private void teardownCurrentMonitor()
    {
        // If currently monitoring a local FileStore instance, tear that instance down and indicate that there is no
        // current local FileStore instance by resetting m_localMonitor to null
        if (m_localMonitor != null)
        {
            // Tear down any existing scheduling
            m_future.cancel(true);
            // cancel(true) above interrupts a poll in progress. Monitor, instance and future are
            // cleared together so they stay null as a group.
            m_future = null;
            m_localMonitor = null;
            m_localInstance = null;
            LOGGER.info("destroyed local FileStore monitor");
        }
    }
}
