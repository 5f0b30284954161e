/*
 * Reacts to configuration changes posted on the "inputStateChanges" event bus by pairing each
 * change event with the service state changes held by the state file sink and passing both to the
 * state change applicator. It receives events only between start and stop, which Spring calls
 * after construction and before destruction.
 */
package com.elverel.tabadmin.agent.configuration;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.elverel.tabadmin.agent.configuration.events.ConfigurationRecordChangedEvent;
import com.elverel.tabadmin.agent.state.ServiceStateFileSink;
import com.elverel.tabadmin.agent.state.StateChangeApplicator;
import com.elverel.tabadmin.agent.topology.ServiceInstanceStateChange;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * ConfigurationManager listens for configuration events and performs actions
 * related to running with a new configuration.
 */
@Component
final class ConfigurationManager
{
   private final EventBus m_eventBus;
   private final ServiceStateFileSink m_serviceStateFileSink;
   private final StateChangeApplicator m_stateChangeApplicator;

   @Autowired
   ConfigurationManager(@Qualifier("inputStateChanges") EventBus eventBus,
                        ServiceStateFileSink serviceStateFileSink,
                        StateChangeApplicator stateChangeApplicator)
   {
      m_eventBus = eventBus;
      m_serviceStateFileSink = serviceStateFileSink;
      m_stateChangeApplicator = stateChangeApplicator;
   }

   @PostConstruct
   public void start()
   {
      // Registering here rather than in the constructor means the bus can only call the handler
      // once all injected fields are set.
      m_eventBus.register(this);
   }

   @PreDestroy
   public void stop()
   {
      // Without unregistering, the bus would keep delivering events to a destroyed bean.
      m_eventBus.unregister(this);
   }

   /**
    * Guava calls this for each ConfigurationRecordChangedEvent posted on the bus, such as those
    * ConfigurationStore posts when the downloaded cluster configuration differs from the current
    * one.
    */
   @Subscribe
   public void configurationChanged(ConfigurationRecordChangedEvent event)
   {
      // The service list is fetched on each event rather than stored.
      List<ServiceInstanceStateChange> services = m_serviceStateFileSink.getServicesStateChange();
      m_stateChangeApplicator.applyConfigurationChanges(services, event);
   }
}
