/*
 * Runs a repository failover as a two-step async job: it sends the failover command, then polls
 * until the expected node shows up as the pgsql master. run decodes the job arguments and picks
 * the target. The target is either an explicit node id from the arguments or, when requested and
 * configured, the preferred host from the local configuration. performFailover sends the command
 * through the repository API. waitforFailover then repeatedly calls hasFailoverHappened, which
 * resolves the current master host to a node id and compares it with the target. One configuration
 * snapshot is read up front and handed to both steps.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.cluster.zk.IMasterNodeRetriever;
import com.elverel.cluster.zk.IMasterNodeValue;
import com.elverel.cluster.zk.IRepositoryAPI;
import com.elverel.service.NodeIdentifier;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.webapp.asyncjobs.steps.RepositoryFailoverJobSteps;
import com.elverel.tabadmin.webapp.config.ConfigurationVersionHelper;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.net.UnknownHostException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
/*
   Responsible for failover initiation and the failover verification.
   After the initiation of failover from the node controller, this job waits and performs verification steps.
 */
public class RepositoryFailoverJob extends JobType {

   private static final Logger LOGGER = LoggerFactory.getLogger(RepositoryFailoverJob.class);

   private final ObjectMapper m_objectMapper;
   private final IRepositoryAPI m_repositoryApi;
   private final TimeoutService m_timeoutService;
   private final ConfigurationVersionHelper m_configVersionHelper;
   private final IMasterNodeRetriever m_masterNodeRetriever;
   private final ServerNodeStore m_serverNodeStore;

   @Autowired
   public RepositoryFailoverJob(
      JobStepRunner stepRunner,
      ObjectMapper objectMapper,
      IRepositoryAPI repositoryApi,
      TimeoutService timeoutService,
      ConfigurationVersionHelper configVersionHelper,
      IMasterNodeRetriever masterNodeRetriever,
      ServerNodeStore serverNodeStore
   ) {
      super(stepRunner);
      m_repositoryApi = repositoryApi;
      m_objectMapper = objectMapper;
      m_timeoutService = timeoutService;
      m_configVersionHelper = configVersionHelper;
      m_masterNodeRetriever = masterNodeRetriever;
      m_serverNodeStore = serverNodeStore;
   }

   @Override
   public String getType() {
      return JobDefinitions.RepositoryFailover.toString();
   }

   @Override
   public void run(AsyncJobType jobInfo) throws Exception {
      // Arguments are the JSON written by serializeInput, so both sides must agree on the
      // RepositoryFailoverJobParam shape.
      final RepositoryFailoverJobParam param = RepositoryFailoverJobParam.deserializeInput(m_objectMapper, jobInfo.getArgs());
      // Read once here so the send step and the verify step work from the same settings.
      final IConfigurationSettings config = m_configVersionHelper.getConfigurationVersionOnLocalHost();

      // if target is specified, that host will be failovered to.
      final Optional<String> failoverHostId = Strings.isNullOrEmpty(param.getTarget())
         ? Optional.empty() : Optional.of(param.getTarget());

      // If preferred host is used, lets resolve it in advance.
      final String configuredPreferredHost = config.getString("pgsql.preferred_host");
      // The preferred host counts only when the job asked for it and pgsql.preferred_host is
      // non-empty; for example, flag true with an empty setting gives Optional.empty, so the
      // command goes out with neither a target nor a preferred host.
      final Optional<String> preferredHost = param.isPreferredHostUsed() && !Strings.isNullOrEmpty(configuredPreferredHost)
         ? Optional.of(configuredPreferredHost) : Optional.empty();
      // Resolved to a node id before any step runs so verification can compare node ids rather
      // than host names; stays null when no preferred host applies.
      final String preferredHostId = preferredHost.isPresent() ?
         m_serverNodeStore.resolveHostByName(configuredPreferredHost).getId() : null;

      LOGGER.info("Initiating repository failover.");
      // this will send all the failover related commands to the applicable nodes.
      m_stepRunner.runStep(
         jobInfo,
         RepositoryFailoverJobSteps.SendFailoverCommand,
         Collections.emptyList(),
         () -> performFailover(failoverHostId, preferredHost, config));

      LOGGER.info("Waiting for failover to finish.");
      // An explicit target wins over the preferred host; when neither is set this is null and
      // verification accepts whichever master is found.
      String targetHostId = failoverHostId.isPresent() ? failoverHostId.get() : preferredHostId;
      // Verify failover commands are executed properly by checking the new pgsql repository host.
      m_stepRunner.runStep(
         jobInfo,
         RepositoryFailoverJobSteps.WaitForFailoverToFinish,
         Collections.emptyList(),
         () -> waitforFailover(targetHostId, config));

      LOGGER.info("Done with repository failover.");
   }

   /**
    * Callers pass a present id only; an id the node store cannot map to a canonical address ends
    * the step with UnknownHostException.
    */
   private String getAddressForNodeId(Optional<String> nodeId) throws Exception {
      Optional<String> canonicalAddress = m_serverNodeStore.getCanonicalAddressForNodeId(nodeId.get());
      if (!canonicalAddress.isPresent()) {
         throw new UnknownHostException("Unable to resolve node id:" + nodeId.orElse(null));
      }
      return canonicalAddress.get();
   }

   /**
    * Exactly one mode is used per call: with a target node its canonical address is sent and the
    * preferred host is left empty, otherwise no address is sent and the preferred host, possibly
    * empty, is passed through.
    */
   private void performFailover(Optional<String> targetNodeId, Optional<String> preferredHost, Map<String, Object> config)
      throws Exception {
      if (!targetNodeId.isPresent()) {
         LOGGER.info("Executing a failover to the preferred host: {}", preferredHost.orElse("No preferred primary set."));
         m_repositoryApi.failoverRepository(config, null, preferredHost);
      } else {
         String targetNode = getAddressForNodeId(targetNodeId);
         LOGGER.info("Executing a failover to the host: {}", targetNode);
         m_repositoryApi.failoverRepository(config, targetNode, Optional.empty());
      }
   }

   private void waitforFailover(String targetHostId, Map<String, Object> config) throws Exception {

      // One initial check plus up to 10 retries three seconds apart, so about 30 seconds of
      // waiting before giving up; any result other than true causes another try.
      RetryPolicy retryPolicy = new RetryPolicy()
         .withMaxRetries(10)
         .withDelay(3000, TimeUnit.MILLISECONDS)
         .retryIf((Boolean result) -> result != true);

      // When every attempt returns false the fallback throws, which fails the
      // WaitForFailoverToFinish step.
      boolean failoverHappened = Failsafe.with(retryPolicy).withFallback(() -> {
         throw new RuntimeException("Failed to verify repository Failover.");
      }).get(() -> hasFailoverHappened(targetHostId, config));
   }

   private boolean hasFailoverHappened(String targetHostId, Map<String, Object> config) throws Exception {
      // A null value, or one with no host, counts as not yet failed over, so the poll keeps
      // retrying.
      IMasterNodeValue masterNodeValue = m_masterNodeRetriever.getPgsqlMasterWithConfigFallback(config);
      if (masterNodeValue != null && masterNodeValue.getHost() != null) {
         NodeIdentifier masterNodeId = m_serverNodeStore.resolveHostByName(masterNodeValue.getHost());

         // The master host is resolved to a node id and compared without regard to case. With no
         // expected host, any resolved master counts.
         if (targetHostId == null || masterNodeId.getId().equalsIgnoreCase(targetHostId)) {
            return true;
         }
      }
      return false;
   }

   @Override
   public int getTotalSteps(AsyncJobType jobInfo) {
      // Each constant of RepositoryFailoverJobSteps counts as one step.
      return RepositoryFailoverJobSteps.values().length;
   }

   @Override
   public Duration getDefaultTimeout(String serializedJobArgs) {
      return m_timeoutService.getRepositoryFailoverTimeout();
   }

   @Override
   public String serializeInput(List<Object> args) throws Exception {
      // Exactly one RepositoryFailoverJobParam is accepted; a null, empty, longer or wrongly typed
      // list fails with IllegalArgumentException.
      Preconditions.checkArgument(args != null);
      Preconditions.checkArgument(args.size() == 1);
      Preconditions.checkArgument(args.get(0) instanceof RepositoryFailoverJobParam);

      RepositoryFailoverJobParam param = (RepositoryFailoverJobParam)args.get(0);
      return m_objectMapper.writeValueAsString(param);
   }
}
