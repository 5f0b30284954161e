/*
 * Marks every service environment in the given map as INSTALLED. It posts one state-change event
 * per environment on a private Guava EventBus that a ServiceStateFileSink listens on. The sink is
 * given the tabadminagent environment as its current service environment.
 */
package com.elverel.installer.operations;

import com.google.common.eventbus.EventBus;
import com.elverel.installer.Operation;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.ICurrentServiceInstanceProvider;
import com.elverel.tabadmin.agent.state.AgentServiceStateMachine;
import com.elverel.tabadmin.agent.state.ServiceStateFileSink;
import com.elverel.tabadmin.agent.state.events.ServiceStateChangeEvent;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.topology.ControllerRequestedService;

import java.util.Map;

/**
 * This is an Operation to register the current services with the state sink
 * as installed.
 */
public class RegisterServicesWithStateSinkOperation extends Operation {

    private final Map<String, ServiceEnvironment> m_services;

    public RegisterServicesWithStateSinkOperation(
        IConfiguration configuration,
        Map<String, ServiceEnvironment> services) {
        super(configuration);
        m_services = services;
    }

    @Override
    public void perform() {
        // Create a local EventBus that the file sink listens on.
        ServiceEnvironment serviceEnvironment = m_services.get("tabadminagent");
        EventBus eventBus = new EventBus();
        // The sink has to exist before the posts below. Guava's EventBus delivers on the posting
        // thread, so every event has reached the sink when perform returns.
        new ServiceStateFileSink(eventBus, new ICurrentServiceInstanceProvider() {
            @Override
            public ServiceEnvironment getCurrentServiceEnvironment() {
                // If the map has no tabadminagent entry, this returns null.
                return serviceEnvironment;
            }
        });

        // Iteration follows the map's order. Each record takes its base name, instance id and
        // version from the environment.
        for(ServiceEnvironment environment : m_services.values()) {
            eventBus.post(new ServiceStateChangeEvent(new ServiceStateChangeEvent.AgentServiceStateRecord(new ControllerRequestedService.Builder()
                .withName(environment.getBaseName())
                .withInstanceId(environment.getInstanceId())
                .withVersion(environment.getVersion())
                .build(), AgentServiceStateMachine.AgentServiceState.INSTALLED), false));
        }
    }
}
