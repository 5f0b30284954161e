package com.elverel.cluster.notification;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.IServiceInstanceWatcher;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.cluster.controller.ILeaderRunnable;
import com.elverel.cluster.util.ConfigUtils;
import com.elverel.cluster.util.ILocStrings;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dynamic polling object that will poll health for certain service instances.
 */
public class MonitorPoller implements ILeaderRunnable {

    /** the logger */
    static private final Logger LOGGER = LoggerFactory.getLogger(MonitorPoller.class);

    /** all of the monitors being polled */
    private final Map<ServiceInstanceInfo, Entry> m_monitors = new HashMap<>();

    /** re-syncs the monitors whenever the discovered instances change */
    private final IServiceInstanceWatcher m_watcher = (service, instances) -> update();

    /** the application configuration */
    private final IAppConfig m_app;

    /** the string resource */
    private final ILocStrings m_strings;

    /** the notification sink */
    private final INotificationSink m_sink;

    /** the monitor factory */
    private final IMonitorFactory m_monitorFactory;

    /** the service discovery client */
    private final ServiceDiscoveryClient m_discoveryClient;

    /** the service name we are polling */
    private final String m_service;

    /** the thread pool executor used for polling */
    private final ScheduledExecutorService m_executor;

    /** the delay before initially starting our service discovery */
    private final long m_initialDelay;

    /** the delay in-between polling service instances */
    private final long m_delay;

    /** the delay before terminating */
    private final long m_shutdownDelay;

    /**
     * Creates a new polling object.
     *
     * @param app the application configuration
     * @param strings the string resource
     * @param sink the notification sink
     * @param monitorFactory the monitor factory
     * @param discoveryClient the service discovery client
     * @param service the service name we are listening for
     */
    public MonitorPoller(
            final IAppConfig app,
            final ILocStrings strings,
            final INotificationSink sink,
            final IMonitorFactory monitorFactory,
            final ServiceDiscoveryClient discoveryClient,
            final String service) {
        Preconditions.checkArgument(app != null, "app is null");
        Preconditions.checkArgument(strings != null, "strings is null");
        Preconditions.checkArgument(sink != null, "sink is null");
        Preconditions.checkArgument(monitorFactory != null, "monitorFactory is null");
        Preconditions.checkArgument(discoveryClient != null, "discoveryClient is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(service), "service is blank or null");

        m_app = app;
        m_strings = strings;
        m_sink = sink;
        m_monitorFactory = monitorFactory;
        m_discoveryClient = discoveryClient;
        m_service = service;

        // The config values are in seconds and are converted to milliseconds, e.g. 30 becomes
        // 30000.
        m_initialDelay = app.getLong("monitoring.initial_delay") * 1000L;
        m_delay = ConfigUtils.getMonitoringInterval(app, service) * 1000L;
        m_shutdownDelay = app.getLong("monitoring.shutdown_delay") * 1000L;
        // One pool serves both the delayed registration task and every per-instance polling task,
        // so its size limits how many polls run at once.
        this.m_executor =
            Executors.newScheduledThreadPool(app.getInt("monitoring.num_threads").intValue());
    }

    // ILeaderRunnable
    @Override
    public void run() {
        LOGGER.info("starting...");
        // Discovery is watched only after the initial delay, so monitors are not created before
        // then.
        m_executor.schedule(() -> {m_discoveryClient.register(m_watcher, m_service);},
                m_initialDelay, TimeUnit.MILLISECONDS);
    }

    // ILeaderRunnable
    @Override
    public void close()
            throws Exception {
        LOGGER.info("stopping...");
        // Unregistering first stops update from scheduling new monitors while the executor shuts
        // down.
        m_discoveryClient.unregister(m_watcher, m_service);
        try {
            m_executor.shutdown();
            // Periodic tasks are dropped on shutdown, so this waits only for polls already
            // running. Those polls are interrupted if they outlast the delay.
            if (!m_executor.awaitTermination(m_shutdownDelay, TimeUnit.MILLISECONDS)) {
                LOGGER.warn("graceful shutdown of executor failed; force terminating");
                m_executor.shutdownNow();
            }
        } catch (final Exception e) {
            LOGGER.warn("error while shutting down executor", e);
        }
    }

    /**
     * Creates monitors for any new services and removes monitors which no longer apply.
     */
    private void update() {
        // This starts with every monitored instance. Each one still discovered is removed below,
        // so the instances left over have disappeared and their monitors must be cancelled.
        final Set<ServiceInstanceInfo> left = new HashSet<>();
        left.addAll(m_monitors.keySet());
        for (final ServiceInstanceInfo instance : m_discoveryClient.findInstances(m_service)) {
            left.remove(instance);

            Entry entry = m_monitors.get(instance);
            // A known instance keeps its monitor, and its status history is not reset.
            if (entry != null) {
                continue;
            }
            LOGGER.info("creating {} monitor for {}", m_service, instance);

            // If any step fails, the instance is not recorded, so the next update tries again.
            try {
                entry = new Entry();
                entry.m_monitor = m_monitorFactory.createMonitor(instance);
                entry.m_pns = new PolledNotificationSource(entry.m_monitor, m_sink, m_app, m_strings);
                // An initial delay of 0 polls a new instance at once. Fixed delay measures from
                // the end of each poll, so slow polls do not pile up.
                entry.m_future = m_executor.scheduleWithFixedDelay(
                        entry.m_pns, 0L, m_delay, TimeUnit.MILLISECONDS);

                m_monitors.put(instance, entry);
            } catch (final Exception e) {
                LOGGER.warn("failed to create {} monitor", m_service, e);
            }
        }

        for (final ServiceInstanceInfo toRemove : left) {
            LOGGER.info("removing {} monitor for {}", m_service, toRemove);
            // The entry is removed before cancelling, so the instance is forgotten even if cancel
            // throws.
            final Entry entry = m_monitors.remove(toRemove);
            try {
                // Passing true interrupts a poll that is in progress.
                entry.m_future.cancel(true);
            } catch (final Exception e) {
                LOGGER.warn("failed to cancel {} monitor for {}", m_service, toRemove, e);
            }
        }
    }

    /**
     * Contains an {@link IPollableService} and the resulting future used for polling.
     */
    private static class Entry {
        /** the monitor */
        IPollableService m_monitor;

        /** the notification source */
        PolledNotificationSource m_pns;

        /** the future for polling */
        ScheduledFuture<?> m_future;
    }
}
