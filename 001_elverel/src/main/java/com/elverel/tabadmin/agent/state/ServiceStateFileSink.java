/*
 * Keeps the last known agent state of every service instance in a map and mirrors it to
 * servicestate.json in the agent's data directory. The constructor loads the file when it exists
 * and then subscribes to the state-change bus. Each event stores or removes one entry and rewrites
 * the whole file. getCurrentStateForService reads the same map and answers NONE for unknown
 * instances. Readers, writers and the save all lock on the map object.
 */
package com.elverel.tabadmin.agent.state;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.type.MapType;
import com.google.common.base.Objects;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.elverel.json.Json;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.agent.ICurrentServiceInstanceProvider;
import com.elverel.tabadmin.agent.state.AgentServiceStateMachine.AgentServiceState;
import com.elverel.tabadmin.agent.state.events.ServiceStateChangeEvent;
import com.elverel.tabadmin.topology.ControllerRequestedService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Persist service state changes to a file
 * 
 */
@Component
public class ServiceStateFileSink {
    /**
     * Used to report failed event handling, which is logged and not rethrown.
     */
    private static Logger s_logger = LoggerFactory.getLogger(ServiceStateFileSink.class);
    
    /**
     * Resolved against the data directory of the agent's own environment.
     */
    private static final String STATE_FILE = "servicestate.json";
    
    /**
     * Not final because loadFromPath assigns it after construction begins.
     */
    private Map<ServiceStateKey, AgentServiceState> m_currentServicesState;
    private final Path m_serviceStateFile;
    private final EventBus m_stateChangeBus;

    @Autowired
    public ServiceStateFileSink(@Qualifier("outputStateChanges") EventBus stateChangeBus, ICurrentServiceInstanceProvider currentServiceInstanceProvider) {
        // The path is fixed for the bean's lifetime; every save overwrites this one file.
        m_serviceStateFile = currentServiceInstanceProvider.getCurrentServiceEnvironment().getDataDir().resolve(STATE_FILE);

        // Load up the initial state
        if (Files.exists(m_serviceStateFile)) {
            // A loaded map is wrapped in a synchronized map as well. Every access below
            // locks on the map object itself, the same lock a synchronizedMap wrapper uses
            // internally.
            loadFromPath(m_serviceStateFile);
        } else {
            // With no file yet, the map starts empty, so every lookup answers NONE until events
            // arrive.
            m_currentServicesState = Collections.synchronizedMap(new HashMap<ServiceStateKey, AgentServiceState>());
        }

        // Register for service state change events
        m_stateChangeBus = stateChangeBus;
        // Registered only after the map exists, so the handler never sees an unset map.
        m_stateChangeBus.register(this);
    }
    
    /**
     * Unregisters from the bus when Spring destroys the bean.
     */
    @PreDestroy
    void shutdown() {
        m_stateChangeBus.unregister(this);
    }

    /**
     * A read-only view backed by the live map, so later state changes show through it.
     */
    public Map<ServiceStateKey, AgentServiceState> getCurrentServicesState() {
        return Collections.unmodifiableMap(m_currentServicesState);
    }

    /**
     * The key is built from the service's name, version and instance id, the same fields the event
     * handler uses, so lookups match stored records.
     */
    public AgentServiceState getCurrentStateForService(ControllerRequestedService service) {
        ServiceStateKey key = ServiceStateKey.fromControllerRequestedService(service);
        
        // The lock keeps the lookup consistent against concurrent events.
        synchronized (m_currentServicesState) {
            AgentServiceState state = m_currentServicesState.get(key);
            if (state != null) {
                return state;
            } else {
                // No record of there ever being this service returns the NONE state
                return AgentServiceState.NONE;
            }
        }
    }
    
    /**
     * Delete events remove the key and all others store the new state. The whole map is then
     * written while the lock is still held, so the file matches the map after every event. An
     * exception is logged, and a failed write leaves the in-memory change in place.
     */
    @Subscribe
    public void handleServiceStateChangeEvent(ServiceStateChangeEvent event) {
        try {
            ServiceStateKey key = ServiceStateKey.fromControllerRequestedService(event.getData().getService());
            synchronized (m_currentServicesState) {
                if (event.isDeleteEvent()) {
                    m_currentServicesState.remove(key);
                } else {
                    m_currentServicesState.put(key, event.getData().getState());
                }

                // Write updated service state file
                saveToPath(m_serviceStateFile);
            }
        } catch (Exception exc) {
            s_logger.warn("Exception raised while trying to handle service state changed event.", exc);
        }
    }

    /**
     * Jackson reads each map key through ServiceStateKey.valueOf and each value through
     * AgentServiceState.fromString, the inverses of the toString forms written by saveToPath.
     */
    void loadFromPath(Path path) {
        MapType type = Json.getTypeFactory().constructMapType(HashMap.class, ServiceStateKey.class, AgentServiceState.class);
        Map<ServiceStateKey, AgentServiceState> loaded = Json.readValue(path, type);
        // Wrapped in a synchronized map so loaded and fresh maps share the same locking behaviour.
        m_currentServicesState = Collections.synchronizedMap(loaded);
    }

    /**
     * Takes the map's own lock, which the handler already holds on its call; Java locks are
     * re-entrant.
     */
    void saveToPath(Path path) {
        synchronized (m_currentServicesState) {
            Json.writePrettyValue(path, m_currentServicesState);
        }
    }
    
    /**
     * Key that uniquely identifies a particular instance of a named service
     * 
     */
    public static class ServiceStateKey {
        /**
         * Name, version and instance id together identify one instance; the builder sets them.
         */
        private String m_baseName;
        private String m_version;
        private int m_instanceId;
        
        public String getBaseName() {
            return m_baseName;
        }

        public String getVersion() {
            return m_version;
        }

        public int getInstanceId() {
            return m_instanceId;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // Exact class comparison, so a subclass instance never equals a plain key.
            if (obj.getClass() != getClass()) {
                return false;
            }
            ServiceStateKey key = (ServiceStateKey) obj;
            // The int instance id is boxed for Objects.equal, which still compares by value.
            return Objects.equal(m_baseName, key.m_baseName)
                   && Objects.equal(m_version, key.m_version)
                   && Objects.equal(m_instanceId, key.m_instanceId);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields equals compares, keeping the hash map lookups
            // consistent.
            return Objects.hashCode(m_baseName, m_version, m_instanceId);
        }

        @Override
        public String toString() {
            // The service directory name, which also serves as the JSON map key in the state file.
            return ServiceIdentity.getDirectoryName(m_baseName, m_instanceId, m_version);
        }

        @JsonCreator
        public static ServiceStateKey valueOf(String value) {
            ServiceIdentity identity = ServiceIdentity.valueOf(value);
            return fromServiceIdentity(identity);
        }
        
        public static ServiceStateKey fromServiceIdentity(ServiceIdentity identity) {
            return new ServiceStateKey.Builder().withBaseName(identity.getBaseName())
                                                .withVersion(identity.getVersion())
                                                .withInstanceId(identity.getInstanceId())
                                                .build();
        }
        
        public static ServiceStateKey fromControllerRequestedService(ControllerRequestedService service) {
            return new ServiceStateKey.Builder().withBaseName(service.getName())
                                                .withVersion(service.getVersion())
                                                .withInstanceId(service.getInstanceId())
                                                .build();
        }

        /**
         * Builder for ServiceStateKey that validates fields with each assignment
         * 
         */
        public static class Builder {
            /**
             * Holds one target instance; build returns that same object, so further with calls on
             * the builder change the key already built.
             */
            ServiceStateKey m_target = new ServiceStateKey();
            
            public ServiceStateKey build() {
                return m_target;
            }
            
            public Builder withBaseName(String name) {
                // ServiceIdentity's name check runs before the field is assigned.
                ServiceIdentity.validateBaseName(name);
                m_target.m_baseName = name;
                return this;
            }

            public Builder withVersion(String version) {
                // ServiceIdentity's version check runs before the field is assigned.
                ServiceIdentity.validateVersion(version);
                m_target.m_version = version;
                return this;
            }

            public Builder withInstanceId(int instanceId) {
                // ServiceIdentity's instance id check runs before the field is assigned.
                ServiceIdentity.validateInstanceId(instanceId);
                m_target.m_instanceId = instanceId;
                return this;
            }
        }
    }
}
