/*
 * Fails the pre-flight stage when the pending topology contains two coordination service
 * ensembles. Zookeeper service entries are split by instance id into those numbered 0 and all
 * others, and finding entries in both groups fails the check. Any other exception raised during
 * the check becomes a PreFlightCheckException with its own message key, and the original cause is
 * not attached.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.PreFlightCheckException;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.webapp.topology.TopologyDeployment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyOneZookeeperEnsembleOperation extends Operation<Void> {
  private static Logger s_logger = LoggerFactory.getLogger(VerifyOneZookeeperEnsembleOperation.class);
  private final UpdateTopologyHelper m_updateTopologyHelper;

  public VerifyOneZookeeperEnsembleOperation(InstallerConfiguration configuration,
      UpdateTopologyHelper updateTopologyHelper) {
    super(configuration);

    m_beforePerformMessageKey = "upgrader.verify_zookeeper";
    // Downgrades get their own failure message key, so the text fits the direction of the version
    // change.
    m_performFailedMessageKey =
        configuration.isDowngrade() ? "upgrader.verify_zookeeper_failed_downgrade"
            : "upgrader.verify_zookeeper_failed";

    m_updateTopologyHelper = updateTopologyHelper;
  }

  @Override
  public void perform() {
    try {
      s_logger.info("Verifying that there is only one appzookeeper ensemble");

      // Reads the pending topology rather than the requested one, so the check applies to what is
      // about to be deployed.
      TopologyDeployment topologyDeployment = TopologyDeployment.fromVersionedTopology(
          m_updateTopologyHelper.getPendingTopology().getClusterNodes());
      TopologyDeployment zookeeperZeroInstance = topologyDeployment.filter(
          (hostName, service) -> service.getName().equals(
              ServiceConfiguration.ZOOKEEPER.getServiceName())
              && service.getInstanceId() == 0);
      TopologyDeployment zookeeperOneInstance = topologyDeployment.filter(
          (hostName, service) -> service.getName().equals(
              ServiceConfiguration.ZOOKEEPER.getServiceName())
              && service.getInstanceId() != 0);

      // Either group alone passes, e.g. instances 1, 2 and 3 only, or instance 0 only; instance 0
      // together with instance 1 anywhere in the cluster fails.
      if (!zookeeperZeroInstance.isEmpty() && !zookeeperOneInstance.isEmpty()) {
        throw new PreFlightCheckException("There is more than one Coordination Service Ensemble. "
            + "Please clean up.").setMessageKey("upgrader.more_than_one_zookeeper");
      }
    } catch (PreFlightCheckException e) {
      // Rethrown unchanged so that its specific message key is not replaced by the generic one in
      // the catch below.
      throw e;
    } catch (Exception e) {
      throw new PreFlightCheckException("An error occurred while verifying there is only "
          + "one Coordination Service Ensemble.").setMessageKey("upgrader.verify_zookeeper_error");
    }
  }
}
