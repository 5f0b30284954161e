package com.elverel.tabadmin.agent.state;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.EventBus;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.Instrumented;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.deploy.ControlAppCommandException;
import com.elverel.service.deploy.ServiceConstructor;
import com.elverel.service.deploy.ServiceDestructor;
import com.elverel.tabadmin.agent.configuration.IConfigurationUpdater;
import com.elverel.tabadmin.agent.services.ServiceDeployer;
import com.elverel.tabadmin.agent.state.events.ServiceStateChangeEvent;
import com.elverel.tabadmin.agent.status.events.ServiceErrorMessageUpdateEvent;
import com.elverel.tabadmin.agent.topology.ServiceIdentityStateChange;
import com.elverel.tabadmin.agent.topology.ServiceInstanceStateChange;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IPropertiesChangeListener;
import com.elverel.tabadmin.configuration.ServiceEnvironmentConfigurationResult;
import com.elverel.tabadmin.service.ICurrentServiceInstanceProvider;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.topology.ControllerRequestedService.ControllerRequestedServiceState;

import java.nio.file.Path;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * State machine that moves services in the topology to the desired state.
 * Implemented as a state machine that progresses the services based on the change requests.
 */
@Component
public class AgentServiceStateMachine implements IPropertiesChangeListener {

  private static final int DEFAULT_RETRY_COUNT = 1;
  private static final int DEFAULT_RETRY_DELAY_MILLIS = 5 * 1000;
  public static final String RETRY_COUNT_CONFIGURATION_KEY = "tabadminagent.state_machine.retry_policy.count";
  public static final String RETRY_DELAY_CONFIGURATION_KEY = "tabadminagent.state_machine.retry_policy.delay_milliseconds";
  public static final String DISABLE_ON_CONFIGURATION_FAILED_KEY = "tabadminagent.state_machine.disable_on_configuration_failed";

  private static Logger s_logger = LoggerFactory.getLogger(AgentServiceStateMachine.class);

  private final EventBus m_eventBus;
  private final ServiceDeployer m_serviceDeployer;
  private final ServiceStateFileSinkBase m_serviceStateFileSink;
  private final ServiceConstructor m_serviceConstructor;
  private final ServiceDestructor m_serviceDestructor;
  private final IConfigurationUpdater m_configurationUpdater;
  private final ServiceIdentity m_agentServiceIdentity;
  private final Path m_servicesRootDir;
  private final ExecutorService m_executor;
  private final IConfiguration m_configuration;
  // Internal retry policy info (dynamic)
  private int m_retryCount = DEFAULT_RETRY_COUNT;
  private int m_retryDelayMillis = DEFAULT_RETRY_DELAY_MILLIS;

  /**
   * Construct the state machine with some aspects available at boot time.
   * @param eventBus - EventBus for sending out state messages.
   * @param serviceStateFileSink - Sink for agent state sent to the control plane.
   * @param serviceDeployer - Deployer that will initialize the directories.
   * @param serviceConstructor - ServiceConstructor that will install the service.
   * @param serviceDestructor - ServiceDestructor that will uninstall the service.
   * @param currentServiceInstanceProvider - Used to get the current service environment and extract the service identity for the agent itself.
   */

  @Autowired
  public AgentServiceStateMachine(
      @Qualifier("outputStateChanges") EventBus eventBus,
      ServiceStateFileSinkBase serviceStateFileSink,
      ServiceDeployer serviceDeployer,
      ServiceConstructor serviceConstructor,
      ServiceDestructor serviceDestructor,
      ICurrentServiceInstanceProvider currentServiceInstanceProvider,
      IConfigurationUpdater configurationUpdater,
      IConfiguration configuration) {
    // The services root is the parent of the agent's own service directory. Every service
    // directory is resolved under it by the string form of its identity.
    this(eventBus,
        serviceStateFileSink,
        serviceDeployer,
        serviceConstructor,
        serviceDestructor,
        configurationUpdater,
        currentServiceInstanceProvider.getCurrentServiceEnvironment().getIdentity(),
        currentServiceInstanceProvider.getCurrentServiceEnvironment().getServiceDir().getParent(),
        configuration
    );
  }

  /**
   * This constructor takes the agent identity and the root directory directly, without an
   * ICurrentServiceInstanceProvider.
   */
  public AgentServiceStateMachine(@Qualifier("outputStateChanges") EventBus eventBus,
      ServiceStateFileSinkBase serviceStateFileSink,
      ServiceDeployer serviceDeployer,
      ServiceConstructor serviceConstructor,
      ServiceDestructor serviceDestructor,
      IConfigurationUpdater configurationUpdater,
      ServiceIdentity agentServiceIdentity,
      Path servicesRootDir,
      IConfiguration configuration) {
    m_eventBus = eventBus;
    m_serviceDeployer = serviceDeployer;
    m_serviceStateFileSink = serviceStateFileSink;
    m_serviceConstructor = serviceConstructor;
    m_serviceDestructor = serviceDestructor;
    m_configurationUpdater = configurationUpdater;
    m_agentServiceIdentity = agentServiceIdentity;
    m_servicesRootDir = servicesRootDir;
    m_configuration = configuration;
    // Watch certain configuration properties
    try {
      // Only the retry count and delay are watched. DISABLE_ON_CONFIGURATION_FAILED_KEY is read
      // from m_configuration each time a configure fails.
      m_configuration.watchTheseProperties(
          ImmutableSet.of(
            AgentServiceStateMachine.RETRY_COUNT_CONFIGURATION_KEY,
            AgentServiceStateMachine.RETRY_DELAY_CONFIGURATION_KEY
          ),
          this,
          AgentServiceStateMachine.class.getName()
      );
    }
    catch (UnsupportedOperationException e) {
      // Without dynamic updates, the retry policy keeps the values read once below.
      s_logger.warn("The provided IConfiguration instance does not support dynamic properties updates.");
    }
    // This runs whether or not the watch above succeeded, so the initial retry values always come
    // from the configuration.
    updateProperties(m_configuration);

    // Create an executor for performing state transitions
    // Create based on the available core count, while assuring a minimum.
    final int numThreadsForParallel = Math.max(3, Runtime.getRuntime().availableProcessors()/2);
    // The pool size is half the processor count, but never below 3. For example, 4 processors give
    // 3 threads and 16 processors give 8. Daemon threads do not keep the JVM alive at shutdown.
    s_logger.info("Creating thread pool with {} threads for parallel state changes.", numThreadsForParallel);
    m_executor = Executors.newFixedThreadPool(numThreadsForParallel, new ThreadFactoryBuilder()
        .setNameFormat("StateMachineExecutor-%d").setDaemon(true).build());
  }

  @Override
  public void onPropertiesUpdate(Properties properties) throws Exception {
    // A key that is missing from the updated properties falls back to its default, so removing a
    // key restores the default value.
    updateProperties(IConfiguration.getIConfigurationFromProperties(properties));
  }

  // Update the internal retry policy based on the configuration.
  private void updateProperties(IConfiguration configuration) {
    int newRetryCount, newRetryDelayMillis;
    // Absent keys use the defaults: 1 retry, 5000 ms.
    newRetryCount = configuration.getProperty(RETRY_COUNT_CONFIGURATION_KEY, Integer.class, DEFAULT_RETRY_COUNT);
    newRetryDelayMillis = configuration.getProperty(RETRY_DELAY_CONFIGURATION_KEY, Integer.class, DEFAULT_RETRY_DELAY_MILLIS);


    // Validate the new values
    if(newRetryCount < 0) {
      // Negative values are replaced by the default, not rejected. A count of 0 is kept and means
      // a single attempt with no retry, and a delay of 0 means retries run without waiting.
      s_logger.warn("Agent state machine retry count should be greater or equal to 0. Using default value of {}",DEFAULT_RETRY_COUNT);
      newRetryCount = DEFAULT_RETRY_COUNT;
    }
    if(newRetryDelayMillis < 0) {
      s_logger.warn("Agent state machine retry delay should be greater or equal to 0. Using default value of {}ms",DEFAULT_RETRY_DELAY_MILLIS);
      newRetryDelayMillis = DEFAULT_RETRY_DELAY_MILLIS;
    }

    // Update and log if it changed
    if(m_retryCount != newRetryCount) {
      // The fields change only when a value differs, so repeated updates with the same values log
      // nothing.
      s_logger.info("Retry count changed from {} to {}.",m_retryCount, newRetryCount);
      m_retryCount = newRetryCount;
    }
    if(m_retryDelayMillis != newRetryDelayMillis) {
      s_logger.info("Retry delay changed from {} to {}.",m_retryDelayMillis, newRetryDelayMillis);
      m_retryDelayMillis = newRetryDelayMillis;
    }
  }

  /**
   * Handle changes to configuration around the service/instance.
   * @param configChanges - The changes to be made to the topology.
   * @param configurationMtime - modification time of the agent's configs in the file system
   * @return - True if performing the changes was successful, false if current state doesn't match expected state.
   */
  @Instrumented("controlplane.tabadminagent.handleConfigurationChanges")
  public synchronized boolean handleConfigurationChanges(final Collection<ServiceInstanceStateChange> configChanges, final long configurationMtime) {
    // Both public handlers are synchronized on this instance, so topology and configuration
    // requests never run at the same time. The items within one call are handed to the executor
    // together.
    return forEach(configChanges, change -> handleConfigurationChange(change, configurationMtime));
  }

  /**
   * Handle configuration change for a single ServiceInstance.
   * @param change - The changes to be made to the topology.
   * @param configurationMtime - Modification time of the configuration.
   * @return - True if performing the change was successful, false if current state doesn't match expected state.
   */
  private boolean handleConfigurationChange(ServiceInstanceStateChange change, long configurationMtime) {
    // Only the first identity change of each instance is applied. An empty identity list makes the
    // get(0) below throw.
    s_logger.info("Requested configuration change at mtime {} for {}", configurationMtime, change);

    // For now we only handle the first instance.
    ServiceIdentityStateChange identityChange = change.getServiceIdentityChanges().get(0);
    // Every step of a configuration walk calls handleConfigurationChange on the current state. The
    // walk must therefore never reach DEPLOYING, INSTALLING, DISABLING, UNINSTALLING or REMOVING,
    // because those states throw IllegalStateException.
    return handleIdentityStateChange(identityChange, configurationMtime, (initial, current) ->
        current.handleConfigurationChange(this, initial, identityChange, configurationMtime));
  }

  /**
   * Takes the changes from a controller request and changes the topology.
   * @param requestedTopologyChanges - The changes to be made to the topology.
   * @return - True if performing the changes was successful, false if current state doesn't match expected state.
   */
  @Instrumented("controlplane.tabadminagent.handleTopologyChanges")
  public synchronized boolean handleTopologyChanges(final Collection<ServiceInstanceStateChange> requestedTopologyChanges) {
    // Each instance in the collection is handled as one unit by handleTopologyChange.
    return forEach(requestedTopologyChanges, change -> handleTopologyChange(change));
  }

  /**
   * Handle changes to the topology for a single ServiceInstance.
   * @param change - The changes to be made to the topology.
   * @return - True if performing the change was successful, false if current state doesn't match expected state.
   */
  private boolean handleTopologyChange(ServiceInstanceStateChange change) {
    s_logger.info("Requested topology change for {}", change);

    String serviceToChange = change.getServiceBaseName();
    // Identity changes are applied in list order. An empty list returns true.
    boolean isSuccess = true;
    for (final ServiceIdentityStateChange issc : change.getServiceIdentityChanges()) {
      // If any transaction fails skip further transitions for this ServiceInstance
      if (!isSuccess) {
        // After the first failure, the remaining identity changes are logged and skipped, so they
        // are not metered.
        s_logger.warn("Skipping transition for {} due to previously failed transition.", issc);
        continue;
      }

      // Topology walks pass mtime 0, so their state records always report 0.
      isSuccess = handleIdentityStateChange(issc, 0, (initial, current) ->
          current.handleTopologyChange(this, initial, issc));

      // Meter the attempt
      if (!isSuccess) {
        s_logger.error("Failed state transition for {}.", issc);
        // Each identity change adds one SUCCESS or FAILURE mark under the instance's base name.
        Instrumentation.meter(String.format("controlplane.tabadminagent.topologyChange.%s.FAILURE", serviceToChange));
      } else {
        Instrumentation.meter(String.format("controlplane.tabadminagent.topologyChange.%s.SUCCESS", serviceToChange));
      }
    }
    // This is true only if every identity change reached its requested state.
    return isSuccess;
  }


  /**
   * Run a series of state transitions to move this service to the proper state.
   *
   * @param change - The changes to be made to the topology.
   * @param configurationMtime - The last modification time of the configuration file data.
   * @param action - The state machine and event to run.
   *
   * @return - True if performing the change was successful, false if current state doesn't match expected state.
   */
  private boolean handleIdentityStateChange(ServiceIdentityStateChange change, long configurationMtime, IStateChangeAction action) {
    // Fetch the current state
    AgentServiceState initialState = m_serviceStateFileSink.getCurrentStateForService(change.getServiceIdentity());
    s_logger.debug("Service {} is currently in state {}. Requested {}", change.toString(), initialState.toString(), change.getRequestedState());

    // Get the end states that will stop the processing.
    final EnumSet<AgentServiceState> completionStates = getCompletionStates(change.getRequestedState());
    // The completion set is every failure state plus the single state mapped from the request. For
    // example, a request for DISABLED stops at DISABLED or at any *_FAILED state.
    s_logger.trace("Completion states for service state change {}.", completionStates.toString());

    // Walk through the transitions
    AgentServiceState currentState = initialState;
    // oldCurrentState holds the state whose transition is about to run. A transition that returns
    // a non-completion state feeds the next pass.
    AgentServiceState oldCurrentState = null ;
    // Create a local reference for the executing transition - setup an onFailedAttempt callback through failsafe to update this
    AtomicReference<AgentServiceState> newTransitionInitialState = new AtomicReference<>(initialState);

    // Retry while the transition ends in a failure state.
    RetryPolicy retryPolicy = new RetryPolicy()
        .retryIf(state -> { return AgentServiceState.getFailureStates().contains(state);})
        .withMaxRetries(m_retryCount);
    // Apply the delay if non-zero
    if(m_retryDelayMillis > 0) {
      // With the defaults (count 1, delay 5000), a failing transition runs twice, 5 seconds apart,
      // before its failure state is kept. A delay of 0 skips withDelay, so the retry follows at
      // once. The policy takes the count and delay when it is built, so a property update does not
      // affect a walk already in progress.
      retryPolicy = retryPolicy.withDelay(m_retryDelayMillis, TimeUnit.MILLISECONDS);
    }
    // Each pass runs one transition from currentState and posts the result; the loop ends once a
    // transition returns a failure state or the state mapped from the requested one. The do-while
    // means at least one transition always runs, even when the service already sits in the target
    // state. For example, ENABLED with a topology request for ENABLED returns ENABLED once and
    // stops, while ENABLED with a configuration change goes ENABLED -> CONFIGURING -> ENABLED.
    do {
      // Failsafe re-runs the same transition (same transientOldState) while it returns a failure
      // state. Only the initial-state argument changes: it becomes the last failed result, so a
      // retried CONFIGURING sees CONFIGURE_FAILED and forces a reconfigure. If the retries run
      // out, the last failure state is returned and ends the loop.
      oldCurrentState = currentState;
      // Prime the new transition for state change.
      final AgentServiceState transientOldState = oldCurrentState;
      // Run the state transition - saving error state when it fails
      currentState = Failsafe.with(retryPolicy)
          .onFailedAttempt((AgentServiceState newState, Throwable e) -> {
            s_logger.debug("Failed state transition. States: initial={} retry={} oldTrans={} newTrans={}",
                initialState, transientOldState, newTransitionInitialState.get(), newState, e);
            // The newTransition state will be in one of the failure states, validate and save
            // Save off the initialState that will be passed to this transition.
            Preconditions.checkArgument(completionStates.contains(newState));
            // The value is never reset between loop passes. After one failed attempt, later
            // transitions in this walk also get that failure state as their initial state.
            newTransitionInitialState.set(newState);
          })
          .get(() -> action.run(newTransitionInitialState.get(), transientOldState));

      // If the state transition completed we send a interesting configuration mtime, 0 otherwise
      long mtimeToReport = 0;
      // The configuration mtime is reported only for a completed walk. Intermediate states and
      // CONFIGURE_FAILED report 0, so a failed configure never marks that mtime as applied.
      // Topology walks pass 0, so they always report 0.
      if (completionStates.contains(currentState) &&
          currentState != AgentServiceState.CONFIGURE_FAILED) {
        mtimeToReport = configurationMtime;
      }

      // Only reaching NONE marks the record as a removal. A walk that stops in REMOVE_FAILED still
      // posts a normal record.
      boolean isRemoval = currentState == AgentServiceState.NONE;

      // create a new record with the current service info
      ServiceStateChangeEvent.AgentServiceStateRecord agentServiceStateRecord =
          new ServiceStateChangeEvent.AgentServiceStateRecord(change, mtimeToReport, currentState);
      // One event goes out per step, so listeners see every intermediate state, such as DEPLOYING
      // or INSTALLING, and not only the end state.
      m_eventBus.post(new ServiceStateChangeEvent(agentServiceStateRecord, isRemoval));

      s_logger.debug("New current state for service {}: {}.", change, currentState.toString());
    } while (!completionStates.contains(currentState));

    s_logger.debug("Completed state transition from {} to {} for {}. Current state is {}",
            initialState.toString(),
            change.getRequestedState(),
            change,
            currentState
    );

    // Reaching any failure state returns false, even though it ends the walk. Success means the
    // end state equals the state mapped from the request.
    return currentState == AgentServiceState.getStateFromRequestedState(change.getRequestedState());
  }

  /**
   * Return the identity of the Agent running the statemachine (i.e.: self).
   */
  private ServiceIdentity getCurrentAgentServiceIdentity() {
    return m_agentServiceIdentity;
  }

  /**
   * Return a copy of the failure states, as well as the termination state
   * that has been requested.
   */
  private EnumSet<AgentServiceState> getCompletionStates(ControllerRequestedServiceState requestedState) {
    // getFailureStates returns a copy, so adding the target state here leaves the shared set
    // unchanged.
    EnumSet<AgentServiceState> terminiationSet = AgentServiceState.getFailureStates();
    // A requested state with no mapped AgentServiceState makes this throw NullPointerException.
    terminiationSet.add(AgentServiceState.getStateFromRequestedState(requestedState));
    return terminiationSet;
  }

  /**
   * Forward to a ParallelRequestExecutor.
   */
  private Boolean forEach(Collection<ServiceInstanceStateChange> items, Predicate<ServiceInstanceStateChange> action) {
    // A new executor wrapper is created per call, but they all share the one fixed thread pool.
    return new ParallelRequestExecutor<ServiceInstanceStateChange>(m_executor).forEach(items, action);
  }

  /**
   * Interface that defines the actions required to handle a state transition.
   */
  interface IStateMachine {
    /**
     * Run the immediate actions required to get the service into the proper state.
     * Will not include the finalization actions.
     * @return - The transition AgentServiceState for this state machine.
     */
    AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change);

    /**
     * Run the immediate actions required to change the configuration of the service.
     * @return - The transition AgentServiceState for this state machine.
     */
    AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMtime);
  }

  /**
   * Functional interface for lambda use.
   */
  interface IStateChangeAction {
    /**
     * Takes (initialState, transitionState) and returns the end state for the action.
     */
    AgentServiceState run(AgentServiceState initialState, AgentServiceState transitionState);
  }

  /**
   * Valid State changes that are used to drive the state machine. Since this lives at the agent level it can differ
   * between versions in agents that are in the process of upgrading.
   */
  public enum AgentServiceState implements IStateMachine {
    /**
     * NONE represents a deleted service (uninstalled and removed from the filesystem).
     */
    NONE(ControllerRequestedServiceState.NONE, false) {
      // A configuration change leaves a removed service as it is.
      @Override
      public AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMTime) {
        AgentServiceState nextState = NONE;
        s_logger.info("ConfigurationChange - AgentServiceState change from {} to {}.", name(), nextState);
        return nextState;
      }
      @Override
      public AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
        AgentServiceState nextState;
        // For a change request we can just use a deploying state to walk to the proper state for the service.
        // For a remove we just leave in NONE.
        if (change.getRequestedState() != ControllerRequestedServiceState.NONE) {
          // Any request other than NONE starts from DEPLOYING, which then walks through install
          // and the enable/disable states.
          nextState = DEPLOYING;
        } else {
          nextState = this;
        }
        s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }
    },
    /**
     * DEPLOYING represents an internal that should not set to a finished state for external messages.
     */
    DEPLOYING(null, false) {
      @Override
      public AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMTime) {
        // A configuration update is not expected while in a non-converged state.
        throw new IllegalStateException(String.format("Service %s received configuration event while in state %s.",change.toString(),name()));
      }

      @Override
      public AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
        AgentServiceState nextState;
        // We just deploy the service, ignoring the requested state here
        try {
          // Deploy uses the base name, instance id and version of the identity. A null environment
          // counts as a failure just like an exception.
          ServiceEnvironment environment = stateMachine.m_serviceDeployer.deployService(
              change.getServiceIdentity().getBaseName(),
              change.getServiceIdentity().getInstanceId(),
              change.getServiceIdentity().getVersion()
          );
          // DEPLOY_FAILED is a failure state, so it ends the walk, after any retries.
          nextState = environment == null ? DEPLOY_FAILED : DEPLOYED;
        } catch (Exception exc) {
          stateMachine.m_eventBus.post(new ServiceErrorMessageUpdateEvent(change.getServiceIdentity(), exc));
          s_logger.error("Exception while trying to deploy " + change, exc);
          nextState = DEPLOY_FAILED;
        }
        s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }
    },
    /**
     * DEPLOYED represents a fully deployed service, that has not been installed.
     */
    DEPLOYED(ControllerRequestedServiceState.DEPLOYED, false) {
      @Override
      public AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMTime) {
        // Do nothing and preserve state
        AgentServiceState nextState = DEPLOYED;
        s_logger.info("ConfigurationChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }

      @Override
      public AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
        AgentServiceState nextState;
        // For a change request it is our responsibility to walk through uninstall/remove actions to reach NONE state.
        if (change.getRequestedState() == ControllerRequestedServiceState.NONE) {
          // Removal from DEPLOYED skips uninstall and goes straight to deleting the directory.
          nextState = REMOVING;
        } else if (change.getRequestedState() == ControllerRequestedServiceState.DEPLOYED) {
          nextState = this;
        } else { // otherwise it is deployed, install and enable/disable as on controller
          // Every request other than NONE or DEPLOYED leads to INSTALLING.
          nextState = INSTALLING;
        }
        s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }
    },
    /**
     * DEPLOY_FAILED represents a service that failed during deploy.
     */
    DEPLOY_FAILED(null, true) {
      @Override
      public AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMTime) {
        // do nothing and preserve state
        AgentServiceState nextState = DEPLOY_FAILED;
        s_logger.info("ConfigurationChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }

      @Override
      public AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
        // From DEPLOY_FAILED, a NONE request removes the directory and any other request deploys
        // again.
        AgentServiceState nextState;
        // For a change request it is our responsibility to walk through deploy/disable/remove actions to reach NONE state.
        if (change.getRequestedState() == ControllerRequestedServiceState.NONE) {
          nextState = REMOVING;
        } else { // otherwise re-attempt deploy
          nextState = DEPLOYING;
        }
        s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }
    },
    /**
     * INSTALLING represents an internal state that should not set to a finished state for external messages.
     */
    INSTALLING(null, false) {
      @Override
      public AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMTime) {
        throw new IllegalStateException(String.format("Service %s received configuration event while in state %s.",change.toString(),name()));
      }

      @Override
      public AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
        AgentServiceState nextState;
        // We install the service and then move to enabled/disabled
        try {
          // The service directory is resolved under the root by the string form of the identity.
          Path servicePath = stateMachine.m_servicesRootDir.resolve(change.getServiceIdentity().toString());
          ServiceEnvironment environment = ServiceEnvironment.newEnvironmentFromDirectory(servicePath);
          ServiceIdentity currentAgentServiceIdentity = stateMachine.getCurrentAgentServiceIdentity();
          // An exact match means this identity is the running agent. Its install is skipped, but
          // the enable/disable choice below still applies.
          boolean isSameAgentIdentity = currentAgentServiceIdentity.equals(change.getServiceIdentity());

          // Avoid re-installing the running agent itself.
          if(isSameAgentIdentity) {
            s_logger.info("Agent upgrade. {} is already running. Skipping install.", change);
          } else {
            // Apply the latest configuration before the service is actually installed.
            // If this is the agent and it fails, then no reason to continue with the install!
            stateMachine.m_configurationUpdater.deployLatestConfigurationToService(environment);
            // Install the service; only the agent's own instance can be upgrading.
            boolean isUpgrading = currentAgentServiceIdentity.getInstance().equals(change.getServiceIdentity().getInstance());
            // Because an exact identity match is excluded above, isUpgrading is true only for
            // another version of the agent's own instance.
            stateMachine.m_serviceConstructor.installService(environment,isUpgrading);
          }

          // If the requested state is disabled we should walk to a disabled state.
          if (ControllerRequestedServiceState.DISABLED == change.getRequestedState()) {
            // If we auto enable the service we need to walk through a disabling state
            if (environment.getManifest().isAutoEnable()) {
              // With auto-enable, the service comes out of install enabled, so it has to pass
              // through DISABLING to be stopped. Without auto-enable it can go straight to
              // DISABLED.
              nextState = DISABLING;
            } else {
              nextState = DISABLED;
            }
          }
          // Otherwise we just walk to an enabled state.
          else {
            // If we auto enable the service we just jump directly to enabled.
            if (environment.getManifest().isAutoEnable()) {
              // Any request other than DISABLED takes this path. Auto-enable skips ENABLING,
              // because install has already enabled the service.
              nextState = ENABLED;
            } else {
              nextState = ENABLING;
            }
          }
        } catch (Exception exc) {
          stateMachine.m_eventBus.post(new ServiceErrorMessageUpdateEvent(change.getServiceIdentity(), exc));
          s_logger.error("Exception while trying to install " + change, exc);
          nextState = INSTALL_FAILED;
        }
        s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }
    },
    /**
     * ENABLED represents a successfully configured, enabled, and installed service.
     */
    ENABLED(ControllerRequestedServiceState.ENABLED, false) {
      @Override
      public AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMTime) {
        // Force a configure to walk to the enabled state on completion.
        AgentServiceState nextState = CONFIGURING;
        s_logger.info("ConfigurationChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }

      @Override
      public AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
        EnumSet<ControllerRequestedServiceState> possibleState
            = EnumSet.allOf(ControllerRequestedServiceState.class);
        // With ENABLED removed, every other request leaves ENABLED, and an ENABLED request stays.
        possibleState.remove(ControllerRequestedServiceState.ENABLED); // ensure only one case will apply
        // If we are requested to go out of enabled for a different version of the agent's own instance we walk
        // to DISABLED instead of the normal DISABLING path so the service is not disabled.
        if (possibleState.contains(change.getRequestedState())) {
          // A different version of the agent's own instance goes straight to DISABLED, so
          // disableService is never called for it.
          boolean differentIdentitySameInstance = stateMachine.getCurrentAgentServiceIdentity()
              .isDifferentVersionOfSameInstance(change.getServiceIdentity());
          AgentServiceState nextState;
          if (differentIdentitySameInstance) {
            nextState = AgentServiceState.DISABLED;
            s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
            return nextState;
          }
          // Otherwise, we want to disable this service
          nextState = AgentServiceState.DISABLING;
          s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
          return nextState;
        } else {
          // Stay enabled
          return this;
        }
      }
    },
    /**
     * INSTALL_FAILED represents a service that failed to be installed.
     */
    INSTALL_FAILED(null, true) {
          @Override
          public AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMTime) {
            // do nothing and preserve state
            AgentServiceState nextState = INSTALL_FAILED;
            s_logger.info("ConfigurationChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
            return nextState;
          }
          @Override
          public AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
            AgentServiceState nextState;
            // For a change request it is our responsibility to walk through install/disable/remove actions to reach NONE state.
            // A failed install of the agent's own instance stays failed unless it is being removed.
            if(isAgentUpgrade(stateMachine, change) && ControllerRequestedServiceState.NONE != change.getRequestedState()) {
              // isAgentUpgrade compares only the instance, so this also covers the agent's own
              // identity. Such a failed install stays failed for every request except NONE.
              s_logger.warn("{} is in INSTALL_FAILED state and could not complete upgrade. ", change);
              nextState = AgentServiceState.INSTALL_FAILED;
              return nextState;
            }
            EnumSet<ControllerRequestedServiceState> possibleState = EnumSet.of(
                ControllerRequestedServiceState.DEPLOYED,
                ControllerRequestedServiceState.NONE);
            if (possibleState.contains(change.getRequestedState())) {
              // From INSTALL_FAILED, a DEPLOYED or NONE request uninstalls. ENABLED, DISABLED and
              // any other request install again.
              nextState = UNINSTALLING;
            } else { // otherwise re-attempt install
              nextState = INSTALLING;
            }
            s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
            return nextState;
          }
      // This is true for any version of the agent's own instance, including the running one.
      private boolean isAgentUpgrade(AgentServiceStateMachine stateMachine, ServiceIdentityStateChange change) {
        return stateMachine.getCurrentAgentServiceIdentity().getInstance()
              .equals(change.getServiceIdentity().getInstance());
      }
        },
    /**
     * DISABLING represents an internal state that should not set to a finished state for external messages.
     */
    DISABLING(null, false) {
      @Override
      public AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMTime) {
        throw new IllegalStateException(String.format("Service %s received configuration event while in state %s.",change.toString(),name()));
      }

      @Override
      public AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
        AgentServiceState nextState;
        // We disable the service when requested in the transition path
        try {
          // When the change does not ask for a disable, the service is not stopped, yet the walk
          // still reports DISABLED.
          if (!change.getDisableDuringUpgrade()) {
            s_logger.debug("Skipping disable during upgrade for {}.", change);
          } else {
            Path servicePath = stateMachine.m_servicesRootDir.resolve(change.getServiceIdentity().toString());
            ServiceEnvironment environment = ServiceEnvironment.newEnvironmentFromDirectory(servicePath);
            stateMachine.m_serviceDestructor.disableService(environment);
          }

          // Whatever the request was, we hit the disabled state
          nextState = DISABLED;
        }
        // If anything fails it is a disable failure.
        catch (Exception exc) {
          s_logger.error("Exception while trying to disable " + change, exc);
          stateMachine.m_eventBus.post(new ServiceErrorMessageUpdateEvent(change.getServiceIdentity(), exc));
          nextState = DISABLE_FAILED;
        }
        s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }
    },
    /**
     * DISABLED represents a successfully installed and configured service that has been stopped.
     */
    DISABLED(ControllerRequestedServiceState.DISABLED, false) {
      @Override
      public AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMTime) {
        // Force a configure to recognize the early/late configure cases on startup.
        AgentServiceState nextState = CONFIGURING;
        s_logger.info("ConfigurationChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }

      @Override
      public AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
        AgentServiceState nextState;
        // If the state is disabled it is our responsibility to walk through uninstall/remove actions to reach NONE state.
        if(change.getRequestedState() ==  ControllerRequestedServiceState.ENABLED) {
          nextState = ENABLING;
        } else if(change.getRequestedState() ==  ControllerRequestedServiceState.DEPLOYED ||
            change.getRequestedState() ==  ControllerRequestedServiceState.NONE) {
          boolean removeForUpgrade = change.isInstanceBeingRemovedForUpgrade();
          // go back out to a valid state for the controller to know we are fine
          if (removeForUpgrade) {
            // An instance removed for an upgrade keeps its install and reports DEPLOYED. For a
            // NONE request, DEPLOYED then leads on to REMOVING.
            nextState = DEPLOYED;
          } else {
            // Without an upgrade, leaving DISABLED for DEPLOYED or NONE goes through uninstall.
            nextState = UNINSTALLING;
          }
        } else { // otherwise disable it is
          // Requests other than ENABLED, DEPLOYED or NONE leave the service in DISABLED.
          nextState = this;
        }
        s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }
    },
    /**
     * DISABLE_FAILED represents a failure to disable the service.
     */
    DISABLE_FAILED(null, true) {
      @Override
      public AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMTime) {
        // do nothing and preserve state
        AgentServiceState nextState = DISABLE_FAILED;
        s_logger.info("ConfigurationChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }

      @Override
      public AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
        AgentServiceState nextState;
        // For a change request it is our responsibility to walk through disable/remove actions to reach NONE state.
        if (change.getRequestedState() == ControllerRequestedServiceState.DISABLED) {
          // From DISABLE_FAILED, DISABLED and ENABLED are retried, and every other request
          // uninstalls.
          nextState = DISABLING;
        } else if (change.getRequestedState() == ControllerRequestedServiceState.ENABLED) {
          nextState = ENABLING;
        } else { // otherwise uninstall
          nextState = UNINSTALLING;
        }
        s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }
    },
    /**
     * ENABLING represents an internal state that should not set to a finished state for external messages.
     */
    ENABLING(null, false) {
      // Both event kinds share this body, so a configuration walk that reaches ENABLING actually
      // enables the service.
      private AgentServiceState doWork(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
        Path servicePath = stateMachine.m_servicesRootDir.resolve(change.getServiceIdentity().toString());
        ServiceEnvironment environment = ServiceEnvironment.newEnvironmentFromDirectory(servicePath);
        AgentServiceState nextState;

        // We enable the service. On failure we will attempt to disable the service.
        try {
          stateMachine.m_serviceConstructor.enableService(environment);

          // Whatever the request was, we hit the enabled state
          nextState = ENABLED;
        }
        // If anything fails it is a enable failure.
        catch (Exception exc) {
          stateMachine.m_eventBus.post(new ServiceErrorMessageUpdateEvent(change.getServiceIdentity(), exc));
          s_logger.error("Exception while trying to enable " + change, exc);
          nextState = ENABLE_FAILED;
        }

        // If we have failed to enable the service, attempt to reverse the enabling by stopping the service.
        if(nextState == ENABLE_FAILED) {
          // The stop is best effort. An error from disableService is only logged, and the result
          // stays ENABLE_FAILED.
          s_logger.error("Enabling failed for {}. Stopping service.", change);
          try {
            stateMachine.m_serviceDestructor.disableService(environment);
          } catch (Exception exc) {
            s_logger.error("Exception while trying to disable " + change, exc);
          }
        }
        return nextState;
      }

      @Override
      public AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMTime) {
        AgentServiceState nextState = doWork(stateMachine, initialState, change);
        s_logger.info("ConfigurationChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }

      @Override
      public AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
        AgentServiceState nextState = doWork(stateMachine, initialState, change);
        s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }
    },
    /**
     * ENABLE_FAILED represents a failure to enable the service.
     */
    ENABLE_FAILED(null, true) {
      @Override
      public AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMTime) {
        // do nothing and preserve state
        AgentServiceState nextState = ENABLE_FAILED;
        s_logger.info("ConfigurationChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }

      @Override
      public AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
        AgentServiceState nextState;
        // For a change request it is our responsibility to walk through disable/remove actions to reach NONE state.
        if (change.getRequestedState() == ControllerRequestedServiceState.ENABLED) {
          // From ENABLE_FAILED, ENABLED and DISABLED are retried, and every other request
          // uninstalls.
          nextState = ENABLING;
        } else if (change.getRequestedState() == ControllerRequestedServiceState.DISABLED) {
          nextState = DISABLING;
        } else { // otherwise uninstall
          nextState = UNINSTALLING;
        }
        s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }
    },
    /**
     * CONFIGURING represents a successfully installed service applying a newly received configuration.
     */
    CONFIGURING(null, false) {
      // initialState is either the state the walk began in or, after a failed attempt, the last
      // failure state.
      private AgentServiceState doWork(AgentServiceStateMachine stateMachine, AgentServiceState initialState,
                                       ServiceIdentityStateChange change, long configurationMTime) {
        s_logger.debug("State=CONFIGURING executing transition with initialState={} and requestedState={}",
            initialState, change.getRequestedState());

        AgentServiceState nextState;
        Path servicePath = stateMachine.m_servicesRootDir.resolve(change.getServiceIdentity().toString());
        ServiceEnvironment environment = ServiceEnvironment.newEnvironmentFromDirectory(servicePath);

        // The reconfigure is forced whenever initialState is a failure state. That happens on a
        // Failsafe retry or when the walk started from a *_FAILED state.
        try {
          // if this is a recovery from a failure state, we will forcibly reconfigure.
          boolean forceConfigureBin = AgentServiceState.getFailureStates().contains(initialState);
          // Apply the configuration to the service
          ServiceEnvironmentConfigurationResult result = stateMachine.m_configurationUpdater.updateServiceComponent(
              environment, forceConfigureBin, configurationMTime);

          // Anything other than success or no change is a configuration failure.
          if (result != ServiceEnvironmentConfigurationResult.SUCCESS &&
              result != ServiceEnvironmentConfigurationResult.UNCHANGED) {
            // Any result other than SUCCESS or UNCHANGED becomes CONFIGURE_FAILED. The error event
            // carries the result and its output.
            nextState = CONFIGURE_FAILED;
            stateMachine.m_eventBus.post(new ServiceErrorMessageUpdateEvent(change.getServiceIdentity(),
                new ControlAppCommandException("Configure Failed. " + result.toString(), result.getOutput())));
          }

          // Otherwise move to the requested state.
          else {
            // On success the walk jumps to the requested state. A DEPLOYED or NONE request maps to
            // DEPLOYED or NONE here.
            nextState = getStateFromRequestedState(change.getRequestedState());
          }
        } catch (Exception exc) {
          stateMachine.m_eventBus.post(new ServiceErrorMessageUpdateEvent(change.getServiceIdentity(), exc));
          s_logger.error("Exception while trying to configure " + change, exc);
          nextState = CONFIGURE_FAILED;
        }

        // If we have failed to configure the service, attempt to reverse the enabling by stopping the service.
        // If configured, attempt to reverse enabling by disabling the service.
        // Be sure not to disable the core services.
        if (nextState == CONFIGURE_FAILED && shouldDisableOnConfigurationFailed(stateMachine, change)) {
          // The stop is best effort. A disable error is only logged, and the result stays
          // CONFIGURE_FAILED.
          s_logger.error("Configuration failed for {}. Stopping service.", change);
          try {
            stateMachine.m_serviceDestructor.disableService(environment);
          } catch (Exception exc) {
            s_logger.error("Exception while trying to disable " + change, exc);
          }

        // If configuring succeeded and we're recovering from failure, nextState = enabling
        } else if(nextState == ENABLED && initialState == CONFIGURE_FAILED) {
          // When recovering from CONFIGURE_FAILED, the walk goes through ENABLING so enableService
          // runs again. This matters because the failed configure may have disabled the service.
          nextState = ENABLING;
        }
        return nextState;
      }

      // Certain services should never be stopped.
      private boolean shouldDisableOnConfigurationFailed(AgentServiceStateMachine stateMachine, ServiceIdentityStateChange ssc) {
          // The key defaults to false and is read at the time of the failure. Services in
          // CORE_SERVICES are never disabled here, whatever the key says.
          return stateMachine.m_configuration.getProperty(DISABLE_ON_CONFIGURATION_FAILED_KEY, Boolean.class, false)
              && !ServiceConfiguration.CORE_SERVICES.contains(ssc.getServiceIdentity().getBaseName());
      }

      @Override
      public AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMTime) {
        AgentServiceState nextState = doWork(stateMachine, initialState, change, configurationMTime);
        s_logger.info("ConfigurationChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }

      @Override
      public AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
        // Topology walks configure with mtime 0.
        AgentServiceState nextState = doWork(stateMachine, initialState, change, 0);
        s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }
    },
    /**
     * CONFIGURE_FAILED represents a failure during a configuration update.
     */
    CONFIGURE_FAILED(null, true) {
      @Override
      public AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMTime) {
        // Start the configuration again for enabling/disabling to get into a steady state.
        EnumSet<ControllerRequestedServiceState> enablingStates = EnumSet.of(
          ControllerRequestedServiceState.ENABLED,
          ControllerRequestedServiceState.DISABLED
        );
        // A configuration change only retries the configure when the requested state is ENABLED or
        // DISABLED. Any other request throws.
        if(enablingStates.contains(change.getRequestedState())) {
          AgentServiceState nextState = CONFIGURING;
          s_logger.info("ConfigurationChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
          return nextState;
        }
        else {
          throw new IllegalStateException(String.format("Service %s not in ENABLED/DISABLED reached CONFIGURATION_FAILED.",change.toString()));
        }
      }
      @Override
      public AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
        AgentServiceState nextState;
        // For a change request we either walk through uninstall path, or re-configure for an enabled or disabled state.
        EnumSet<ControllerRequestedServiceState> removalSet = EnumSet.of(
            ControllerRequestedServiceState.DEPLOYED,
            ControllerRequestedServiceState.NONE);
        EnumSet<ControllerRequestedServiceState> restoringSet = EnumSet.of(
            ControllerRequestedServiceState.ENABLED,
            ControllerRequestedServiceState.DISABLED);
        // From CONFIGURE_FAILED, DEPLOYED or NONE uninstalls, ENABLED or DISABLED reconfigures,
        // and any other request stays in this failure state.
        if(removalSet.contains(change.getRequestedState())) {
          nextState = UNINSTALLING;
        }
        // if we are requesting this state we should attempt configuration once more; this is useful for the
        // initial configure for enabling/disabling services.
        else if(restoringSet.contains(change.getRequestedState())) {
          nextState = CONFIGURING;
        }
        else {
          nextState = this;
        }

        s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
        return nextState;
      }
    },
    /**
     * Transient state. It must only be reached by topology walks, because a configuration change
     * throws here.
     */
    UNINSTALLING(null, false) {
          @Override
          public AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMTime) {
            throw new IllegalStateException(String.format("Service %s received configuration event while in state %s.",change.toString(),name()));
          }
          @Override
          public AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
            AgentServiceState nextState;
            // If we are going to a NONE state we need to uninstall prior to remove
            try {
                // A different version of the agent's own instance is reported as DEPLOYED without
                // being uninstalled. It returns early, so the transition log line below is not
                // written.
                boolean differentIdentitySameInstance =
                    stateMachine.getCurrentAgentServiceIdentity().isDifferentVersionOfSameInstance(change.getServiceIdentity());
                if(differentIdentitySameInstance) {
                    s_logger.info("Skipping uninstall for the currently running instance of tabadminagent.");
                    return DEPLOYED;
                } else {
                    Path servicePath = stateMachine.m_servicesRootDir.resolve(change.getServiceIdentity().toString());
                    ServiceEnvironment environment = ServiceEnvironment.newEnvironmentFromDirectory(servicePath);
                    stateMachine.m_serviceDestructor.uninstallService(environment);
                    // Whatever the request was, we hit the deployed state
                    nextState = DEPLOYED;
                }
            }
            // If anything fails it is an uninstall failure.
            catch (Exception exc) {
              stateMachine.m_eventBus.post(new ServiceErrorMessageUpdateEvent(change.getServiceIdentity(), exc));
              s_logger.error("Exception while trying to uninstall " + change, exc);
              nextState = UNINSTALL_FAILED;
            }
            s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
            return nextState;
          }
        },
        /**
         * Failure state. Configuration changes leave it unchanged.
         */
        UNINSTALL_FAILED(null, true) {

          @Override
          public AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMTime) {
            // do nothing and preserve state
            AgentServiceState nextState = UNINSTALL_FAILED;
            s_logger.info("ConfigurationChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
            return nextState;
          }
          @Override
          public AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
            AgentServiceState nextState;
            // For a change request it is our responsibility to walk through uninstall/remove actions to reach NONE state.
            EnumSet<ControllerRequestedServiceState> uninstallingSet = EnumSet.of(
                ControllerRequestedServiceState.DEPLOYED,
                ControllerRequestedServiceState.NONE);
            // From UNINSTALL_FAILED, DEPLOYED or NONE retries the uninstall, and any other request
            // installs again.
            if (uninstallingSet.contains(change.getRequestedState())) {
              nextState = UNINSTALLING;
            } else { // otherwise re-attempt install
              nextState = INSTALLING;
            }
            s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
            return nextState;
          }
        },
        /**
         * Transient state reached only from DEPLOYED or DEPLOY_FAILED on a NONE request, or from
         * REMOVE_FAILED.
         */
        REMOVING(null, false) {
          @Override
          public AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMTime) {
            throw new IllegalStateException(String.format("Service %s received configuration event while in state %s.",change.toString(),name()));
          }
          @Override
          public AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
            AgentServiceState nextState;
            // For the requested state of NONE we just want to remove the directory structure
            try {
              Path servicePath = stateMachine.m_servicesRootDir.resolve(change.getServiceIdentity().toString());
              // This deletes the service directory without an uninstall step. The callers reach
              // this state only after the service is uninstalled or was never installed.
              stateMachine.m_serviceDestructor.destroyInstance(servicePath);

              // Whatever the request was, we hit the NONE state
              nextState = NONE;
            }
            // If anything fails it is a remove failure.
            catch (Exception exc) {
              stateMachine.m_eventBus.post(new ServiceErrorMessageUpdateEvent(change.getServiceIdentity(), exc));
              s_logger.error("Exception while trying to remove " + change, exc);
              nextState = REMOVE_FAILED;
            }
            s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
            return nextState;
          }
        },
        /**
         * From REMOVE_FAILED, NONE retries the removal and any other request deploys again.
         */
        REMOVE_FAILED(null, true) {

          @Override
          public AgentServiceState handleConfigurationChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change, long configurationMTime) {
            // do nothing and preserve state
            AgentServiceState nextState = REMOVE_FAILED;
            s_logger.info("ConfigurationChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
            return nextState;
          }
          @Override
          public AgentServiceState handleTopologyChange(AgentServiceStateMachine stateMachine, AgentServiceState initialState, ServiceIdentityStateChange change) {
            AgentServiceState nextState;
            // For a change request it is our responsibility to walk through disable/remove actions to reach NONE state.
            if (change.getRequestedState() == ControllerRequestedServiceState.NONE) {
              nextState = REMOVING;
            } else { // otherwise re-attempt deploy
              nextState = DEPLOYING;
            }
            s_logger.info("TopologyChange - AgentServiceState change from {} to {} for {}.", name(), nextState, change);
            return nextState;
          }
        };

        /**
         * m_value is null for transient and failure states, so only NONE, DEPLOYED, ENABLED and
         * DISABLED can be the target of a request.
         */
        private ControllerRequestedService.ControllerRequestedServiceState m_value;
        private boolean m_failureState;

        /**
         * These maps are filled in the static block and not in the constructor, because enum
         * constants are built before the enum's static fields are initialized.
         */
        private static Map<ControllerRequestedServiceState, AgentServiceState> s_requestedStateMap = new HashMap<>();
     private static Map<String, AgentServiceState> s_nameToStateMap = new HashMap<>();
     private static EnumSet<AgentServiceState> s_failureStates = EnumSet.noneOf(AgentServiceState.class);

     static {
          // Each non-null requested value belongs to exactly one constant, so no mapping is
          // overwritten.
          for (AgentServiceState agentServiceState : AgentServiceState.values()) {
              s_nameToStateMap.put(agentServiceState.name(), agentServiceState);
              if (agentServiceState.m_value != null) {
                  s_requestedStateMap.put(agentServiceState.m_value, agentServiceState);
              }
              if (agentServiceState.m_failureState) {
                  s_failureStates.add(agentServiceState);
              }
          }
      }

      /**
       * The failureState flag decides membership in getFailureStates, and with it both retrying
       * and the end of a walk.
       */
      AgentServiceState(ControllerRequestedService.ControllerRequestedServiceState value, boolean failureState) {
          this.m_value = value;
          this.m_failureState = failureState;
      }

      public ControllerRequestedServiceState getRequestedState() {
          return this.m_value;
      }

      /**
       * Jackson uses this to read a state back from its name. An unknown name gives null.
       */
      @JsonCreator
      public static AgentServiceState fromString(String aStateName) {
          return s_nameToStateMap.get(aStateName);
      }

    /**
     * This writes the constant name, which is exactly what fromString reads back.
     */
    @Override
    @JsonValue
    public String toString() {
      return this.name();
    }


    /**
     * For example, DISABLED maps to DISABLED. A null or unmapped request fails the null check with
     * NullPointerException.
     */
    public static AgentServiceState getStateFromRequestedState(ControllerRequestedServiceState aState) {
      AgentServiceState returnState = s_requestedStateMap.get(aState);
      Preconditions.checkNotNull(returnState);
      return returnState;
    }

    public static EnumSet<AgentServiceState> getFailureStates() {
      // This returns a copy so that callers can add states, as getCompletionStates does, without
      // changing the shared set.
      return s_failureStates.clone();
    }

  }
}
