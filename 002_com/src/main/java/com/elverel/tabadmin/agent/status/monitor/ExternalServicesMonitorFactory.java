/*
 * Maps service names to status monitors and returns the matching one, falling back to one shared
 * default monitor for any other name. The constructor registers the repository, storage and
 * gateway monitors under their service names, plus the default under a reserved key.
 * initializeIfRequired runs every monitor's initialize, and stop closes every monitor.
 * Initialization repeats on each later call until one full pass finishes with no monitor throwing.
 */
package com.elverel.tabadmin.agent.status.monitor;

import com.elverel.service.ServiceConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExternalServicesMonitorFactory {

  private static final String DEFAULT_MONITOR_NAME = "default";

  private static final Logger LOGGER =
      LoggerFactory.getLogger(ExternalServicesMonitorFactory.class);

  private ExternalRepositoryServiceStatusMonitor m_externalRepositoryServiceStatusMonitor;
  private final ExternalStorageServiceStatusMonitor m_externalStorageStatusMonitor;
  private final IndependentGatewayServiceStatusMonitor m_independentGatewayStatusMonitor;

  private final Map<String, IExternalServiceStatusMonitor> m_monitors;

  /**
   * Set only after a pass in which no initialize threw, so after a partial failure the next
   * initializeIfRequired reruns the whole pass, including monitors that already succeeded.
   */
  private boolean m_initialized = false;

  /**
   * Instantiate the MonitorFactory with the monitors for the specially handled services.
   */
  @Autowired
  public ExternalServicesMonitorFactory(
      final ExternalRepositoryServiceStatusMonitor externalRepositoryServiceStatusMonitor,
      ExternalStorageServiceStatusMonitor externalStorageServiceStatusMonitor,
      IndependentGatewayServiceStatusMonitor independentGatewayServiceStatusMonitor) {
    m_externalRepositoryServiceStatusMonitor = externalRepositoryServiceStatusMonitor;
    m_externalStorageStatusMonitor = externalStorageServiceStatusMonitor;
    m_independentGatewayStatusMonitor = independentGatewayServiceStatusMonitor;

    m_monitors = new HashMap<String, IExternalServiceStatusMonitor>();
    // Registration errors are logged, not thrown, so construction still completes, and entries put
    // before the failure stay in the map.
    try {
      m_monitors.put(
          ServiceConfiguration.PGSQL.getServiceName(), m_externalRepositoryServiceStatusMonitor);
      m_monitors.put(
          ServiceConfiguration.FILESTORE.getServiceName(), m_externalStorageStatusMonitor);
      m_monitors.put(
          ServiceConfiguration.GATEWAY.getServiceName(), m_independentGatewayStatusMonitor);
      m_monitors.put(DEFAULT_MONITOR_NAME, new DefaultExternalServiceStatusMonitor());

    } catch (Exception e) {
      LOGGER.error("Monitor Initialization Failed", e);
    }
  }

  /**
   * Gets the monitor for the specified service name. If none are registered with that name,
   * the default will be returned.
   *
   * @param serviceName
   * @return
   */
  public IExternalServiceStatusMonitor getMonitor(String serviceName) {
    // A name equal to a registered service name gets its dedicated monitor. Any other name,
    // including null, gets the default entry, the same instance for every caller.
    if (m_monitors.containsKey(serviceName)) {
      LOGGER.debug("Getting special monitor for {}", serviceName);
      return m_monitors.get(serviceName);
    } else {
      LOGGER.debug("Getting default monitor for {}", serviceName);
      return m_monitors.get(DEFAULT_MONITOR_NAME);
    }
  }

  /** Initialize all registered monitors. */
  private void initialize() {
    LOGGER.info("Initializing External Service Monitors");
    boolean errors = false;
    // Each monitor is attempted even after an earlier one fails, so one failing monitor does not
    // leave the rest uninitialized.
    for (String monitorName : m_monitors.keySet()) {
      final IExternalServiceStatusMonitor monitor = m_monitors.get(monitorName);

      try {
        monitor.initialize();
        LOGGER.info(String.format("Initializing External Service Monitor: %s Complete", monitorName));
      } catch (final Exception e) {
        LOGGER.error(String.format("Monitor init for %s failed", monitorName), e);
        errors = true;
      }
    }
    if (!errors) {
      m_initialized = true;
    }
  }

  /**
   * Initialize only if we have not already initialized.
   */
  public void initializeIfRequired() {
    // only do this once.
    if (m_initialized) {
      return;
    }
    initialize();
  }

  /**
   * Close all monitors.
   */
  public void stop() {
    LOGGER.info("Stopping External Service Monitors");
    // Each close is wrapped on its own so a throwing monitor does not stop the rest from closing;
    // m_initialized is left as it was.
    for (String monitorName : m_monitors.keySet()) {
      try {
        final IExternalServiceStatusMonitor monitor = m_monitors.get(monitorName);
        monitor.close();
      } catch (final Exception e) {
        LOGGER.error(String.format("Failed to close monitor %s", monitorName), e);
      }
    }
  }
}
