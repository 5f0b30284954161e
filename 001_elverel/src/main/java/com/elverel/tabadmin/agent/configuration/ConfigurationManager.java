/*
 * Reconfigures services when the cluster configuration record changes. The manager subscribes to
 * the input event bus between Spring's post-construct and pre-destroy callbacks. For each
 * ConfigurationRecordChangedEvent it walks the current state snapshot from the service state file
 * sink. Services recorded as INSTALLED or DISABLED are handed to the state machine with
 * CONFIGURING as the target state; all others are only logged at debug level.
 */
package com.elverel.tabadmin.agent.configuration;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.elverel.tabadmin.agent.configuration.events.ConfigurationRecordChangedEvent;
import com.elverel.tabadmin.agent.state.AgentServiceStateMachine;
import com.elverel.tabadmin.agent.state.ServiceStateFileSink;
import com.elverel.tabadmin.topology.ControllerRequestedService;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Configuration manager for the agent.
 */
@Component
final class ConfigurationManager {
  private final EventBus m_eventBus;
  private final ServiceStateFileSink m_serviceStateFileSink;
  private final AgentServiceStateMachine m_stateMachine;
  private static Logger s_logger = LoggerFactory.getLogger(ConfigurationManager.class);

  /**
   * Creates a new instance of {@link ConfigurationManager}.
   *
   * @param eventBus             Input event bus
   * @param serviceStateFileSink Service state file sink
   * @param stateMachine         Agent service state machine
   */
  @Autowired
  ConfigurationManager(@Qualifier("inputStateChanges") EventBus eventBus,
                       ServiceStateFileSink serviceStateFileSink,
                       AgentServiceStateMachine stateMachine) {
    m_eventBus = eventBus;
    m_serviceStateFileSink = serviceStateFileSink;
    m_stateMachine = stateMachine;
  }

  /**
   * Register for the events.
   */
  @PostConstruct
  public void start() {
    // Registration runs after construction, so events are delivered only once all three
    // collaborators are set; without it configurationChanged is never called.
    m_eventBus.register(this);
  }

  /**
   * Unregister for the events.
   */
  @PreDestroy
  public void stop() {
    // Unregistering at shutdown stops further deliveries to this bean.
    m_eventBus.unregister(this);
  }

  /**
   * Guava runs this handler on the posting thread, and one event makes one state machine call per
   * matching service.
   */
  @Subscribe
  public void configurationChanged(ConfigurationRecordChangedEvent event) {
    for (Map.Entry<ServiceStateFileSink.ServiceStateKey, AgentServiceStateMachine.AgentServiceState> state :
        m_serviceStateFileSink.getCurrentServicesState().entrySet()) {
      // The request rebuilds each service's identity from its state key, taking base name, version
      // and instance id, and takes its requested state from the recorded state's
      // getRequestedState.
      if (state.getValue() == AgentServiceStateMachine.AgentServiceState.INSTALLED || state.getValue() == AgentServiceStateMachine.AgentServiceState.DISABLED) {
        // only reconfigure the service if it's been marked as installed or disabled.
        m_stateMachine.moveServiceIntoRequestedState(new ControllerRequestedService.Builder()
            .withName(state.getKey().getBaseName())
            .withVersion(state.getKey().getVersion())
            .withInstanceId(state.getKey().getInstanceId())
            .withState(state.getValue().getRequestedState())
            .build(), AgentServiceStateMachine.AgentServiceState.CONFIGURING);
      } else {
        s_logger.debug("Service {} not reconfiguring. It's state is {}.", state.getKey(), state.getValue());
      }
    }
  }
}
