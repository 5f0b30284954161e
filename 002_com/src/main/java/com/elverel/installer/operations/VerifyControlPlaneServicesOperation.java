/*
 * Waits until each named control plane service reports a status outside the down set, polling a
 * ZooKeeper status node until a deadline. Each round reads the status bytes with
 * getZkNodeStatusData and parses them into a map from base name to status. getNonActiveServices
 * then returns the required names that are missing or down, and an empty result ends the wait. If
 * the deadline passes first, buildError turns the last non-active map into a RuntimeException
 * message. Checked exceptions from the ZooKeeper read, parsing or sleeping are also wrapped in a
 * RuntimeException.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Supplier;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.SerializableServiceInstanceStatus;
import com.elverel.service.ServiceInstance;
import com.elverel.service.ServiceProcessStatus;
import com.elverel.service.ServiceProcessStatusConstants;
import com.elverel.service.ServiceStatusNode;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyControlPlaneServicesOperation extends Operation<Void> {

  private static final Logger S_LOGGER =
      LoggerFactory.getLogger(VerifyControlPlaneServicesOperation.class);

  /**
   * Base names that must all be active; they are matched against base names parsed from instance
   * names.
   */
  private Set<String> m_serviceNames;
  private final Supplier<ZooKeeperWorker> m_zkWorkerSupplier;
  private final Supplier<TabadminZNodeLayout> m_zNodeLayoutSupplier;

  private ObjectMapper m_objectMapper;

  /**
   * Both intervals are held in milliseconds, converted from the caller's unit in the constructor;
   * for example, 5 with TimeUnit.MINUTES gives 300000.
   */
  private long m_pollTimeout;
  private long m_timeBetweenPolls;

  public VerifyControlPlaneServicesOperation(InstallerConfiguration configuration,
      ObjectMapper objectMapper,
      Set<String> serviceNames,
      Supplier<ZooKeeperWorker> zkWorkerSupplier,
      Supplier<TabadminZNodeLayout> zNodeLayoutSupplier,
      long pollTimeout,
      long timeBetweenPolls,
      TimeUnit timeUnit) {
    super(configuration);
    m_objectMapper = objectMapper;
    m_pollTimeout = timeUnit.toMillis(pollTimeout);
    m_serviceNames = serviceNames;
    m_timeBetweenPolls = timeUnit.toMillis(timeBetweenPolls);
    m_zkWorkerSupplier = zkWorkerSupplier;
    m_zNodeLayoutSupplier = zNodeLayoutSupplier;
  }

  @Override
  public void perform() {
    try {
      // The deadline is fixed once and checked after each sleep. For example, with a 60000 ms
      // timeout and 10000 ms between polls, reads happen near 0, 10, 20, 30, 40 and 50 seconds,
      // and the check after the last sleep ends the loop.
      Long expireTime = System.currentTimeMillis() + m_pollTimeout;
      Map<String, ServiceProcessStatus> nonActiveServices = new HashMap<>();
      // The do-while makes at least one read even when the timeout is zero or negative.
      do {
        // Pull info from ZK
        byte[] data = getZkNodeStatusData();
        // Null data skips parsing, so nonActiveServices keeps the previous round's result; if no
        // read ever returned data, it stays empty and the error names no service.
        if (data != null) {
          // Parse the statuses and determine what statuses are non-active
          Map<String, ServiceProcessStatus> allRunningServices = parseStatusInfo(data);
          nonActiveServices = getNonActiveServices(allRunningServices);

          if (nonActiveServices.isEmpty()) {
            S_LOGGER.info("All control plane services reporting active status.");
            return;
          }
        }

        // Wait, then try again while there's still time left
        Thread.sleep(m_timeBetweenPolls);
      } while (expireTime > System.currentTimeMillis());

      // If there are non-active services by timeout, throw RuntimeException with details of non-active services
      String errorMessage = buildError(nonActiveServices);
      // Thrown inside the try, this passes through the RuntimeException catch below unchanged.
      throw new RuntimeException(errorMessage);

    } catch (RuntimeException ex) {
      // Runtime exceptions are rethrown as they are, so the timeout message is not wrapped by the
      // generic catch.
      throw ex;
    } catch (Exception ex) {
      // A checked exception, for example from the ZooKeeper read, JSON parsing or an interrupted
      // sleep, ends the wait at once instead of being retried.
      throw new RuntimeException("Control plane service(s) failed to respond. Installation may not have been "
          + "successful.", ex);
    }
  }

  private byte[] getZkNodeStatusData() throws Exception {
    // The status path is built from the layout's ZooKeeper host identifier, so one status znode is
    // read per poll.
    final String nodeIdentifier = m_zNodeLayoutSupplier.get().getZooKeeperHostIdentifier();
    final String path = m_zNodeLayoutSupplier.get().getStatusPath(nodeIdentifier);

    // Both suppliers are called again on every poll, so each read uses whatever worker and layout
    // they return at that time.
    byte[] data = m_zkWorkerSupplier.get().getDataForPath(path).getData();

    return data;
  }

  private Map<String, ServiceProcessStatus> parseStatusInfo(byte[] data) throws Exception {
    ServiceStatusNode statusNode = m_objectMapper.readValue(data, ServiceStatusNode.class);
    Map<String, ServiceProcessStatus> allRunningServices = new HashMap<>();

    for (SerializableServiceInstanceStatus nodeDetail : statusNode.getStatuses()) {

      ServiceInstance instance = ServiceInstance.parseName(nodeDetail.getName());

      // Keyed by base name, so when several instances share a base name, the one listed last
      // overwrites the earlier ones.
      allRunningServices.put(instance.getBaseName(), nodeDetail.getProcessStatus());
    }

    return allRunningServices;
  }

  private Map<String, ServiceProcessStatus> getNonActiveServices(Map<String, ServiceProcessStatus> runningServices) {
    Map<String, ServiceProcessStatus> nonActiveServices = new HashMap<>();

    for (String serviceName : m_serviceNames) {

      // An absent name is stored with a null status, which buildError reports as "No status
      // reported".
      if (!runningServices.containsKey(serviceName)) {
        // Service did not even show up in the status mapping, presume it's down
        nonActiveServices.put(serviceName, null);
        continue;
      }

      ServiceProcessStatus status = runningServices.get(serviceName);

      // Only statuses in DOWN_PROCESS_STATUSES count as non-active; every other status is treated
      // as active.
      if (ServiceProcessStatusConstants.DOWN_PROCESS_STATUSES.contains(status)) {
        nonActiveServices.put(serviceName, status);
      }
    }

    if (!nonActiveServices.isEmpty()) {
      S_LOGGER.debug("Not all control plane services active: {}", nonActiveServices.toString());
    }

    return nonActiveServices;
  }

  private String buildError(Map<String, ServiceProcessStatus> nonActiveServices) {
    String errorString = "One or more control plane service(s) are in a non-active state. Run tsm "
        + "status -v for more information. ";

    // HashMap order, so services appear in no fixed order. For example, {gateway=null} appends "No
    // status reported for service: gateway. ".
    for (Map.Entry<String, ServiceProcessStatus> entry : nonActiveServices.entrySet()) {

      if (entry.getValue() == null) {
        errorString += "No status reported for service: " + entry.getKey() + ". ";
        continue;
      }

      errorString += "Service: " + entry.getKey() + ". Status: " + entry.getValue() + ". ";
    }

    return errorString;
  }
}
