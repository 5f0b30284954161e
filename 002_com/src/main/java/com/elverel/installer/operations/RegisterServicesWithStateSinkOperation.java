package com.elverel.installer.operations;

import com.google.common.eventbus.EventBus;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.state.AgentServiceStateMachine;
import com.elverel.tabadmin.agent.state.ServiceStateFileSink;
import com.elverel.tabadmin.agent.state.events.ServiceStateChangeEvent;
import com.elverel.tabadmin.agent.topology.ServiceIdentityStateChange;
import com.elverel.tabadmin.topology.ControllerRequestedService;

import java.util.Map;

/**
 * Posts an enabled state for every service to a state file sink.
 */
public class RegisterServicesWithStateSinkOperation extends Operation<Void>{

   private final Map<String, ServiceEnvironment> m_services;

   public RegisterServicesWithStateSinkOperation(InstallerConfiguration configuration, Map<String, ServiceEnvironment> services) {
      super(configuration);
      m_services = services;
   }


   @Override
   public void perform() {
      // This supplies the sink's environment. A map without a "tabadminagent" entry gives null
      // here.
      ServiceEnvironment serviceEnvironment = m_services.get("tabadminagent");

      // Guava's EventBus delivers posts synchronously on the posting thread, so each event has
      // been dispatched by the time post returns.
      EventBus eventBus = new EventBus();
      new ServiceStateFileSink(eventBus, () -> serviceEnvironment);

      // services default to down, so the same logic applies if the
      // services are down or needs to start there is no loss determining the order
      // the messages below are sent in.
      for (ServiceEnvironment environment : m_services.values()) {
         // One ENABLED record is posted per entry in the map, and that includes the agent itself.
         eventBus.post(new ServiceStateChangeEvent(new ServiceStateChangeEvent.AgentServiceStateRecord(
            new ServiceIdentityStateChange(environment.getIdentity(), ControllerRequestedService.ControllerRequestedServiceState.ENABLED), // ENABLED refers to service deployment state
            0L,
            AgentServiceStateMachine.AgentServiceState.ENABLED), false));
      }
   }

}
