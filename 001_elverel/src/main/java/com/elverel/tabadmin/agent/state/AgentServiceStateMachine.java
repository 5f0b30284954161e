/*
 * Drives one service instance from its recorded state to the state the controller asked for, one
 * step at a time. Each call reads the starting state from ServiceStateFileSink, then repeatedly
 * asks the current AgentServiceState constant for its successor. The successor does the real work
 * (deploy, configure, install, stop, uninstall or remove) through the injected collaborators.
 * Every new state is posted on the "outputStateChanges" bus, which is the bus the sink listens on
 * to record it. The loop ends on the requested state or any failure state, after passing the
 * optional via state once. Requests are serialized by the synchronized method.
 */
package com.elverel.tabadmin.agent.state;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.deploy.ServiceConstructor;
import com.elverel.service.deploy.ServiceDestructor;
import com.elverel.tabadmin.agent.configuration.ConfigurationUpdateWorker;
import com.elverel.tabadmin.agent.services.ServiceDeployer;
import com.elverel.tabadmin.agent.state.events.ServiceStateChangeEvent;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.topology.ControllerRequestedService.ControllerRequestedServiceState;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * A state machine that handles transitions from the current state of a service to a requested state.
 * 
 */
@Component
public class AgentServiceStateMachine {
    /**
     * Static so the enum constants' next methods can log their transitions through it.
     */
    private static Logger s_logger = LoggerFactory.getLogger(AgentServiceStateMachine.class);

    /**
     * Every intermediate state is posted here; the qualifier matches the one ServiceStateFileSink
     * subscribes with, so the persisted state follows each step.
     */
    private final EventBus m_eventBus;
    private final ServiceDeployer m_serviceDeployer;
    /**
     * Source of the starting state for each request; it answers NONE for instances it has never
     * seen.
     */
    private final ServiceStateFileSink m_serviceStateFileSink;
    private final ServiceConstructor m_serviceConstructor;
    private final ServiceDestructor m_serviceDestructor;
    private final ConfigurationUpdateWorker m_configurationUpdateWorker;
    /**
     * Directory under which every managed instance directory is resolved with
     * ServiceIdentity.getDirectoryName, shared by the install, disable, configure, uninstall and
     * remove steps.
     */
    private final Path m_servicesRootDir;

    @Autowired
    public AgentServiceStateMachine(@Qualifier("outputStateChanges") EventBus eventBus, ServiceStateFileSink serviceStateFileSink,
            ServiceDeployer serviceDeployer, ServiceConstructor serviceConstructor, ServiceDestructor serviceDestructor,
            ConfigurationUpdateWorker configurationUpdateWorker) {
        m_eventBus = eventBus;
        m_serviceDeployer = serviceDeployer;
        m_serviceStateFileSink = serviceStateFileSink;
        m_serviceConstructor = serviceConstructor;
        m_serviceDestructor = serviceDestructor;
        m_configurationUpdateWorker = configurationUpdateWorker;
        // Taken as the parent of this agent's own service directory, so managed instances live
        // beside it; for an agent directory services/agent-1 the root is services.
        m_servicesRootDir = ServiceEnvironment.newEnvironmentForCurrentService().getServiceDir().getParent();
    }

    /**
     * Move a service into it's requested state
     * 
     * @param service Service to transition to the requested state
     */
    public void moveServiceIntoRequestedState(ControllerRequestedService service) {
        // A null via state means no detour: the walk goes straight to the requested state.
        moveServiceIntoRequestedState(service, null);
    }

    /**
     * Move a service into it's requested state passing through a state.
     * 
     * @param service Service to transition to the requested state
     * @param viaState State the service should pass through before transitioning to it's requested state
     */
    public synchronized void moveServiceIntoRequestedState(ControllerRequestedService service, AgentServiceState viaState) {
        // A null via state is logged as the text "null".
        s_logger.info("Requested service {} instance {} version {} state {} via {}.",
                      service.getName(), service.getInstanceId(), service.getVersion(), service.getState(), (viaState == null) ? "null" : viaState.toString());
        // Get the current state of the service
        AgentServiceState currentState = m_serviceStateFileSink.getCurrentStateForService(service);
        // NONE here means the sink holds no record for this name, instance and version.
        s_logger.debug("Current service state {}.", currentState.toString());

        // Find the states command flow should stop on
        EnumSet<AgentServiceState> completionStates = getCompletionStates(service, viaState);
        // Built before the early-return check, so a requested state with no agent mapping fails
        // here with a NullPointerException from getStateFromRequestedState.
        s_logger.debug("Completion states for service state change {}.", completionStates.toString());

        // Check if we are already in a completion state, and if not walk to the completion state
        if (currentState == AgentServiceState.getStateFromRequestedState(service.getState())
            && viaState == null) {
            // Returns only without a via state; for example, current INSTALLED, requested
            // INSTALLED and via CONFIGURING still walks INSTALLED to CONFIGURING and back to
            // INSTALLED.
            s_logger.info("No state transitions required. Service has already reached completion state.");
            return;
        }

        // Runs next at least once, and each call can deploy, install, stop or delete files. If the
        // stored state is a failure state, the first next throws UnsupportedOperationException out
        // of this method with nothing posted.
        do {
            // Advance to next state
            currentState = currentState.next(this, service, viaState);
            // Publish state change event, NONE is a delete event
            m_eventBus.post(new ServiceStateChangeEvent(new ServiceStateChangeEvent.AgentServiceStateRecord(service, currentState), (currentState == AgentServiceState.NONE)));
            s_logger.debug("New current state for service {}.", currentState.toString());
        } while (!isCompleted(currentState, completionStates, viaState));
        s_logger.debug("Completed state transition for service.");
    }

    /**
     * Decides whether the walk stops at currentState, and may mutate completionStates. The first
     * arrival at the via state removes it from the set and continues. Any other member of the set
     * stops the walk. Trace with requested INSTALLED, via CONFIGURING and start INSTALLED:
     * CONFIGURING is removed and the walk continues. CONFIGURING.next returns INSTALLED, which is
     * in the set, so the walk stops.
     */
    private boolean isCompleted(AgentServiceState currentState, EnumSet<AgentServiceState> completionStates, AgentServiceState viaState) {
        if (completionStates.contains(currentState)) {
            if (currentState == viaState) {
                completionStates.remove(viaState);
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Starts from a fresh copy of the six failure states, since isCompleted removes entries from
     * the set. It adds the agent state mapped from the controller's request, and the via state
     * when one is given.
     */
    private EnumSet<AgentServiceState> getCompletionStates(ControllerRequestedService requestedService, AgentServiceState requestedState) {
        // We always want to stop command flow on a failure state
        EnumSet<AgentServiceState> completionStates = AgentServiceState.getFailureStates();
        // The state the controller requested for the service
        completionStates.add(AgentServiceState.getStateFromRequestedState(requestedService.getState()));
        if (requestedState != null) {
            // Pass through this state on the way to the requested state
            completionStates.add(requestedState);
        }
        // Example: requested DISABLED with via CONFIGURING gives the six failure states plus
        // DISABLED and CONFIGURING.
        return completionStates;
    }

    /**
     * State machine for the service state of the agent
     * 
     */
    public enum AgentServiceState implements IStateMachine {
        // State a service is in prior to being deployed
        NONE(ControllerRequestedServiceState.NONE, false) {            
            // State transitions
            @Override
            public AgentServiceState next(AgentServiceStateMachine machine, ControllerRequestedService service, AgentServiceState viaState) {
                // Has no side effect; every walk from an unknown instance begins with a
                // deployment.
                AgentServiceState nextState = DEPLOYING;
                s_logger.info("AgentServiceState change from {} to {}.", this.name(), nextState);
                return nextState;
            }
        },
        /**
         * Transitional states carry no requested-state mapping, so they can never be the requested
         * state; they can still be passed as the via state.
         */
        DEPLOYING(null, false) {
            @Override
            public AgentServiceState next(AgentServiceStateMachine machine, ControllerRequestedService service, AgentServiceState viaState) {
                AgentServiceState nextState;
                try {
                    // A null environment is treated as a failed deployment, the same as a thrown
                    // exception.
                    ServiceEnvironment environment = machine.m_serviceDeployer.deployService(service.getName(), service.getInstanceId(), service.getVersion());
                    // Deployment could have failed, but didn't Throw
                    nextState = (environment == null) ? DEPLOY_FAILED : DEPLOYED;
                } catch (Exception exc) {
                    s_logger.error("Exception while trying to deploy service " + service.getName() + ".", exc);
                    nextState =  DEPLOY_FAILED;
                }
                s_logger.info("AgentServiceState change from {} to {}.", this.name(), nextState);
                return nextState;
            }
        },
        /**
         * Terminal when DEPLOYED was requested. Otherwise a request for NONE removes the instance
         * and any other request installs it. Removing from DISABLED runs UNINSTALLING, DEPLOYED,
         * REMOVING, then NONE.
         */
        DEPLOYED(ControllerRequestedServiceState.DEPLOYED, false) {
            @Override
            public AgentServiceState next(AgentServiceStateMachine machine, ControllerRequestedService service, AgentServiceState viaState) {
                AgentServiceState nextState;
                if (service.getState() == ControllerRequestedServiceState.NONE) {
                    nextState = REMOVING;
                } else {
                    nextState = INSTALLING;
                }
                s_logger.info("AgentServiceState change from {} to {}.", this.name(), nextState);
                return nextState;
                
            }
        },
        /**
         * Failure states are always completion states, so a walk stops on them; calling next on
         * one throws, which happens only when a later request starts from it.
         */
        DEPLOY_FAILED(null, true) {
            @Override
            public AgentServiceState next(AgentServiceStateMachine machine, ControllerRequestedService service, AgentServiceState viaState) {
                throw new UnsupportedOperationException(String.format("AgentServiceState transition out of %s not implemented.",
                        this.name()));
            }
        },
        /**
         * Resolves the instance directory under the services root, deploys the latest
         * configuration into it, then runs the installer; any exception ends in INSTALL_FAILED.
         */
        INSTALLING(null, false) {
            @Override
            public AgentServiceState next(AgentServiceStateMachine machine, ControllerRequestedService service, AgentServiceState viaState) {
                AgentServiceState nextState;
                try {
                    Path servicePath = machine.m_servicesRootDir.resolve(ServiceIdentity.getDirectoryName(service.getName(), service.getInstanceId(), service.getVersion()));
                    ServiceEnvironment environment = ServiceEnvironment.newEnvironmentFromDirectory(servicePath);
                    // Install the current configuration
                    machine.m_configurationUpdateWorker.deployLatestConfigurationToService(environment);
                    // Runs after the configuration deployment, so installation sees the current
                    // configuration.
                    machine.m_serviceConstructor.installService(environment);
                    nextState = INSTALLED;
                } catch (Exception exc) {
                    s_logger.error("Exception while trying to install service " + service.getName() + ".", exc);
                    nextState =  INSTALL_FAILED;
                }
                s_logger.info("AgentServiceState change from {} to {}.", this.name(), nextState);
                
                return nextState;
            }
        },
        /**
         * Terminal when INSTALLED was requested without a via state.
         */
        INSTALLED(ControllerRequestedServiceState.INSTALLED, false) {
            @Override
            public AgentServiceState next(AgentServiceStateMachine machine, ControllerRequestedService service, AgentServiceState viaState) {
                // Check for configuring state
                AgentServiceState nextState;
                // A CONFIGURING via state is checked before the requested state, so configuration
                // always comes first.
                if (viaState == AgentServiceState.CONFIGURING) {
                    nextState = CONFIGURING;
                } else if (service.getState() == ControllerRequestedServiceState.DISABLED
                           || service.getState() == ControllerRequestedServiceState.DEPLOYED
                           || service.getState() == ControllerRequestedServiceState.NONE) {
                    // Requests for DISABLED, DEPLOYED and NONE all stop the service first; the
                    // later states then continue toward uninstall or removal.
                    nextState = DISABLING;
                } else {
                    // Any other requested state throws and leaves the walk, without posting a new
                    // state.
                    throw new UnsupportedOperationException(String.format("AgentServiceState transition from %s to %s not supported.",
                                                                          this.name(),
                                                                          service.getState()));
                }
                s_logger.info("AgentServiceState change from {} to {}.", this.name(), nextState);
                
                return nextState;
            }
        },
        INSTALL_FAILED(null, true) {
            @Override
            public AgentServiceState next(AgentServiceStateMachine machine, ControllerRequestedService service, AgentServiceState viaState) {
                throw new UnsupportedOperationException(String.format("AgentServiceState transition out of %s not implemented.",
                        this.name()));
            }
        },
        /**
         * Stops the service in its resolved directory; any exception ends in DISABLE_FAILED.
         */
        DISABLING(null, false) {
            @Override
            public AgentServiceState next(AgentServiceStateMachine machine, ControllerRequestedService service, AgentServiceState viaState) {
                AgentServiceState nextState;
                try {
                    Path servicePath = machine.m_servicesRootDir.resolve(ServiceIdentity.getDirectoryName(service.getName(), service.getInstanceId(), service.getVersion()));
                    ServiceEnvironment environment = ServiceEnvironment.newEnvironmentFromDirectory(servicePath);
                    machine.m_serviceDestructor.stopService(environment);
                    nextState = DISABLED;
                } catch (Exception exc) {
                    s_logger.error("Exception while trying to disable service " + service.getName() + ".", exc);
                    nextState = DISABLE_FAILED;
                }
                s_logger.info("AgentServiceState change from {} to {}.", this.name(), nextState);
                
                return nextState;
            }
        },
        /**
         * Terminal when DISABLED was requested. From here, a request for INSTALLED re-runs
         * INSTALLING, which deploys configuration and installs again.
         */
        DISABLED(ControllerRequestedServiceState.DISABLED, false) {
            @Override
            public AgentServiceState next(AgentServiceStateMachine machine, ControllerRequestedService service, AgentServiceState viaState) {
                AgentServiceState nextState;
                // Check for configuring state
                if (viaState == AgentServiceState.CONFIGURING) {
                    nextState = CONFIGURING;
                } else if (service.getState() == ControllerRequestedServiceState.INSTALLED) {
                    nextState = INSTALLING;
                } else if (service.getState() == ControllerRequestedServiceState.DEPLOYED
                           || service.getState() == ControllerRequestedServiceState.NONE) {
                    // DEPLOYED and NONE requests first uninstall; UNINSTALLING then lands on
                    // DEPLOYED, which may continue to REMOVING.
                    nextState = UNINSTALLING;
                } else {
                    throw new UnsupportedOperationException(String.format("AgentServiceState transition from %s to %s not supported.",
                                                                          this.name(),
                                                                          service.getState()));
                }
                s_logger.info("AgentServiceState change from {} to {}.", this.name(), nextState);
                return nextState;
            }
        },
        DISABLE_FAILED(null, true) {
            @Override
            public AgentServiceState next(AgentServiceStateMachine machine, ControllerRequestedService service, AgentServiceState viaState) {
                throw new UnsupportedOperationException(String.format("AgentServiceState transition out of %s not implemented.",
                        this.name()));
            }
        },
        /**
         * Asks the configuration worker to update the instance. SUCCESS or UNCHANGED moves
         * straight to the agent state mapped from the request. For example, a request for
         * INSTALLED returns INSTALLED, which isCompleted then accepts as the end.
         */
        CONFIGURING(null, false) {
            @Override
            public AgentServiceState next(AgentServiceStateMachine machine, ControllerRequestedService service, AgentServiceState viaState) {
                AgentServiceState nextState;
                try {
                    Path servicePath = machine.m_servicesRootDir.resolve(ServiceIdentity.getDirectoryName(service.getName(), service.getInstanceId(), service.getVersion()));
                    ServiceEnvironment environment = ServiceEnvironment.newEnvironmentFromDirectory(servicePath);
                    ServiceEnvironmentConfigurationResult result = machine.m_configurationUpdateWorker.updateServiceComponent(environment);
                    // Any other result, like a thrown exception, gives CONFIGURE_FAILED.
                    nextState = (result == ServiceEnvironmentConfigurationResult.SUCCESS
                                 || result == ServiceEnvironmentConfigurationResult.UNCHANGED) ? AgentServiceState.getStateFromRequestedState(service.getState())
                                                                                               : CONFIGURE_FAILED;
                } catch (Exception exc) {
                    s_logger.error("Exception while trying to configure service " + service.getName() + ".", exc);
                    nextState = CONFIGURE_FAILED;
                }
                s_logger.info("AgentServiceState change from {} to {}.", this.name(), nextState);
                return nextState;
            }
        },
        CONFIGURE_FAILED(null, true) {
            @Override
            public AgentServiceState next(AgentServiceStateMachine machine, ControllerRequestedService service, AgentServiceState viaState) {
                throw new UnsupportedOperationException(String.format("AgentServiceState transition out of %s not implemented.",
                        this.name()));
            }
        },
        /**
         * Uninstalling returns the instance to DEPLOYED, not NONE; its files stay in place until
         * REMOVING.
         */
        UNINSTALLING(null, false) {
            @Override
            public AgentServiceState next(AgentServiceStateMachine machine, ControllerRequestedService service, AgentServiceState viaState) {
                AgentServiceState nextState;
                try {
                    Path servicePath = machine.m_servicesRootDir.resolve(ServiceIdentity.getDirectoryName(service.getName(), service.getInstanceId(), service.getVersion()));
                    ServiceEnvironment environment = ServiceEnvironment.newEnvironmentFromDirectory(servicePath);
                    machine.m_serviceDestructor.uninstallService(environment);
                    nextState = DEPLOYED;
                } catch (Exception exc) {
                    s_logger.error("Exception while trying to uninstall service " + service.getName() + ".", exc);
                    nextState = UNINSTALL_FAILED;
                }
                s_logger.info("AgentServiceState change from {} to {}.", this.name(), nextState);
                return nextState;
            }
        },
        UNINSTALL_FAILED(null, true) {
            @Override
            public AgentServiceState next(AgentServiceStateMachine machine, ControllerRequestedService service, AgentServiceState viaState) {
                throw new UnsupportedOperationException(String.format("AgentServiceState transition out of %s not implemented.",
                        this.name()));
            }
        },
        /**
         * Removing destroys the instance directory and returns NONE, which the walk posts as a
         * delete event.
         */
        REMOVING(null, false) {
            @Override
            public AgentServiceState next(AgentServiceStateMachine machine, ControllerRequestedService service, AgentServiceState viaState) {
                AgentServiceState nextState;
                try {
                    Path servicePath = machine.m_servicesRootDir.resolve(ServiceIdentity.getDirectoryName(service.getName(), service.getInstanceId(), service.getVersion()));
                    machine.m_serviceDestructor.destroyInstance(servicePath);
                    nextState = NONE;
                } catch (Exception exc) {
                    s_logger.error("Exception while trying to withdraw service " + service.getName() + ".", exc);
                    nextState = REMOVE_FAILED;
                }
                s_logger.info("AgentServiceState change from {} to {}.", this.name(), nextState);

                return nextState;
            }
        },
        REMOVE_FAILED(null, true) {
            @Override
            public AgentServiceState next(AgentServiceStateMachine machine, ControllerRequestedService service, AgentServiceState viaState) {
                throw new UnsupportedOperationException(String.format("AgentServiceState transition out of %s not implemented.",
                        this.name()));
            }
        };
        
        /**
         * The controller-requested state this agent state stands for; null for transitional and
         * failure states.
         */
        private ControllerRequestedServiceState m_value;
        /**
         * Marks states that always end a walk and whose next throws.
         */
        private boolean m_failureState;
        /**
         * Lookup tables filled once in the static block below, because enum constants cannot reach
         * static fields from their constructors.
         */
        private static Map<ControllerRequestedServiceState, AgentServiceState> s_requestedStateMap = new HashMap<>();
        private static Map<String, AgentServiceState> s_nameToStateMap = new HashMap<>();
        private static EnumSet<AgentServiceState> s_failureStates = EnumSet.noneOf(AgentServiceState.class);
                
        static {
            // Pre-compute mapping for state conversion
            for (AgentServiceState state : AgentServiceState.values()) {
                s_nameToStateMap.put(state.name(), state);
                if (state.m_value != null) {
                    // Only NONE, DEPLOYED, INSTALLED and DISABLED have a value, so the map has
                    // four entries, one per requested state.
                    s_requestedStateMap.put(state.m_value, state);
                }
                if (state.m_failureState) {
                    // Collects all six *_FAILED constants.
                    s_failureStates.add(state);
                }
            }
        }
        
        AgentServiceState(ControllerRequestedServiceState state, boolean failureState) {
            m_value = state;
            m_failureState = failureState;
        }
        
        public ControllerRequestedServiceState getRequestedState() {
            return m_value;
        }
        
        /**
         * Used by Jackson when reading persisted states; a name with no constant yields null
         * rather than an exception.
         */
        @JsonCreator
        public static AgentServiceState fromString(String name) {
            return s_nameToStateMap.get(name);
        }

        /**
         * Writes the constant name, which fromString reads back.
         */
        @Override
        @JsonValue
        public String toString() {
            return this.name();
        }
        
        /**
         * Converts a controller request into its agent state; a request missing from the four
         * mapped states, or a null one, fails the null check with a NullPointerException.
         */
        public static AgentServiceState getStateFromRequestedState(ControllerRequestedServiceState state) {
            AgentServiceState returnState = s_requestedStateMap.get(state);
            Preconditions.checkNotNull(returnState);
            
            return returnState;
        }

        /**
         * Returns a copy so callers such as getCompletionStates can add and remove entries freely.
         */
        public static EnumSet<AgentServiceState> getFailureStates() {
            return s_failureStates.clone();
        }
    }
    
    /**
     * Each constant supplies next, which performs that step's side effects and returns the
     * following state.
     */
    interface IStateMachine {
        public AgentServiceState next(AgentServiceStateMachine machine, ControllerRequestedService service, AgentServiceState viaState);
    }
}
