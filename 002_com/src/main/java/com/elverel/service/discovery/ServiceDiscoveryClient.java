package com.elverel.service.discovery;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.vallalor.service.discovery.IServiceDiscoveryClient;
import com.vallalor.service.discovery.IServiceInstanceFilter;
import com.vallalor.service.discovery.IServiceInstanceWatcher;
import com.vallalor.service.discovery.ServiceInfo;
import com.vallalor.service.discovery.ServiceInstanceInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the instances of services in the registries registered with it: a registry registered under
 * a service name answers for that service, the one registered under no name for every other
 * service. Watchers of a service are told its instances when they register and whenever a fetch of
 * its registry changes them; cluster watchers are told all instances whenever a registry changes.
 * {@link #start()} fetches every registry and then refetches them every half minute until
 * {@link #stop()}.
 */
public class ServiceDiscoveryClient implements IServiceDiscoveryClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDiscoveryClient.class);
    private static final long REFRESH_SECONDS = 30;

    private final Map<String, ServiceRegistry> m_namedRegistries = new LinkedHashMap<>();
    private ServiceRegistry m_defaultRegistry;
    private final Map<ServiceRegistry, Consumer<ListMultimap<ServiceInfo, ServiceInstanceInfo>>> m_subscriptions =
        new IdentityHashMap<>();

    private final ListMultimap<String, IServiceInstanceWatcher> m_watchers = ArrayListMultimap.create();
    private final Map<String, List<ServiceInstanceInfo>> m_lastNotified = new HashMap<>();
    private final List<Consumer<ListMultimap<ServiceInfo, ServiceInstanceInfo>>> m_clusterWatchers =
        new CopyOnWriteArrayList<>();

    private ScheduledExecutorService m_refresher;

    /**
     * Makes the registry answer for the named service, or for every service no other registry
     * answers for when the name is null, and tells the watchers whose instances change by it.
     */
    public synchronized void register(ServiceRegistry registry, String serviceName) {
        if (serviceName == null) {
            m_defaultRegistry = registry;
        } else {
            m_namedRegistries.put(serviceName, registry);
        }
        if (!m_subscriptions.containsKey(registry)) {
            Consumer<ListMultimap<ServiceInfo, ServiceInstanceInfo>> listener = instances -> onRegistryUpdate();
            m_subscriptions.put(registry, listener);
            registry.addListener(listener);
        }
        // Watchers that came before the registry are told its instances now.
        if (!registry.isFetched()) {
            registry.fetch();
        }
        onRegistryUpdate();
    }

    /** Makes the registry answer for each of the named services. */
    public void registerAll(ServiceRegistry registry, Collection<String> serviceNames) {
        for (String serviceName : serviceNames) {
            register(registry, serviceName);
        }
    }

    /** Tells the watcher the instances of the service now, and again whenever they change. */
    @Override
    public void register(IServiceInstanceWatcher watcher, String serviceName) {
        List<ServiceInstanceInfo> prior;
        synchronized (this) {
            m_watchers.put(serviceName, watcher);
            prior = m_lastNotified.get(serviceName);
        }
        List<ServiceInstanceInfo> instances = findInstances(serviceName);
        synchronized (this) {
            List<ServiceInstanceInfo> current = m_lastNotified.get(serviceName);
            if (current != null && current != prior) {
                // Watchers were told a later list while this one was being found.
                instances = current;
            } else {
                m_lastNotified.put(serviceName, instances);
            }
        }
        watcher.onUpdate(serviceName, instances);
    }

    @Override
    public synchronized void unregister(IServiceInstanceWatcher watcher, String serviceName) {
        m_watchers.remove(serviceName, watcher);
        if (!m_watchers.containsKey(serviceName)) {
            m_lastNotified.remove(serviceName);
        }
    }

    /** Tells the watcher all instances of all services whenever a registry's instances change. */
    public void register(Consumer<ListMultimap<ServiceInfo, ServiceInstanceInfo>> clusterWatcher) {
        m_clusterWatchers.add(clusterWatcher);
    }

    public void unregister(Consumer<ListMultimap<ServiceInfo, ServiceInstanceInfo>> clusterWatcher) {
        m_clusterWatchers.remove(clusterWatcher);
    }

    /** The instances of the named service, or none when no registry answers for it. */
    public List<ServiceInstanceInfo> findInstances(String serviceName) {
        return findInstances(serviceName, true);
    }

    private List<ServiceInstanceInfo> findInstances(String serviceName, boolean fetchIfStale) {
        ServiceRegistry registry = getRegistry(serviceName);
        if (registry == null) {
            LOGGER.debug("No registry answers for service {}", serviceName);
            return Collections.emptyList();
        }
        ListMultimap<ServiceInfo, ServiceInstanceInfo> instances =
            fetchIfStale ? registry.getAllInstances() : registry.getFetchedInstances();
        return ImmutableList.copyOf(instances.get(new ServiceInfo(serviceName)));
    }

    /** The instances of the named service that the filter keeps. */
    public List<ServiceInstanceInfo> findInstances(String serviceName, IServiceInstanceFilter filter) {
        return filter.filter(findInstances(serviceName));
    }

    /** All instances of all services, each service as its registry has it. */
    public ListMultimap<ServiceInfo, ServiceInstanceInfo> getCluster() {
        return getCluster(true);
    }

    private ListMultimap<ServiceInfo, ServiceInstanceInfo> getCluster(boolean fetchIfStale) {
        ServiceRegistry defaultRegistry;
        Map<String, ServiceRegistry> named;
        synchronized (this) {
            defaultRegistry = m_defaultRegistry;
            named = new LinkedHashMap<>(m_namedRegistries);
        }
        ListMultimap<ServiceInfo, ServiceInstanceInfo> cluster = ArrayListMultimap.create();
        if (defaultRegistry != null) {
            (fetchIfStale ? defaultRegistry.getAllInstances() : defaultRegistry.getFetchedInstances()).asMap().forEach((service, instances) -> {
                if (!named.containsKey(service.getName())) {
                    cluster.putAll(service, instances);
                }
            });
        }
        named.forEach((name, registry) -> {
            ServiceInfo service = new ServiceInfo(name);
            cluster.putAll(service, (fetchIfStale ? registry.getAllInstances() : registry.getFetchedInstances()).get(service));
        });
        return cluster;
    }

    /**
     * Fetches the registries: all of them when forced, otherwise those not fetched yet.
     */
    public void refresh(boolean force) {
        for (ServiceRegistry registry : getRegistries()) {
            if (force || !registry.isFetched()) {
                registry.fetch();
            }
        }
    }

    /** Fetches every registry now and then every half minute, until {@link #stop()}. */
    public synchronized void start() {
        if (m_refresher != null) {
            return;
        }
        refresh(true);
        m_refresher = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactoryBuilder().setDaemon(true).setNameFormat("service-discovery-refresh").build());
        m_refresher.scheduleWithFixedDelay(() -> {
            try {
                refresh(true);
            } catch (RuntimeException e) {
                LOGGER.warn("Refreshing the service registries failed", e);
            }
        }, REFRESH_SECONDS, REFRESH_SECONDS, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (m_refresher != null) {
            m_refresher.shutdownNow();
            m_refresher = null;
        }
    }

    private synchronized ServiceRegistry getRegistry(String serviceName) {
        ServiceRegistry registry = m_namedRegistries.get(serviceName);
        return registry != null ? registry : m_defaultRegistry;
    }

    private synchronized List<ServiceRegistry> getRegistries() {
        return new ArrayList<>(m_subscriptions.keySet());
    }

    /** Tells the watchers of each service whose instances changed, then the cluster watchers. */
    private void onRegistryUpdate() {
        Map<String, List<IServiceInstanceWatcher>> watchers = new LinkedHashMap<>();
        synchronized (this) {
            for (String serviceName : m_watchers.keySet()) {
                watchers.put(serviceName, new ArrayList<>(m_watchers.get(serviceName)));
            }
        }
        for (Map.Entry<String, List<IServiceInstanceWatcher>> entry : watchers.entrySet()) {
            String serviceName = entry.getKey();
            List<ServiceInstanceInfo> instances = findInstances(serviceName, false);
            synchronized (this) {
                if (instances.equals(m_lastNotified.get(serviceName))) {
                    continue;
                }
                m_lastNotified.put(serviceName, instances);
            }
            for (IServiceInstanceWatcher watcher : entry.getValue()) {
                try {
                    watcher.onUpdate(serviceName, instances);
                } catch (RuntimeException e) {
                    LOGGER.warn("A watcher of service {} failed", serviceName, e);
                }
            }
        }
        if (!m_clusterWatchers.isEmpty()) {
            ListMultimap<ServiceInfo, ServiceInstanceInfo> cluster = getCluster(false);
            for (Consumer<ListMultimap<ServiceInfo, ServiceInstanceInfo>> watcher : m_clusterWatchers) {
                try {
                    watcher.accept(cluster);
                } catch (RuntimeException e) {
                    LOGGER.warn("A cluster watcher failed", e);
                }
            }
        }
    }
}
