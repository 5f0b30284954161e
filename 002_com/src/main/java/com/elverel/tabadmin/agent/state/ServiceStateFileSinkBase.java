/*
 * Holds a cache of per-service states and the node role, backed by a JSON state file that is
 * rewritten in full after every change. The constructor loads the file if present or starts empty,
 * and an unreadable file is moved aside under a timestamped name. Readers take a static read lock
 * and writers a static write lock, shared by every instance. Each writer changes the in-memory
 * content and then writes it, retrying on RuntimeException one second apart and exiting the
 * process if every attempt fails. Maps returned by the getters are unmodifiable views of the live
 * map, not snapshots.
 */
package com.elverel.tabadmin.agent.state;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.elverel.json.Json;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.agent.state.events.ServiceStateChangeEvent;
import com.elverel.tabadmin.agent.topology.ServiceIdentityStateChange;
import com.elverel.tabadmin.agent.topology.ServiceInstanceStateChange;
import com.elverel.tabadmin.topology.ControllerRequestedService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceStateFileSinkBase {

    /**
     * Prefix and suffix are kept apart so backup names can put a timestamp between them.
     */
    public static final String STATE_FILE_PREFIX = "servicestate";
    public static final String STATE_FILE_SUFFIX = ".json";
    public static final String STATE_FILE = STATE_FILE_PREFIX + STATE_FILE_SUFFIX;

    /**
     * Failsafe counts retries after the first attempt, so a write is tried up to six times.
     */
    private static final int FILE_WRITE_MAX_RETRIES = 5;
    private static final Duration FILE_WRITE_RETRY_DELAY = Duration.ofSeconds(1);

    private static Logger s_logger = LoggerFactory.getLogger(ServiceStateFileSinkBase.class);

    private final Path m_serviceStateFile;
    /**
     * Assigned only in the constructor; later changes happen inside this object's map and role.
     */
    private ServiceStateFileSinkBaseContent m_content;

    /**
     * Static, so a single lock guards every instance, including ones bound to different files.
     */
    private static final ReentrantReadWriteLock SERVICE_STATE_CONTENT_READ_WRITE_LOCK = new ReentrantReadWriteLock();
    private static final Lock SERVICE_STATE_CONTENT_READ_LOCK = SERVICE_STATE_CONTENT_READ_WRITE_LOCK.readLock();
    private static final Lock SERVICE_STATE_CONTENT_WRITE_LOCK = SERVICE_STATE_CONTENT_READ_WRITE_LOCK.writeLock();

    /**
     * Takes the shared write lock for the whole load or creation of the content.
     */
    public ServiceStateFileSinkBase(Path serviceStateFile) {
        SERVICE_STATE_CONTENT_WRITE_LOCK.lock();
        try {
            m_serviceStateFile = serviceStateFile;
            // A missing file starts empty without writing; the file first appears on the next
            // change.
            if (!Files.exists(m_serviceStateFile)) {
                setServiceStateContent();
                return;
            }

            s_logger.debug("Loading existing state from {}", serviceStateFile);
            try {
                m_content = loadFromPath(m_serviceStateFile);
            }
            catch (RuntimeException e) {
                // An unreadable state file is moved aside and the agent starts with empty state.
                s_logger.warn("Exception loading state file. Starting with empty state.", e);
                setServiceStateContent();
                // The empty content is not written here; the bad file is renamed so its contents
                // survive the next write.
                saveStateFileBackup();
            }
        }
        finally {
            SERVICE_STATE_CONTENT_WRITE_LOCK.unlock();
        }
    }

    /**
     * Returns the cached service identities (unmodifiable live view)
     */
    public Set<ServiceIdentity> getKnownServices() {
        SERVICE_STATE_CONTENT_READ_LOCK.lock();
        try {
            // The lock covers only creating the view; reads through it happen later, outside the
            // lock, and see later puts and removes.
            return Collections.unmodifiableSet(m_content.m_currentServicesState.keySet());
        }
        finally {
            SERVICE_STATE_CONTENT_READ_LOCK.unlock();
        }
    }

    /**
     * Returns the cached service states (live view)
     */
    public Map<ServiceIdentity, ServiceStates> getServicesStates() {
        SERVICE_STATE_CONTENT_READ_LOCK.lock();
        try {
            return Collections.unmodifiableMap(m_content.m_currentServicesState);
        }
        finally {
            SERVICE_STATE_CONTENT_READ_LOCK.unlock();
        }
    }

    /**
     * Gets the last known state of the service. If the service cannot be found in the cache NONE state is used.
     * @return AgentServiceState state if present, or NONE.
     */
    AgentServiceStateMachine.AgentServiceState getCurrentStateForService(ServiceIdentity identity) {
        SERVICE_STATE_CONTENT_READ_LOCK.lock();
        try {
            // Unknown identities give NONE instead of null.
            return m_content.m_currentServicesState.containsKey(identity) ?
                   m_content.m_currentServicesState.get(identity).getCurrentState() :
                   AgentServiceStateMachine.AgentServiceState.NONE;
        }
        finally {
            SERVICE_STATE_CONTENT_READ_LOCK.unlock();
        }
    }

    /**
     * Returns the current state for all services
     * @return Service Identity -> Agent Current State
     */
    public Map<ServiceIdentity, AgentServiceStateMachine.AgentServiceState> getServicesCurrentState() {
        // Guava's transformValues is lazy, so getCurrentState is called on each lookup against the
        // live map.
        return Maps.transformValues(getServicesStates(), ServiceStates::getCurrentState);
    }

    /**
     * Returns the requested state for all services
     * @return Service Identity -> Controller Requested State
     */
    public Map<ServiceIdentity, ControllerRequestedService.ControllerRequestedServiceState> getServicesRequestedState() {
        return Maps.transformValues(getServicesStates(), ServiceStates::getRequestedState);
    }

    /**
     * Returns the latest configuration file mtime for all services
     * @return Service Identity -> mtime
     */
    public Map<ServiceIdentity, Long> getConfigurationMTimes() {
        return Maps.transformValues(getServicesStates(), ServiceStates::getConfigurationMTime);
    }

    /**
     * Returns the requested state change of each known service, sorted by service instance.
     */
    public List<ServiceInstanceStateChange> getServicesStateChange() {
        List<ServiceInstanceStateChange> services = new LinkedList<>();

        SERVICE_STATE_CONTENT_READ_LOCK.lock();
        try {
            // Iterates the live view under the read lock, so writers, which need the write lock,
            // cannot change the map during the loop; the nested read lock in getServicesStates is
            // reentrant.
            for (Map.Entry<ServiceIdentity, ControllerRequestedService.ControllerRequestedServiceState> entry : getServicesRequestedState().entrySet()) {
                ServiceInstanceStateChange service = new ServiceInstanceStateChange(new ServiceIdentityStateChange (entry.getKey(), entry.getValue()));
                services.add(service);
            }
        }
        finally {
            SERVICE_STATE_CONTENT_READ_LOCK.unlock();
        }
        // Sorting happens after the lock is released because the list is local.
        Collections.sort(services, Comparator.comparing(ServiceInstanceStateChange::getServiceInstance));
        return services;
    }

    /**
     * Get the current node role
     * @return current role in cache.
     */
    public String getCurrentNodeRole() {
        SERVICE_STATE_CONTENT_READ_LOCK.lock();
        try {
            return m_content.m_currentNodeRole;
        }
        finally {
            SERVICE_STATE_CONTENT_READ_LOCK.unlock();
        }
    }

    /**
     * Updates the cache with given serviceIdentity and state, keeping the greater configuration mtime,
     * and saves the cache to the state file.
     */
    public void updateServiceState(ServiceIdentity serviceIdentity, ServiceStates serviceStates) {
        SERVICE_STATE_CONTENT_WRITE_LOCK.lock();
        try {
            // Must run before put, while the old entry is still in the map; for example an old
            // mtime of 200 and a new one of 150 store 200.
            keepMaxConfigurationMTime(serviceIdentity, serviceStates);

            m_content.m_currentServicesState.put(serviceIdentity, serviceStates);
            // Writing while still holding the write lock makes file writes follow the same order
            // as map changes.
            writeToPath(m_serviceStateFile, m_content);
        }
        finally {
            SERVICE_STATE_CONTENT_WRITE_LOCK.unlock();
        }
    }

    /**
     * Changes the mtime on the passed object itself, so the caller's instance holds the raised
     * value too.
     */
    private void keepMaxConfigurationMTime(ServiceIdentity serviceIdentity, ServiceStates serviceStates) {
        ServiceStates oldState = m_content.m_currentServicesState.get(serviceIdentity);
        if (oldState != null) {
            serviceStates.m_configurationMTime = Math.max(oldState.getConfigurationMTime(), serviceStates.getConfigurationMTime());
        }
    }

    /**
     * Updates the cache with a new service state, while also removing an existing entry for the same instance.
     */
    protected void removeOldVersionAndPutServiceState(ServiceIdentity serviceIdentity, ServiceStates serviceStates) {
        SERVICE_STATE_CONTENT_WRITE_LOCK.lock();
        try {
            // If we have an old version, let's remove it
            Optional<ServiceIdentity> existingIdentity = m_content.m_currentServicesState.keySet()
                    .stream()
                    .filter(i -> i.getInstance().equals(serviceIdentity.getInstance()))
                    .findFirst();

            if (existingIdentity.isPresent()) {
                m_content.m_currentServicesState.remove(existingIdentity.get());
            }

            // Then, let's add the new one.
            m_content.m_currentServicesState.put(serviceIdentity, serviceStates);
            writeToPath(m_serviceStateFile, m_content);
        }
        finally {
            SERVICE_STATE_CONTENT_WRITE_LOCK.unlock();
        }
    }

    /**
     * Delete service state from file
     */
    protected void deleteService(ServiceIdentity serviceIdentity) {
        SERVICE_STATE_CONTENT_WRITE_LOCK.lock();
        try {
            // Removing an identity that is not present still rewrites the file.
            m_content.m_currentServicesState.remove(serviceIdentity);
            writeToPath(m_serviceStateFile, m_content);
        }
        finally {
            SERVICE_STATE_CONTENT_WRITE_LOCK.unlock();
        }
    }

    /**
     * Saves the role to the cache and the file if it differs (ignoring case) from the current one.
     */
    public void updateRole(String role) {
        SERVICE_STATE_CONTENT_WRITE_LOCK.lock();
        try {
            // Case-insensitive, so "Primary" after "primary" changes nothing and skips the write;
            // a null current role always takes the new value.
            if (m_content.m_currentNodeRole != null && m_content.m_currentNodeRole.equalsIgnoreCase(role)) {
                return;
            }
            s_logger.debug(String.format("Updating role from %s to %s", m_content.m_currentNodeRole, role));
            m_content.m_currentNodeRole = role;
            writeToPath(m_serviceStateFile, m_content);
        }
        finally {
            SERVICE_STATE_CONTENT_WRITE_LOCK.unlock();
        }
    }

    private static ServiceStateFileSinkBaseContent loadFromPath(Path path) {
        return Json.readValue(path, ServiceStateFileSinkBaseContent.class);
    }

    private static void writeToPath(Path serviceStateFile, ServiceStateFileSinkBaseContent content) {
        RetryPolicy retryPolicy = new RetryPolicy()
                .withMaxRetries(FILE_WRITE_MAX_RETRIES)
                .withDelay(FILE_WRITE_RETRY_DELAY.getSeconds(), TimeUnit.SECONDS)
                .retryOn(ImmutableList.of(RuntimeException.class));

        // When the last attempt fails, onRetriesExceeded logs and exits the process with status 1,
        // so a failed write never returns to the caller.
        Failsafe.with(retryPolicy)
                .onRetry((failure) -> s_logger.warn("Exception while saving state file. Will retry.", failure))
                .onRetriesExceeded(ServiceStateFileSinkBase::logExceptionAndExit)
                .run(() -> Json.writePrettyValue(serviceStateFile, content));
    }

    private static void logExceptionAndExit(Throwable t) {
        s_logger.error("Exception while saving state file. Max retries exceeded. Stopping agent.", t);
        System.exit(1);
    }

    private void saveStateFileBackup() {
        try {
            // The pattern gives year, month, day, hour, minute, second and zone offset, and the
            // backup sits in the same directory as the original.
            String now = new SimpleDateFormat("yyMMddHHmmssZ").format(new Date());
            Path dest = m_serviceStateFile.getParent().resolve(STATE_FILE_PREFIX + now + STATE_FILE_SUFFIX);
            // A move rather than a copy, so the original path no longer exists afterwards.
            Files.move(m_serviceStateFile, dest);
            s_logger.info("Existing state file backed up as {}.", dest);
        } catch (IOException e) {
            s_logger.warn("Exception copying state file to temp file. Ignoring.", e);
        }
    }

    private void setServiceStateContent() {
        s_logger.debug("Creating new services state");
        // Starts with a null role and an empty synchronized map.
        m_content = new ServiceStateFileSinkBaseContent();
    }

    /**
     * Jackson fills this through its Builder's with-prefixed methods, matching the currentNodeRole
     * and currentServicesState properties exposed by the getters.
     */
    @JsonDeserialize(builder = ServiceStateFileSinkBaseContent.Builder.class)
    private static final class ServiceStateFileSinkBaseContent {

        private volatile String m_currentNodeRole;
        /**
         * Individual calls are synchronized by the wrapper; iterating over it is not.
         */
        private Map<ServiceIdentity, ServiceStates> m_currentServicesState = Collections.synchronizedMap(new HashMap<>());

        public String getCurrentNodeRole() {
            return m_currentNodeRole;
        }

        public Map<ServiceIdentity, ServiceStates> getCurrentServicesState() {
            return m_currentServicesState;
        }

        static final class Builder {
            private ServiceStateFileSinkBaseContent m_target = new ServiceStateFileSinkBaseContent();

            public ServiceStateFileSinkBaseContent build() {
                return m_target;
            }

            public Builder withCurrentNodeRole(String role) {
                // Rejects an explicit null role; a missing property leaves the role null.
                Preconditions.checkNotNull(role);
                m_target.m_currentNodeRole = role;
                return this;
            }

            public Builder withCurrentServicesState(Map<ServiceIdentity, ServiceStates> states) {
                Preconditions.checkNotNull(states);
                // Wraps the deserialized map so it gets the same per-call synchronization as a
                // freshly created one.
                m_target.m_currentServicesState = Collections.synchronizedMap(states);
                return this;
            }
        }
    }

    /**
     * Value stored per service: agent state, controller-requested state and configuration mtime.
     * After construction the mtime can still be raised by keepMaxConfigurationMTime.
     */
    @JsonDeserialize( builder = ServiceStates.Builder.class )
    public static final class ServiceStates {

        private AgentServiceStateMachine.AgentServiceState m_currentState;
        private ControllerRequestedService.ControllerRequestedServiceState m_requestedState;
        private long m_configurationMTime;

        /**
         * Used only by the Builder, which sets fields one at a time.
         */
        private ServiceStates() {
        }

        public ServiceStates(AgentServiceStateMachine.AgentServiceState currentState, ControllerRequestedService.ControllerRequestedServiceState requestedState, long configurationMTime) {
            m_currentState = currentState;
            m_requestedState = requestedState;
            m_configurationMTime = configurationMTime;
        }

        /**
         * Reads all three values from the event's data; ServiceStateFileSink uses it for events
         * that are not deletions.
         */
        protected ServiceStates(ServiceStateChangeEvent event) {
            this(event.getData().getState(), event.getData().getChange().getRequestedState(), event.getData().getConfigurationMTime());
        }

        public AgentServiceStateMachine.AgentServiceState getCurrentState() {
            return m_currentState;
        }

        public ControllerRequestedService.ControllerRequestedServiceState getRequestedState() {
            return m_requestedState;
        }

        public long getConfigurationMTime() {
            return m_configurationMTime;
        }

        public static final class Builder {
            /**
             * Properties absent from the JSON keep their defaults: null states and an mtime of 0.
             */
            private ServiceStates m_target = new ServiceStates();

            public ServiceStates build() {
                return m_target;
            }

            public Builder withCurrentState(AgentServiceStateMachine.AgentServiceState state) {
                Preconditions.checkNotNull(state);
                m_target.m_currentState = state;
                return this;
            }

            public Builder withRequestedState(ControllerRequestedService.ControllerRequestedServiceState state) {
                Preconditions.checkNotNull(state);
                m_target.m_requestedState = state;
                return this;
            }

            /**
             * No check here, so any long, including 0 or a negative value, is accepted.
             */
            public Builder withConfigurationMTime(long mtime) {
                m_target.m_configurationMTime = mtime;
                return this;
            }
        }
    }
}
