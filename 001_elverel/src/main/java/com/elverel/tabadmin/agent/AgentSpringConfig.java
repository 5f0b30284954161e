package com.elverel.tabadmin.agent;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.DeadEvent;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.eventbus.SubscriberExceptionContext;
import com.google.common.eventbus.SubscriberExceptionHandler;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.deploy.IFileSystemDirectoryLinker;
import com.elverel.service.deploy.ServiceConstructor;
import com.elverel.service.deploy.ServiceDestructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration class for the Agent.
 */
@Configuration
class AgentSpringConfig {

  /**
   * Construct an instance of service constructor.
   *
   * @param linker file system directory linker used during service construction
   * @return service constructor
   */
  @Bean
  @Autowired
  public ServiceConstructor getServiceConstructor(IFileSystemDirectoryLinker linker) {
    return new ServiceConstructor(linker);
  }

  /**
   * Construct an instance of service destructor.
   *
   * @return service destructor
   */
  @Bean
  @Autowired
  public ServiceDestructor getServiceDestructor() {
    return new ServiceDestructor();
  }

  /**
   * Construct instance of EventBus for inputStateChanges.
   *
   * @return EventBus
   */
  @Bean(name = "inputStateChanges")
  @Autowired
  public EventBus getInputEventBus() {
    // Guava passes exceptions thrown by subscribers on this bus to this handler instead of to the
    // caller of post(), so a failing subscriber is logged with the "input" label and the poster
    // carries on.
    EventBus bus = new EventBus(new AgentSubscriberExceptionHandler("input"));
    // Guava wraps an event that has no subscriber in a DeadEvent; this listener turns those silent
    // drops into warnings for the input bus.
    bus.register(new DeadEventListener("input"));
    return bus;
  }

  /**
   * Construct instance of EventBus for outputStateChanges.
   *
   * @return EventBus
   */
  @Bean(name = "outputStateChanges")
  @Autowired
  public EventBus getOutputEventBus() {
    // Same setup as the input bus, labelled "output" so log lines show which bus dropped or failed
    // an event.
    EventBus bus = new EventBus(new AgentSubscriberExceptionHandler("output"));
    bus.register(new DeadEventListener("output"));
    return bus;
  }

  /**
   * Provide current service instance.
   *
   * @return service instance for the currently deployed service.
   */
  @Bean
  public ICurrentServiceInstanceProvider getServiceInstanceProvider() {
    // Resolved once, when the bean is created; every later call returns this same environment
    // object.
    final ServiceEnvironment currentEnvironment = ServiceEnvironment.newEnvironmentForCurrentService();
    return new ICurrentServiceInstanceProvider() {
      @Override
      public ServiceEnvironment getCurrentServiceEnvironment() {
        return currentEnvironment;
      }
    };
  }

  /**
   * Listens to dead Guava events and prints a warning message for each occurrence.
   */
  class DeadEventListener {
    private Logger m_logger = LoggerFactory.getLogger(DeadEventListener.class);
    private String m_busType;

    /**
     * Constructor for DeadEventListener class.
     *
     * @param busType Bus type for the listener.
     */
    DeadEventListener(String busType) {
      m_busType = busType;
    }

    /**
     * Prints a warning message for a dead event on the bus that the listener was registered with.
     *
     * @param event dead event on the bus
     */
    @Subscribe
    public void deadEventReporter(DeadEvent event) {
      // getEvent() is the event that nobody received; its toString() is what shows up in the
      // warning.
      m_logger.warn("Agent could not deliver event {} to any subscriber on {} Bus.", event.getEvent().toString(), m_busType);
    }
  }

  /**
   * Custom subscriber exception handler.
   */
  class AgentSubscriberExceptionHandler implements SubscriberExceptionHandler {
    private Logger m_logger = LoggerFactory.getLogger(AgentSubscriberExceptionHandler.class);
    private String m_busType;

    /**
     * Constructor for the subscriber exception handler.
     *
     * @param busType Bus type for the handler.
     */
    AgentSubscriberExceptionHandler(String busType) {
      m_busType = busType;
    }

    /**
     * Logs the exception raised.
     *
     * @param exception Exception raised upon dispatching a state change
     * @param context   Exception context
     */
    public void handleException(Throwable exception, SubscriberExceptionContext context) {
      Preconditions.checkNotNull(exception);
      Preconditions.checkNotNull(context);

      // The exception goes last and outside the format string, so the logger keeps its stack
      // trace.
      m_logger.error(
          String.format("Exception raised subscriber %s, method %s for object %s on %s bus.",
              context.getSubscriber().getClass().getName(),
              context.getSubscriberMethod().getName(),
              context.getEvent().toString(),
              m_busType), exception);
    }
  }
}
