package com.elverel.installer.operations;

import com.elverel.installer.InstallerException;
import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.webapp.asyncjobs.JobDefinitions;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operation for resetting the metadata graph.
 */
public class ResetMetadataGraphOperation extends Operation<Void> {

   private static final Logger LOGGER = LoggerFactory.getLogger(ResetMetadataGraphOperation.class);
   private final AsyncJobRunner m_asyncJobRunner;
   private final ServerApiFactory m_serverApiFactory;

   /**
    * Creates an operation for resetting the metadata graph.
    *
    * @param configuration
    * 		The configuration.
    * @param asyncJobRunner
    * 		Runs the reset job.
    * @param serverApiFactory
    * 		Provides the client used to read the server configuration.
    */
   public ResetMetadataGraphOperation(
       final InstallerConfiguration configuration,
       final AsyncJobRunner asyncJobRunner,
       final ServerApiFactory serverApiFactory) {
      super(configuration);
      m_beforePerformMessageKey = "upgrader.reset_metadata_graph";
      m_performFailedMessageKey = "upgrader.reset_metadata_graph_failed";
      m_asyncJobRunner = asyncJobRunner;
      m_serverApiFactory = serverApiFactory;
   }

   @Override
   public void perform() {

      // Check for the feature flag server configuration
      final ServerApi serverApi = m_serverApiFactory.getClient();
      // A failure while reading the configuration propagates unchanged. Only the job run below is
      // wrapped in an InstallerException.
      final Map<String, Object> serverConfig = serverApi.getRequestedConfiguration().getConfigKeys();
      if (serverConfig == null || !isFeatureFlagEnabled(serverConfig)) {
         LOGGER.info("Metadata graph reset feature is disabled. Skipping.");
         return;
      }

      LOGGER.info("Preparing to reset metadata graph.");

      // Reset the graph through an async job
      try {
         // The reset job is given null as its parameters.
         m_asyncJobRunner.run(JobDefinitions.ResetMetadataGraphJob.toString(), null);
      } catch (final Exception exception) {
         throw new InstallerException("Error resetting metadata graph.", exception)
             .setMessageKey("upgrader.reset_metadata_graph_error");
      }
   }

   /**
    * The value may be a Boolean or a string. Calling toString and then Boolean.valueOf treats
    * "true" in any letter case as enabled. Anything else, including a missing key, counts as
    * disabled.
    */
   private boolean isFeatureFlagEnabled(final Map<String, Object> serverConfig) {
      return Boolean.valueOf(
          serverConfig.getOrDefault(
              "features.ResetMetadataGraphOnUpgrade", false)
              .toString());
   }
}
