/*
 * Sends usage telemetry at the end of an upgrade and, through a separate public method, an
 * upgrade-failure event. perform reads the server's requested configuration and returns early when
 * the old version matches SKIP_SENDING_TELEMETRY_REGEX. Otherwise it builds a TSMTelemetryReporter
 * from that configuration and sends a cluster-properties event, one node-info event per node and
 * an upgrade-success event, each guarded so that a failure is only logged.
 * reportUpgradeFailureSafe applies the same version check, picks the requested configuration or a
 * fallback supplied by the caller, and sends a failure event carrying the root cause's type, its
 * stack trace and any correlation id. Both paths pause five seconds after sending, and tests can
 * turn the pause off for perform only.
 */
package com.elverel.installer.operations;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.elverel.environment.crossplatform.SystemInformation;
import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.UpgradeStats;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.AbstractCorrelatableException;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettingsAdapter;
import com.elverel.tabadmin.telemetry.TSMEventGenerator;
import com.elverel.tabadmin.telemetry.TSMTelemetryReporter;
import com.elverel.tabadmin.telemetry.cloudplatform.CloudPlatformDiscovery;
import com.elverel.tabadmin.webapp.viewmodels.NodeInfoType;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.TelemetryEventCategory;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportTSMTelemetryOperation extends Operation<Void> {

   private static final Logger LOGGER = LoggerFactory.getLogger(ReportTSMTelemetryOperation.class);
   private final ServerApiFactory m_serverApiFactory;
   private final SystemInformation m_systemInformation;
   /**
    * Prefix match on the old version string: 20192.1.0 and 10.5.3 match and skip telemetry, while
    * 20193.1.0 does not; any version that starts with these digits matches.
    */
   public static final String SKIP_SENDING_TELEMETRY_REGEX = "^((10)|(2018)|(20191)|(20192)).*";
   private static final String SERVICE_NAME = "UpgraderMain";
   /**
    * Assigned in perform just before use; the private report methods that read it are called only
    * from perform, after the assignment.
    */
   private TSMTelemetryReporter m_reporter;

   /**
    * Controls only the pause in perform; reportUpgradeFailure always sleeps.
    */
   private boolean m_shouldSleepAfterSendingEvents = true;

   public ReportTSMTelemetryOperation(final InstallerConfiguration installerConfig, final ServerApiFactory serverApiFactory, final SystemInformation systemInformation) {
      super(installerConfig);
      this.m_serverApiFactory = serverApiFactory;
      this.m_systemInformation = systemInformation;
   }

   public void perform() {
      final ServerApi serverApi = m_serverApiFactory.getClient();

      // The configuration is fetched before the version check, so a failing client call throws out
      // of perform even when telemetry would be skipped.
      final Map<String, Object> serverConfig = serverApi.getRequestedConfiguration().getConfigKeys();
      // If upgrading from a pre-telemetry version (10.*, 2018.*, 2019.1 or 2019.2) do nothing
      final boolean skipSendingTelemetry = m_configuration.getOldVersion().matches(SKIP_SENDING_TELEMETRY_REGEX);
      if(skipSendingTelemetry) {
         LOGGER.info("Skipping sending telemetry information. Upgrade is from a pre-telemetry version.");
      }
      else {
         LOGGER.info("Sending telemetry if enabled.");

         // The reporter reads its settings from the requested server configuration through the
         // adapter.
         final IConfiguration config = new IConfigurationSettingsAdapter(ConfigurationSettingsImpl.newConfigurationSettings(serverConfig));
         m_reporter = new TSMTelemetryReporter(config);

         // Each event is guarded separately, so a failing cluster-properties event still lets the
         // node and success events be sent.
         runCatchingExceptions(() -> reportClusterPropertiesEvent(serverApi));
         runCatchingExceptions(() -> reportNodeInfoEvent(serverApi));
         runCatchingExceptions(this::reportUpgradeSuccess);

         // Wait a few seconds after reporting events
         try {
            if(this.m_shouldSleepAfterSendingEvents) {
               // A fixed five-second pause after the three events;
               // setSleepAfterSendingEvents(false) skips it.
               Thread.sleep(5000);
            }
         }
         catch (InterruptedException e) {
            // An interrupt ends the pause early; it is logged and perform returns normally.
            LOGGER.info("Received interrupt, exiting sleep.");
         }

      }
   }

   @VisibleForTesting
   protected void setSleepAfterSendingEvents(boolean shouldSleep) {
      this.m_shouldSleepAfterSendingEvents = shouldSleep;
   }

   private void reportClusterPropertiesEvent(ServerApi serverApi) {
      // The event carries the server's product version and the platform reported by
      // CloudPlatformDiscovery.
      final ProductUsageEvent event = TSMEventGenerator.generateClusterPropertiesEvent(SERVICE_NAME, serverApi.getServerInfo().getProductVersion(), CloudPlatformDiscovery.reportPlatformForTelemetry());
      this.m_reporter.reportEventOnPremOnly(event);
   }

   private void reportNodeInfoEvent(ServerApi serverApi) {
      final List<String> nodes = serverApi.getNodes().getNodes();
      // The whole loop runs inside one runCatchingExceptions call, so a failure on any node,
      // including in getNodeInfo, ends the loop and later nodes are not reported.
      for (String nodeId : nodes) {
         final NodeInfoType node = serverApi.getNodeInfo(nodeId);
         // Changes the fetched node object before the event is generated from it, so node1's event
         // carries the local disk total when the server left it null.
         alterNodeDiskSpaceIfItHasntBeenSet(nodeId, node);
         final ProductUsageEvent nodeEvent = TSMEventGenerator.generateNodeInfoEvent(SERVICE_NAME, nodeId, node);
         this.m_reporter.reportEventOnPremOnly(nodeEvent);
      }
   }

   /**
    * Fills in node1's total disk space from the local system when it has not been set.
    * Other nodes are left unchanged.
    */
   private void alterNodeDiskSpaceIfItHasntBeenSet(String nodeId, NodeInfoType node) {
      if(node.getTotalDiskSpace() == null && nodeId.equalsIgnoreCase("node1")){
         node.setTotalDiskSpace(m_systemInformation.getTotalDiskSpaceGB());
      }
   }

   private void reportUpgradeSuccess() {
      // The success event is the base upgrades event with no extra properties.
      m_reporter.reportEventOnPremOnly(getBaseUpgradeSuccessOrFailureEvent());
   }

   /**
    * Builds the common "upgrades" telemetry event.
    */
   private ProductUsageEvent getBaseUpgradeSuccessOrFailureEvent() {
      final ProductUsageEvent event = new ProductUsageEvent(new TelemetryEventCategory("upgrades"));
      event.setProperty("service_name", SERVICE_NAME);
      // start_time is the start instant recorded in UpgradeStats, formatted by TSMEventGenerator.
      event.setProperty("start_time", TSMEventGenerator.timestampToString(UpgradeStats.getUpgradeStartTimeInstant()));
      event.setProperty("upgrade_from_version", m_configuration.getOldVersion());
      event.setProperty("upgrade_to_version", m_configuration.getVersion());
      return event;
   }

   /**
    * Exceptions are logged at warn level with their stack trace and swallowed; Errors are not
    * caught.
    */
   private static void runCatchingExceptions(final Runnable sendTelemetryEvent) {
      try {
         sendTelemetryEvent.run();
      } catch (Exception e) {
         LOGGER.warn("Failed to report an event. This does not affect the upgrade process, continuing...",e);
      }
   }

   /**
    * Reports an upgrade failure event, never throwing. Uses the requested configuration if it can be
    * retrieved, otherwise the given fallback configuration.
    */
   public void reportUpgradeFailureSafe(final Operation<?> failedOperation,  final Exception failureReason, final IConfiguration fallbackConfig){
      // The whole body, including the version check and the configuration lookup, is guarded, so
      // any exception here is logged and swallowed.
      runCatchingExceptions(() -> {
         // If upgrading from a pre-telemetry version (10.*, 2018.*, 2019.1 or 2019.2) do nothing
         final boolean skipSendingTelemetry = m_configuration.getOldVersion().matches(SKIP_SENDING_TELEMETRY_REGEX);
         if(skipSendingTelemetry) {
            LOGGER.info("Skipping sending telemetry information. Upgrade is from a pre-telemetry version.");
            return;
         }

         // This path does not use m_reporter; reportUpgradeFailure builds its own reporter from
         // the chosen configuration.
         final IConfiguration telemetryConfig = getAppropriateConfigurationInFailureCase(fallbackConfig);
         reportUpgradeFailure(failedOperation, failureReason, telemetryConfig);
      });
   }

   /**
    * Returns the requested configuration of the server, or the fallback configuration if it cannot be retrieved.
    */
   private IConfiguration getAppropriateConfigurationInFailureCase(final IConfiguration fallbackConfig){
      try {
         // A new client is obtained here, so an unreachable server shows up as an exception and
         // leads to the fallback.
         final Map<String, Object> config = m_serverApiFactory.getClient().getRequestedConfiguration().getConfigKeys();
         // A null map also falls through to the fallback.
         if(config != null){
            return new IConfigurationSettingsAdapter(ConfigurationSettingsImpl.newConfigurationSettings(config));
         }
      } catch (final Exception e) {
          LOGGER.warn(e.getMessage());
      }
      // The requested configuration could not be retrieved, so send telemetry using the
      // agent configuration gathered at the beginning of the upgrade instead of reporting nothing.
      LOGGER.warn("Failed to get the requested configuration, falling back to the agent config gathered at the beginning of the upgrade.");
      return fallbackConfig;

   }

   private void reportUpgradeFailure(final Operation<?> failedOperation, final Exception failureReason, final IConfiguration configuration){
      final TSMTelemetryReporter reporter = new TSMTelemetryReporter(configuration);

      final ProductUsageEvent event = getBaseUpgradeSuccessOrFailureEvent();
      event.setProperty("failed_operation", failedOperation.getClass().getSimpleName());
      // The root cause is the end of the cause chain: for an InstallerException wrapping an
      // IOException, exception_type is IOException.
      final Throwable rootCause = Throwables.getRootCause(failureReason);
      event.setProperty("exception_type", rootCause.getClass().getSimpleName());
      // Each stack frame of the root cause becomes one line of stack_trace.
      event.setProperty("stack_trace", Arrays.stream(rootCause.getStackTrace()).map(StackTraceElement::toString).collect(Collectors.joining("\n")));

      // error_id prefers the root cause's correlation id and otherwise uses the top-level
      // exception's. Causes in between are not checked, and if neither is correlatable, no
      // error_id is set.
      if (rootCause instanceof AbstractCorrelatableException) {
         final AbstractCorrelatableException correlatable = (AbstractCorrelatableException) rootCause;
         final String errorId = correlatable.getErrorCorrelationId();
         LOGGER.debug("error_id found: {}", errorId);
         event.setProperty("error_id", errorId);
      }
      else if(failureReason instanceof AbstractCorrelatableException) {
         final AbstractCorrelatableException correlatable = (AbstractCorrelatableException) failureReason;
         final String errorId = correlatable.getErrorCorrelationId();
         LOGGER.debug("error_id found in : {}", errorId);
         event.setProperty("error_id", errorId);
      }

      // Report without the cluster_id check
      reporter.reportEventOnPremOnlyIgnoreClusterIdCheck(event);

      // Wait a few seconds after reporting events
      try {
         // Unlike the pause in perform, this one cannot be turned off; an interrupt ends it early
         // and is only logged.
         Thread.sleep(5000);
      } catch (InterruptedException e) {
        LOGGER.info("Received interrupt, exiting sleep.");
      }
   }

}
