/*
 * Builds a flat attribute map for each service event and hands it to Monitoring.addEvent under one
 * of three event names. A status event carries the process status and a down flag, an unhealthy
 * event carries a planned restart time, and a restart-queued event carries only the identity. Each
 * public method starts from getDefaultEventAttributes, so every event shares the identity
 * attribute. Exceptions raised while building or recording an event are logged rather than passed
 * back to the caller.
 */
package com.elverel.tabadmin.agent.status;

import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.ServiceProcessStatusConstants;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Responsible for reporting service related events to monitoring.
 */
@Component
public final class ServiceEventsReporter {

  /** private variables */
  private static final Logger LOGGER = LoggerFactory.getLogger(ServiceEventsReporter.class);

  /** Event attribute keys */
  private static final String SERVICE_IDENTITY_KEY = "service_identity";
  /**
   * Keys that only some events add: the planned restart time for unhealthy events, and the process
   * status and down flag for status events.
   */
  private static final String SERVICE_PLANNED_RESTART_TIME = "service_planned_restart_time";
  private static final String SERVICE_PROCESS_STATUS = "process_status";
  private static final String SERVICE_IS_DOWN = "service_is_down";

  /** Event Names */
  private static final String SERVICE_UNHEALTHY_EVENT_NAME = "Service_Unhealthy";
  private static final String SERVICE_STATUS_EVENT_NAME = "Service_Status";
  private static final String SERVICE_RESTART_QUEUED_EVENT_NAME = "Service_Restart_Queued";

  public void status(final ServiceIdentity serviceIdentity,
                     final ServiceProcessStatus processStatus) {
    try {
      final Map<String, Object> serviceAttributes = getDefaultEventAttributes(serviceIdentity);
      serviceAttributes.put(SERVICE_PROCESS_STATUS, processStatus);
      // The flag comes from membership in the shared DOWN_PROCESS_STATUSES set, so it follows
      // whatever that set holds rather than a single status value.
      serviceAttributes.put(SERVICE_IS_DOWN,
          ServiceProcessStatusConstants.DOWN_PROCESS_STATUSES.contains(processStatus));
      recordEvent(SERVICE_STATUS_EVENT_NAME, serviceAttributes);
    } catch (Exception e) {
      LOGGER.error("Failed to report status event for {}. Exception occurred.", 
          serviceIdentity.toString(), e);
    }
  }


  public void queuedOnEventBusForRestart(final ServiceIdentity serviceIdentity) {
    try {
      final Map<String, Object> serviceAttributes = getDefaultEventAttributes(serviceIdentity);
      recordEvent(SERVICE_RESTART_QUEUED_EVENT_NAME, serviceAttributes);
    } catch (Exception e) {
      LOGGER.error("Failed to report restart event for {}. Exception occurred.", 
          serviceIdentity.toString(), e);
    }
  }


  /**
   * The reconciler calls this even after the deadline has passed, so the planned time recorded
   * here can already be in the past.
   */
  public void unhealthy(final ServiceIdentity serviceIdentity,
                        final Instant plannedReconcileTime) {
    try {
      final Map<String, Object> serviceAttributes = getDefaultEventAttributes(serviceIdentity);
      serviceAttributes.put(SERVICE_PLANNED_RESTART_TIME, plannedReconcileTime);
      recordEvent(SERVICE_UNHEALTHY_EVENT_NAME, serviceAttributes);
    } catch (Exception e) {
      LOGGER.error("Failed to report unhealthy event for {}. Exception occurred.", 
          serviceIdentity.toString(), e);
    }
  }


  /**
   * Returns a new mutable HashMap on each call. Callers can add their own keys without affecting
   * any other event.
   */
  private Map<String, Object> getDefaultEventAttributes(ServiceIdentity serviceIdentity) {
    final Map<String, Object> eventAttributes = new HashMap<>();
    eventAttributes.put(SERVICE_IDENTITY_KEY, serviceIdentity.toString());
    return eventAttributes;
  }

  /**
   * The single point where events leave this class, so a change of monitoring backend touches only
   * this method.
   */
  private void recordEvent(String eventName, Map<String, Object> eventAttributes) {
    Monitoring.addEvent(eventName, eventAttributes);
  }

}
