package com.elverel.service.discovery;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.vallalor.service.discovery.ServiceInfo;
import com.vallalor.service.discovery.ServiceInstanceInfo;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A source of the running instances of services, and a place where instances register.
 * <p>
 * {@link #fetch()} reads the instances anew ({@link #doFetch()}) and keeps them; listeners are told
 * of every fetch that changes them. Reads of the kept instances fetch first when nothing was fetched
 * yet, when the registry always fetches ({@link #shouldAlwaysFetch()}), or when the last fetch is
 * older than a minute.
 */
public abstract class ServiceRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceRegistry.class);
    private static final long MAX_AGE_NANOS = TimeUnit.MINUTES.toNanos(1);

    private final List<Consumer<ListMultimap<ServiceInfo, ServiceInstanceInfo>>> m_listeners = new CopyOnWriteArrayList<>();
    private ListMultimap<ServiceInfo, ServiceInstanceInfo> m_instances = ImmutableListMultimap.of();
    private long m_lastFetchNanos;
    private boolean m_fetched;

    /** Reads all instances this registry knows, by service. */
    protected abstract ListMultimap<ServiceInfo, ServiceInstanceInfo> doFetch();

    /** Registers one instance. */
    protected abstract ServiceRegistrationResult doRegister(ServiceRegistrationInfo registrationInfo);

    /** Removes one registration. */
    protected abstract void doUnregister(ServiceRegistrationId registrationId);

    /** Whether every read of the instances is to fetch them anew. */
    public boolean shouldAlwaysFetch() {
        return false;
    }

    /** The names of the services this registry holds instances of, as of the last fetch. */
    protected Set<String> getServiceNames() {
        return getServiceNames(getAllInstances());
    }

    /** The names of the services of the given instances. */
    protected static Set<String> getServiceNames(ListMultimap<ServiceInfo, ServiceInstanceInfo> instances) {
        ImmutableSet.Builder<String> names = ImmutableSet.builder();
        for (ServiceInfo service : instances.keySet()) {
            names.add(service.getName());
        }
        return names.build();
    }

    /** Registers the instance, then fetches so that the registration shows. */
    public ServiceRegistrationResult register(ServiceRegistrationInfo registrationInfo) {
        ServiceRegistrationResult result = doRegister(registrationInfo);
        fetch();
        return result;
    }

    /** Removes the registration, then fetches so that its removal shows. */
    public void unregister(ServiceRegistrationId registrationId) {
        doUnregister(registrationId);
        fetch();
    }

    /**
     * Reads the instances anew and keeps them; tells the listeners when they changed. A failed read
     * is logged and keeps the instances of the last good one.
     */
    public void fetch() {
        ListMultimap<ServiceInfo, ServiceInstanceInfo> fetched;
        try {
            fetched = ImmutableListMultimap.copyOf(doFetch());
        } catch (RuntimeException e) {
            LOGGER.warn("Fetching the instances of {} failed", getClass().getSimpleName(), e);
            return;
        }
        boolean changed;
        synchronized (this) {
            changed = !m_fetched || !fetched.equals(m_instances);
            m_instances = fetched;
            m_fetched = true;
            m_lastFetchNanos = System.nanoTime();
        }
        if (changed) {
            for (Consumer<ListMultimap<ServiceInfo, ServiceInstanceInfo>> listener : m_listeners) {
                try {
                    listener.accept(fetched);
                } catch (RuntimeException e) {
                    LOGGER.warn("A listener of {} failed", getClass().getSimpleName(), e);
                }
            }
        }
    }

    /** All kept instances, by service; fetched first when they are missing or stale. */
    public ListMultimap<ServiceInfo, ServiceInstanceInfo> getAllInstances() {
        boolean stale;
        synchronized (this) {
            stale = !m_fetched || shouldAlwaysFetch() || System.nanoTime() - m_lastFetchNanos > MAX_AGE_NANOS;
        }
        if (stale) {
            fetch();
        }
        synchronized (this) {
            return m_instances;
        }
    }

    /** The instances as of the last fetch, without fetching. */
    public synchronized ListMultimap<ServiceInfo, ServiceInstanceInfo> getFetchedInstances() {
        return m_instances;
    }

    /** The kept instances of the named service, in registry order. */
    public List<ServiceInstanceInfo> getInstances(String serviceName) {
        return getAllInstances().get(new ServiceInfo(serviceName));
    }

    /** Whether a fetch has been done. */
    public synchronized boolean isFetched() {
        return m_fetched;
    }

    /** Tells the listener of every fetch that changes the instances. */
    public void addListener(Consumer<ListMultimap<ServiceInfo, ServiceInstanceInfo>> listener) {
        m_listeners.add(listener);
    }

    public void removeListener(Consumer<ListMultimap<ServiceInfo, ServiceInstanceInfo>> listener) {
        m_listeners.remove(listener);
    }
}
