/*
 * Gets a new node id from the server API client and records it in two places: the environment
 * manifest JSON under the environment root, and the node.id property of the installer
 * configuration. The manifest is rebuilt rather than edited. Cluster id, config name and roots are
 * copied from the loaded file, only the node id is replaced, and the result is saved back to the
 * same path.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.EnvironmentManifest;
import com.elverel.service.Services;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssignUniqueNodeIdAndUpdateEnvironmentOperation extends Operation<Void> {
   private static Logger s_logger = LoggerFactory.getLogger(AssignUniqueNodeIdAndUpdateEnvironmentOperation.class);

   private final ServerApiFactory m_serverApiFactory;

   public AssignUniqueNodeIdAndUpdateEnvironmentOperation(
         InstallerConfiguration configuration,
         ServerApiFactory serverApiFactory) {

      super(configuration);
      m_serverApiFactory = serverApiFactory;
   }

   @Override
   public void perform() {
      // The manifest is saved before node.id is set, so an exception while updating the manifest
      // leaves the configuration property unchanged.
      String nodeId = assignNodeId();
      updateEnvironmentManifestWithNodeId(nodeId);

      // Update the node id in the installer configuration
      m_configuration.putProperty("node.id", nodeId);
   }

   private String assignNodeId() {
      String nodeId = m_serverApiFactory.getClient().getNextNodeId();
      s_logger.debug("Retrieved node Id: {}", nodeId);
      return nodeId;
   }

   private void updateEnvironmentManifestWithNodeId(String nodeId) {
      Path manifestFilePath = Services.getEnvironmentManifestPath(getEnvironmentRoot());
      EnvironmentManifest originalManifest = EnvironmentManifest.loadJson(manifestFilePath);
      EnvironmentManifest updatedManifest = new EnvironmentManifest.Builder(originalManifest.getClusterId(), nodeId,
            originalManifest.getConfigName(), originalManifest.getRoots()).build();
      updatedManifest.saveJson(manifestFilePath);
   }
}
