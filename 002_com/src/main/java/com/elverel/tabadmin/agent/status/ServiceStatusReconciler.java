package com.elverel.tabadmin.agent.status;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.ServiceProcessStatusConstants;
import com.elverel.tabadmin.agent.core.events.ServiceStateReconciliationEvent;
import com.elverel.tabadmin.agent.core.events.ServiceStatusReconciliationEvent;
import com.elverel.tabadmin.agent.state.AgentServiceStateMachine;
import com.elverel.tabadmin.agent.state.ServiceStateFileSink;
import com.elverel.tabadmin.agent.state.ServiceStateFileSinkBase;
import com.elverel.tabadmin.agent.state.events.ServiceStateChangeEvent;
import com.elverel.tabadmin.agent.status.events.ServiceStatusUpdateEvent;
import com.elverel.tabadmin.agent.topology.events.ClusterNodeRecordChangedEvent;
import com.elverel.tabadmin.status.ServiceStatusRequester;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;

import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * Reconciles state between desired service setting from the controller and the status of the
 * service on the node itself.
 *
 * When a service with reconciliation enabled reports down, a time to reconcile is recorded
 * based on its configured timeout. If a later down status arrives after that time, a
 * reconciliation task is submitted to a single threaded executor. If the status of the
 * service reports up it will reset the time to reconcile to null.
 */
@Component
@ConditionalOnProperty(name = "features.ServiceStatusReconciliation", havingValue = "true")
public class ServiceStatusReconciler {

  /**
   * Tracked services map to a reconcile deadline, or to null when no down timer is running. An
   * absent key means the service is not reconciled at all.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(ServiceStatusReconciler.class);

  private final ExecutorService m_executor;
  private final EventBus m_outputEventBus;
  private final EventBus m_inputEventBus;
  private final ServiceEnvironment m_agentServiceEnvironment;
  private final ServiceStateFileSink m_fileSink;
  private final ServiceStatusReconcilerPolicyManager m_serviceStatusReconcilerPolicyManager;
  private final ServiceStatusRequester m_statusRequester;
  private final ServiceEventsReporter m_serviceEventsReporter;

  // This is a synchronized map since reads/modifications will come from multiple threads
  // As such, ensure that anything that interacts with the reconciliation times goes through
  // this map's methods to maintain guarantees of thread safety and avoid concurrency issues
  private Map<ServiceIdentity, Instant> m_serviceReconciliationTimes = 
      Collections.synchronizedMap(new HashMap<>());
  private ClusterNodeRecordChangedEvent m_topologyChangedEvent;
  private boolean m_tabsvcDown;

  @Autowired
  public ServiceStatusReconciler(@Qualifier("outputStateChanges") final EventBus outputEventBus,
                           @Qualifier("inputStateChanges") final EventBus inputEventBus,
                           final ServiceEnvironment agentServiceEnvironment,
                           final ServiceStateFileSink fileSink,
                           final ServiceStatusReconcilerPolicyManager serviceStatusReconcilerPolicyManager,
                           final ServiceStatusRequester statusRequester,
                           final ServiceEventsReporter serviceEventsReporter) {
    m_outputEventBus = outputEventBus;
    m_inputEventBus = inputEventBus;
    m_agentServiceEnvironment = agentServiceEnvironment;
    m_fileSink = fileSink;
    m_serviceStatusReconcilerPolicyManager = serviceStatusReconcilerPolicyManager;
    m_statusRequester = statusRequester;
    // A single worker runs reconciliations one at a time in submit order. The thread is a daemon,
    // so it never keeps the JVM alive.
    m_executor = getExecutorService();
    m_serviceEventsReporter = serviceEventsReporter;

    // Seeds tracking from the state file, so services already enabled are tracked without waiting
    // for a state change event.
    createReconciliationMapFromStateFile();
  }

  public static ExecutorService getExecutorService() {
    return Executors.newSingleThreadExecutor(
        new ThreadFactoryBuilder().setDaemon(true).setNameFormat("ServiceStatusReconciler-%d")
            .build());
  }

  private void createReconciliationMapFromStateFile() {
    for (Map.Entry<ServiceIdentity, ServiceStateFileSinkBase.ServiceStates> service :
        m_fileSink.getServicesStates().entrySet()) {

      // if the service is enabled and has a reconciliation timeout, add it to the map
      m_serviceStatusReconcilerPolicyManager.initPolicy(service.getKey());
      // Here, tracking requires only a present timeout. State change events check
      // isReconciliationEnabled instead.
      final Optional<Integer> timeout =
          m_serviceStatusReconcilerPolicyManager.getTimeout(service.getKey());

      if (timeout.isPresent() && service.getValue().getCurrentState()
          .equals(AgentServiceStateMachine.AgentServiceState.ENABLED)) {
        LOGGER.info("Adding service {} to reconciliation map based on state file.",
            service.getKey());
        // A null value means tracked with no timer running. containsKey, not get, tells tracked
        // from untracked.
        m_serviceReconciliationTimes.put(service.getKey(), null);
      }
    }
  }

  @PostConstruct
  public void start() {
    m_inputEventBus.register(this);
    m_outputEventBus.register(this);
  }

  @PreDestroy
  public void stop() {
    // Interrupts a running reconciliation and drops any queued ones.
    m_executor.shutdownNow();
    m_inputEventBus.unregister(this);
    m_outputEventBus.unregister(this);
  }

  @Subscribe
  public synchronized void handleStatusChangeEvent(final ServiceStatusUpdateEvent statusUpdateEvent) {
    // Runs before any early return, so the policy manager sees every status update, including ones
    // skipped below.
    m_serviceStatusReconcilerPolicyManager.handleStatusUpdate(statusUpdateEvent);

    // Until a topology arrives, there is no desired state to compare against. No deadline can
    // exist yet.
    if (m_topologyChangedEvent == null) {
      LOGGER.info("No current topology changed event, skipping reconciliation logic.");
      return;
    }
    if (!validatePreconditions(statusUpdateEvent)) {
      return;
    }
    // handle services that aren't tabsvc
    final ServiceIdentity identity = statusUpdateEvent.getData().getServiceIdentity();

    // handle up status case
    if (!ServiceProcessStatus.DOWN.equals(statusUpdateEvent.getData().getStatus().getProcessStatus())) {
      // The service is known to be tracked here, so null means no timer is running and there is
      // nothing to clear.
      if (m_serviceReconciliationTimes.get(identity) == null) {
        return;
      }
      LOGGER.debug("Service {} is now in a healthy state. Setting timeout to null.", identity);
      // if the service has reported up after being detected as down,
      // reset the service's information so the possible reconciliation timer stops.
      m_serviceReconciliationTimes.put(identity, null);
      return;
    }

    // handle down status case
    Instant timeToReconcile = m_serviceReconciliationTimes.get(identity);
    // Deadlines use the local receive time, not a time carried in the event.
    Instant eventTime = Instant.now();

    if (timeToReconcile == null) {
      timeToReconcile =
          eventTime.plusSeconds(m_serviceStatusReconcilerPolicyManager.getTimeout(identity).get());
      LOGGER.info("Detected service unhealthy in enabled state. Setting timeout {} for service {}.",
          timeToReconcile, identity);
      // record when the service should be reconciled, based on the configured timeout
      m_serviceReconciliationTimes.put(identity, timeToReconcile);
    } else if (timeToReconcile.getEpochSecond() < eventTime.getEpochSecond()) {
      // Clearing the deadline before submitting means later down events start a new timer instead
      // of submitting the task again.
      m_serviceReconciliationTimes.put(identity, null);
      // The task captures the current topology event. Validation just confirmed it contains this
      // service, which getModifiedClusterNode requires.
      m_executor.submit(new ReconciliationRunnable(m_topologyChangedEvent, identity, timeToReconcile));
    }

    // Report the event even if it exceeded the time to reconcile
    m_serviceEventsReporter.unhealthy(identity, timeToReconcile);
  }

  /**
   * Returning false means the update is ignored. Some branches also change state: the tabsvc pause
   * flag, or removal from the map.
   */
  private boolean validatePreconditions(ServiceStatusUpdateEvent statusUpdateEvent) {
    final ServiceIdentity identity = statusUpdateEvent.getData().getServiceIdentity();

    // tabsvc is never reconciled itself. Its status only pauses or resumes reconciliation for
    // everyone else.
    if (identity.getBaseName().equals("tabsvc")) {
      handleTabsvcStatusEvent(statusUpdateEvent.getData().getStatus().getProcessStatus());
      return false;
    }

    if (m_tabsvcDown) {
      // skip the reconciliation process if tabsvc is down
      return false;
    }

    if (!m_serviceReconciliationTimes.containsKey(identity)) {
      // if the service has not passed the reconciliation filters, skip processing it
      return false;
    }

    // Get user intent from the topology change event. The controller has not asked us to
    // continue running the service if we can't find it in the topology change event.
    final Optional<ControllerRequestedService> serviceInTopology =
        m_topologyChangedEvent.getData().getServices().stream()
            .filter(s -> s.getServiceIdentity().equals(identity))
            .findFirst();
    // A service missing from the topology has not been requested by the controller, so it is not
    // restarted.
    if (!serviceInTopology.isPresent()) {
      LOGGER.info("Topology event does not contain service {}, skipping reconciliation logic.",
          identity);
      return false;
    }

    if (!m_serviceStatusReconcilerPolicyManager.isReconciliationEnabled(identity)) {
      LOGGER.warn(
          "Service manifest for service {} is no longer opted into reconciliation, removing from reconciliation map.",
          identity);
      // Removal makes later events for this service stop at the containsKey check, until an
      // ENABLED state change adds it back.
      m_serviceReconciliationTimes.remove(identity);
      return false;
    }

    return true;
  }

  private void handleTabsvcStatusEvent(ServiceProcessStatus processStatus) {
    // Only DOWN pauses here, and any other status resumes. The pre-run check in
    // canServiceBeReconciled uses the wider DOWN_PROCESS_STATUSES set.
    if (ServiceProcessStatus.DOWN.equals(processStatus)) {
      if (!m_tabsvcDown) {
        // Iterating a synchronizedMap view requires holding the map's own lock. Replacing values
        // of existing keys does not change the key set.
        synchronized (m_serviceReconciliationTimes) {
          // reset the time to reconcile on all services if tabsvc goes down
          for (ServiceIdentity ident : m_serviceReconciliationTimes.keySet()) {
            m_serviceReconciliationTimes.put(ident, null);
          }
        }
        m_tabsvcDown = true;
        LOGGER.info("Tabsvc reported down status. Skipping reconciliation "
            + "until it reports active again.");
      }
    } else { // handle if tabsvc up status update and previous state was down
      if (m_tabsvcDown) {
        m_tabsvcDown = false;
        LOGGER.info("Tabsvc reported active status after being down. Resuming reconciliation.");
      }
    }
  }

  /**
   * Entering ENABLED (re)initialises the policy and restarts tracking with no timer. Leaving
   * ENABLED stops tracking.
   */
  @Subscribe
  public void handleCurrentStateChangeEvent(final ServiceStateChangeEvent event) {
    final ServiceIdentity identity = event.getData().getChange().getServiceIdentity();

    // if the service is enabled and has reconciliation enabled, add it to the map
    if (event.getData().getState().equals(AgentServiceStateMachine.AgentServiceState.ENABLED)) {
      m_serviceStatusReconcilerPolicyManager.initPolicy(identity);
      if (m_serviceStatusReconcilerPolicyManager.isReconciliationEnabled(identity)) {
        LOGGER.info("Service {} is in enabled state with reconciliation enabled, adding to map.",
            identity);
        m_serviceReconciliationTimes.put(identity, null);
      }
    }
    // remove services that aren't in the enabled state
    else if (m_serviceReconciliationTimes.containsKey(identity)) {
      LOGGER.info("Removing service {} from reconciliation map because it is not in state enabled.",
          identity);
      m_serviceReconciliationTimes.remove(identity);
    }
  }

  @Subscribe
  public synchronized void handleTopologyChangeEvent(ClusterNodeRecordChangedEvent event) {
    LOGGER.info("Topology changed event received.");

    /*
     * Since this program only performs reconciliation tasks on the same node, we can abandon any
     * time to reconcile upon topology change since the controller should not be sending requests to
     * the services on this node without updating the topology change event.
     */
    if (m_topologyChangedEvent != null) {
      // Only a replacement topology clears deadlines. Before the first topology, no deadline can
      // have been set.
      m_serviceReconciliationTimes.replaceAll((k, v) -> null);
    }
    m_topologyChangedEvent = event;
  }

  /**
   * If there is a service discrepancy between the status and topology change event that needs
   * reconciliation, set the service in the topology to the desired state. This will cause the agent
   * to take the appropriate action with the service.
   *
   * @param node current cluster node state
   * @param identity of the service to override the requested deployment state
   * @param state updated requested deployment state of the given service
   * @return ClusterNode with specified service having desired state from identity and state
   * parameters
   */
  private ClusterNode getModifiedClusterNode(
      final ClusterNode node,
      final ServiceIdentity identity,
      final ControllerRequestedService.ControllerRequestedServiceState state) {

    // Precondition: the service must be in the node. Otherwise get() below throws
    // NoSuchElementException.
    final Optional<ControllerRequestedService> serviceSource =
        node.getServices().stream()
            .filter(s -> s.getServiceIdentity().equals(identity))
            .findFirst();

    final ControllerRequestedService serviceTarget =
        new ControllerRequestedService.Builder()
            .copyOf(serviceSource.get())
            .withRequestedDeploymentState(state)
            .build();

    final ClusterNode targetClusterNode =
        new ClusterNode.Builder().copyOf(node).build();

    // replace the source service with the target in the copied node
    targetClusterNode.getServices().remove(serviceSource.get());
    targetClusterNode.getServices().add(serviceTarget);

    return targetClusterNode;
  }

  /**
   * Task object to submit to the executor with the time that the task will run.
   */
  private class ReconciliationRunnable implements Runnable {

    private final ClusterNodeRecordChangedEvent m_event;
    private final ServiceIdentity m_serviceIdentity;
    private final Instant m_timeToReconcile;

    ReconciliationRunnable(ClusterNodeRecordChangedEvent event, ServiceIdentity identity,
                           Instant timeToReconcile) {
      m_event = event;
      m_serviceIdentity = identity;
      m_timeToReconcile = timeToReconcile;
    }

    /**
     * Posts DISABLED, then the unmodified topology. A plain Guava EventBus delivers on the posting
     * thread, so the disable is handled before the re-enable, which together restart the service.
     */
    @Override
    public void run() {
      // if the service can't be reconciled, skip the rest of the method
      if (!canServiceBeReconciled(m_serviceIdentity)) {
        return;
      }

      LOGGER.info("Detected service {} exceeded time to reconcile, restarting.", m_serviceIdentity);

      LOGGER.debug("sending disable event for service {}",
          m_serviceIdentity.getInstanceName());
      // disable the service using a modified copy of the cluster node
      m_inputEventBus.post(
          new ServiceStateReconciliationEvent(
              getModifiedClusterNode(m_event.getData(), m_serviceIdentity, ControllerRequestedService.ControllerRequestedServiceState.DISABLED),
              m_event.getEventTime()));

      // handle reconciliation before posting topology modification event
      m_serviceStatusReconcilerPolicyManager.handleReconciliation(m_serviceIdentity);

      LOGGER.debug("sending enable event for service {}",
          m_serviceIdentity.getInstanceName());
      // restart service without modifying topology change event details
      m_inputEventBus.post(
          new ServiceStatusReconciliationEvent(m_event.getData(), m_event.getEventTime()));

      m_serviceEventsReporter.queuedOnEventBusForRestart(m_serviceIdentity);
    }

    /**
     * Checks for services on the node and checks related conditions to ensure that the given
     * service identity can be reconciled.
     *
     * @param identity the identity of a service currently running
     * @return true, if the service can be reconciled.
     */
    private boolean canServiceBeReconciled(ServiceIdentity identity) {
      // Uses the same lock as handleStatusChangeEvent, so status updates cannot change
      // m_tabsvcDown during this check. They wait while the tabsvc status request runs.
      synchronized (ServiceStatusReconciler.this) {
        // check that tabsvc was not down before reconciling
        if (m_tabsvcDown) {
          return false;
        }

        // check that tabsvc isn't about to be reported as down before we reconcile
        final Optional<ServiceIdentity> tabsvc =
            m_fileSink.getKnownServices().stream()
                .filter(s -> s.getBaseName().equals("tabsvc"))
                .findAny();

        if (tabsvc.isPresent()) {
          // Tabsvc was running at some point. We didn't check for it on the topology change event,
          // which may or may not have included tabsvc in the list of services. It didn't matter
          // because we are not going to reconcile any services without knowing that tabsvc status
          // is up.

          final ServiceEnvironment tabsvcServiceEnvironment = ServiceEnvironment
              .newEnvironmentFromDirectory(
                  m_agentServiceEnvironment.getServiceDir().getParent().resolve(
                      tabsvc.get().toString()));

          LOGGER.debug("Executing status request for tabsvc before reconciliation.");
          final Optional<ServiceInstanceStatus> tabsvcStatus =
              m_statusRequester.executeStatusRequest(tabsvcServiceEnvironment, false);

          // An empty status result does not block reconciliation. Only a reported down status
          // does.
          if (tabsvcStatus.isPresent()) {
            if (ServiceProcessStatusConstants.DOWN_PROCESS_STATUSES.contains(tabsvcStatus.get().getProcessStatus())) {
              LOGGER.error(
                  "Detected tabsvc down when attempting to reconcile service {}. "
                      + "Pausing reconciliation for all services until an active tabsvc "
                      + "status is detected.",
                  identity.getInstanceName());

              // reset the time to reconcile on all services if tabsvc goes down
              synchronized (m_serviceReconciliationTimes) {
                for (Map.Entry<ServiceIdentity, Instant> entry :
                    m_serviceReconciliationTimes.entrySet()) {
                  // Put on an existing key is not a structural change, so it does not disturb this
                  // entry-set iteration.
                  m_serviceReconciliationTimes.put(entry.getKey(), null);
                }
              }
              m_tabsvcDown = true;
              return false;
            }
          }
        }

        return true;
      }
    }
  }
}
