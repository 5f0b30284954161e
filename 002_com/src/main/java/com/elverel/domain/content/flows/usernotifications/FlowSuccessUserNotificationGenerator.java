/*
 * Turns a successful flow run into one email notification content per distinct flow subscription.
 * getNotifications unpacks a ResourceChanged message from the envelope and passes it to the
 * inherited overload, which calls back into getRecipientUserIds and
 * generateUserNotificationContent. Both methods build one entry per element returned by the
 * subscription service's distinct-contents query, one as recipient id sets and the other as
 * notification content. Content generation resolves metadata for each subscribed output step and
 * copies the run's attachment folder from SOS to a local folder. It reads attachment and snippet
 * paths from that folder, then deletes the SOS folder once all contents are built.
 */
package com.elverel.domain.content.flows.usernotifications;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.io.CharSource;
import com.google.common.io.Files;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.flow.protobuf.v1.FlowResourceChangedPayload;
import com.vallalor.messagebus.envelope.v1.Envelope;
import com.vallalor.messagebus.resourcechanged.v1.ResourceChanged;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.vallalor.siteisolation.IThrowingRunnable;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowOutputStep;
import com.elverel.domain.content.flows.IFlowRun;
import com.elverel.domain.content.flows.IFlowRunSpec;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.subscriptions.ISubscriptionFlow;
import com.elverel.domain.content.flows.subscriptions.SubscriptionFlowEmailContent;
import com.elverel.domain.content.observers.FlowUserNotificationsEventTypes;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.subscription.ISubscriptionFlowService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.usernotifications.exceptions.UserNotificationException;
import com.elverel.domain.usernotifications.models.CreateUserNotificationRequest;
import com.elverel.domain.usernotifications.models.UserNotificationContent;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class FlowSuccessUserNotificationGenerator extends FlowUserNotificationGenerator {
   private final Logger m_logger = LoggerFactory.getLogger(FlowSuccessUserNotificationGenerator.class);
   /**
    * Value returned by getScalingGroup.
    */
   private static final String SCAILING_GROUP = "UserNotificationsFlowSuccessEvents";
   private final ISubscriptionFlowService m_subscriptionFlowService;
   private final IDataConnectionService m_dataConnectionService;
   private final IUserService m_userService;
   private final IRegistry m_registry;
   private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

   @Autowired
   public FlowSuccessUserNotificationGenerator(final IAppConfig app,
                                               final ISiteService siteService,
                                               final IAuthorizationService authorizationService,
                                               final IFlowService flowService,
                                               final ISchedulingService schedulingService,
                                               final IFeatureActivationService featureActivationService,
                                               final ISubscriptionFlowService subscriptionFlowService,
                                               final IDataConnectionService dataConnectionService,
                                               final IUserService userService,
                                               final IRegistry registry,
                                               final ISingleSiteQueryHandler singleSiteQueryHandler) {
      // The base class keeps these services; m_authorizationService and m_flowService used below
      // come from it.
      super(app, siteService, authorizationService, flowService, schedulingService, featureActivationService);
      m_subscriptionFlowService = subscriptionFlowService;
      m_dataConnectionService = dataConnectionService;
      m_userService = userService;
      m_registry = registry;
      m_singleSiteQueryHandler = singleSiteQueryHandler;
   }
   
   /**
    * Runs in a read-only transaction, joining a caller's transaction if one exists; noRollbackFor
    * = Exception means a thrown exception does not mark that transaction for rollback.
    */
   @Override
   @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
   public Collection<CreateUserNotificationRequest> getNotifications(Envelope envelope) {
      try {
         // Protobuf unpack checks the payload's type URL against ResourceChanged and throws
         // InvalidProtocolBufferException on a mismatch or unreadable bytes.
         final ResourceChanged resourceChanged = envelope.getPayload().unpack(ResourceChanged.class);
         return getNotifications(resourceChanged, envelope.getEnvelopeUuid());
      } catch (InvalidProtocolBufferException e) {
         // Rethrown unchecked with the parse error attached as cause, since the overridden
         // signature declares no checked exception.
         throw new UserNotificationException("Unable to parse payload.", e);
      }
   }

   @Override
   String getNotificationEventType() {
      return FlowUserNotificationsEventTypes.FLOW_SUCCEEDED.toString();
   }

   /**
    * Returns one recipient set per distinct subscription email content, queried as the site's
    * service-process user rather than a caller-supplied user; an empty query result gives an empty
    * list.
    */
   @Override
   List<Set<Integer>> getRecipientUserIds(IFlowRun flowRun, int scheduleId) {
      final int siteId = flowRun.getSiteId();
      final IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
      final IFlowRunSpec flowRunSpec = flowRun.getFlowRunSpec();
      final List<SubscriptionFlowEmailContent> emailContents = m_subscriptionFlowService.
            getDistinctSubscriptionContentsForFlowRunSpecIdScheduleId(authUser, flowRunSpec, scheduleId);
            // Copying into a HashSet removes repeated user ids within one content; for example,
            // user ids [4, 9, 4] become {4, 9}.
            List<Set<Integer>> recipientIds = emailContents.stream()
                  .map(e -> Sets.newHashSet(e.getUserIds())).collect(Collectors.toList());
            return recipientIds;
   }

   /**
    * Returns an empty list when flow subscriptions are off for the flow's site or the run did not
    * finish with Success; neither check touches SOS.
    */
   @Override
   List<UserNotificationContent> generateUserNotificationContent(final IAuthenticatedUser authUser,
                                                                 final FlowResourceChangedPayload flowResourceChangedPayload,
                                                                 final IFlowRun flowRun,
                                                                 final IFlow flow,
                                                                 final int scheduleId,
                                                                 final String siteLuid) {
      if (!m_subscriptionFlowService.isFlowSubscriptionEnabledForSite(flow.getSiteId())) {
    	  m_logger.info("{}={}", LogVocabulary.Message, "FlowSubscriptions is disabled, skipping.");
         return ImmutableList.of();
      }

      if (flowRun.getFinishCode() != IFlowService.FinishCode.Success) {
    	  m_logger.info("{}={} {}={}", LogVocabulary.Message, "Skipping success notification generation, not a success.",
                     "finish-code", flowRun.getFinishCode().name());
         return ImmutableList.of();
      }
      final IFlowRunSpec flowRunSpec = flowRun.getFlowRunSpec();
      final List<SubscriptionFlowEmailContent> emailContents = m_subscriptionFlowService.
            getDistinctSubscriptionContentsForFlowRunSpecIdScheduleId(authUser, flowRunSpec, scheduleId);
      // Null output ids are dropped and repeats collapse, so contents with output ids 7, 7 and
      // null query output id 7 once.
      final Set<Integer> outputIds = emailContents.stream().filter(x -> x.getOutputId() != null)
            .map(x -> x.getOutputId()).collect(Collectors.toSet());
      // This map is null when there are no output ids, no output steps or no data connections,
      // which the lookup below treats the same as a missing entry.
      final Map<Integer, OutputStepInfo> outputStepIdToOutputStepInfo = getOutputStepInfo(authUser, outputIds);

      List<UserNotificationContent> userNotificationContents = new ArrayList<>();
      
      // A null or empty SOS id makes setupLocalAttachmentFolder return null, and
      // getAttachmentFilePaths then yields no paths.
      final String sosLuid = getSosLuid(flow, flowResourceChangedPayload);
      final File attachmentFolder = setupLocalAttachmentFolder(sosLuid, siteLuid);
      for (int i = 0; i < emailContents.size(); i++) {
         final SubscriptionFlowEmailContent emailContent = emailContents.get(i);
         // Falls back to null when the content has no output or the map lacks that id, so only the
         // subscription-level fields are filled for it.
         final OutputStepInfo outputStepInfo = (emailContent.getOutputId() == null || outputStepIdToOutputStepInfo == null)
               ? null : outputStepIdToOutputStepInfo.get(emailContent.getOutputId());
         if (outputStepInfo == null) {
        	 m_logger.info("{}={}", LogVocabulary.Message, "No output subscribed");
         } else {
        	 m_logger.info("{}={} {}={}", LogVocabulary.Message, "Fetch attachment from SOS. ",
                     "sosLuid", sosLuid);
         }

         final Map<String, Integer> intFields = getIntFields(outputStepInfo);
         final Map<String, String> stringFields = getStringFields(flow, emailContent, outputStepInfo, attachmentFolder);
         // The snippet path is present only if getStringFields reached the attachment branch;
         // otherwise getSnippetData receives null and returns an empty list.
         final Map<String, List<String>> stringLists = getStringLists(flow, emailContent,
               stringFields.get("attachmentSnippetPath"));
         UserNotificationContent userNotificationContent = UserNotificationContent.builder()
               .withIntFields(intFields)
               .withStringFields(stringFields)
               .withStringLists(stringLists)
               .build();
         userNotificationContents.add(userNotificationContent);
      }

      // Deletes the folder in SOS by its id; the local copy returned by setupLocalAttachmentFolder
      // is not removed here.
      cleanUpSosAttachmentFolder(sosLuid, siteLuid);

      return userNotificationContents;
   }

   /**
    * Starts from the inherited flow fields, adds subject, message and sender, then output-specific
    * and attachment fields only when the content has resolved output step info.
    */
   Map<String, String> getStringFields(IFlow flow, SubscriptionFlowEmailContent emailContent,
                                               OutputStepInfo outputStepInfo, File attachmentFolder) {
      final Map<String, String> stringFields = getStringFields(flow);
      // Null subject or message becomes an empty string, so these keys are always present.
      String subject = emailContent.getSubject() == null
            ? "" : emailContent.getSubject();
      String message = emailContent.getMessage() == null
            ? "" : emailContent.getMessage();
      stringFields.put("subject", subject);
      stringFields.put("message", message);
      // Sender is the flow owner, not the subscriber.
      String senderQualifiedName = m_userService.getFullyQualifiedName(flow.getOwnerId());
      stringFields.put("senderQualifiedName", senderQualifiedName);
      if (outputStepInfo != null) {
         final String outputName = outputStepInfo.getName();
         final String outputType = outputStepInfo.getType();
         stringFields.put("outputType", outputType);
         stringFields.put("outputName", outputName);
         if ("file".equals(outputType)) {
            stringFields.put("fileSharePath", "file:///" + outputStepInfo.getDbName());
         }

         // Fetch snippet values if data is being attached or if inline embedding is set.
         if (emailContent.getAttachOutputData() || emailContent.getShowRowsInEmailBody()) {
            final Map<String, String> attachmentPaths =
                  getAttachmentFilePaths(attachmentFolder, outputStepInfo.getLuid(),
                        emailContent.getAttachedOutputDataFormat());
            // An empty map means no local folder or a path resolution failure; the method then
            // returns without any attachment or snippet keys.
            if (attachmentPaths.size() == 0) {
               m_logger.error("Failed to find generate attachment paths");
               return stringFields;
            }
    	    // The flag on the content alone is not enough; the site must also have attachments
    	    // enabled, or no attachment keys are added.
    	    if (shouldAttachOutputData(emailContent, flow.getSiteId())) {
    	      if (emailContent.getAttachedOutputDataFormat().equals(ISubscriptionFlow.AttachedOutputFormat.CSV)) {
    	        stringFields.put("attachmentFormat", "text/csv");
    	      } else if (emailContent.getAttachedOutputDataFormat().equals(ISubscriptionFlow.AttachedOutputFormat.EXCEL)) {
    	        stringFields.put("attachmentFormat", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    	      }
    		  // Adds both attachmentPath and attachmentSnippetPath; if the format is neither CSV
    		  // nor EXCEL, the paths are added without an attachmentFormat key.
    		  stringFields.putAll(attachmentPaths);
    	    }
    	    if (shouldShowRowsInEmailBody(emailContent, flow.getSiteId())) {
    	      stringFields.put("attachmentSnippetPath",
    	    		attachmentPaths.get("attachmentSnippetPath"));
    	      // A missing or empty snippet file gives a null header, and the header key is then
    	      // left out.
    	      String snippetHeader = getSnippetHeader(attachmentPaths.get("attachmentSnippetPath"));
    	      if (snippetHeader != null) {
    	    	stringFields.put("flowSubscriptionDataTableHeader", snippetHeader);
    	      }
    	    }
   	      }
         }
      return stringFields;
   }

   // Get headers from snippet
   private String getSnippetHeader(final String attachmentSnippetFilePath) {
      String snippetHeader = null;
      if (attachmentSnippetFilePath != null) {
         try {
            File snippetFile = new File(attachmentSnippetFilePath);
            CharSource cs = Files.asCharSource(snippetFile, StandardCharsets.UTF_8);
            snippetHeader = cs.readFirstLine();
         } catch (IOException ioe) {
        	m_logger.error("Failed to get snippet header. {}=", LogVocabulary.Exception, ioe);
         }
      }
      return snippetHeader;
   }

   /**
    * Adds the connection id from resolveded output info to the inherited int fields; that id can
    * itself be null.
    */
   private Map<String, Integer> getIntFields(final OutputStepInfo outputStepInfo) {
      final Map<String, Integer> fields = getIntFields();
      if (outputStepInfo != null) {
         fields.put("dataConnectionId", outputStepInfo.getConnectionId());
      }
      return fields;
   }

   /**
    * The table-contents key exists only when rows in the body are enabled for both site and
    * content; its list is empty when no snippet can be read.
    */
   private Map<String, List<String>> getStringLists(final IFlow flow,
                                                    final SubscriptionFlowEmailContent emailContent,
                                                    final String attachmentSnippetFilePath)
   {
      final Map<String, List<String>> fields = new HashMap<>();
      if (shouldShowRowsInEmailBody(emailContent, flow.getSiteId())) {
         final List<String> snippetData = getSnippetData(attachmentSnippetFilePath);
         fields.put("flowSubscriptionDataTableContents", snippetData);
      }
      return fields;
   }

   //Get all rows of data
   private List<String> getSnippetData(final String attachmentSnippetFilePath) {
      List<String> snippetData = new ArrayList<>();
      if (attachmentSnippetFilePath != null) {
         try {
            File snippetFile = new File(attachmentSnippetFilePath);

            CharSource cs = Files.asCharSource(snippetFile, StandardCharsets.UTF_8);
            snippetData = Lists.newArrayList(cs.readLines());

            // Drop the header row; it is sent separately as the table header.
            if (!snippetData.isEmpty()) {
               snippetData.remove(0);
            }
         } catch (IOException ioe) {
        	 m_logger.error("Failed to get snippet header. {}=", LogVocabulary.Exception, ioe);
         }
      }
      return snippetData;
   }

   /**
    * Maps each flow output id to its step LUID, connection type, display name, DB name and
    * connection id; returns null as soon as ids, steps or connections come back empty.
    */
   private Map<Integer, OutputStepInfo> getOutputStepInfo(final IAuthenticatedUser authUser,
                                                          final Set<Integer> outputIds) {
      if (outputIds == null || outputIds.isEmpty()) {
         return null;
      }
      final List<IFlowOutputStep> outputSteps = m_flowService.getFlowOutputSteps(authUser, outputIds, false);
      if (outputSteps == null || outputSteps.isEmpty()) {
         return null;
      }

      final Collection<IDataConnection> dataConnections = getDataConnections(authUser, outputSteps);
      if (dataConnections == null || dataConnections.isEmpty()) {
         return null;
      }

      // Collectors.toMap throws IllegalStateException if two returned connections share an id.
      final Map<Integer, IDataConnection> connectionIdToDataConnection =
            dataConnections.stream().collect(Collectors.toMap(dc -> dc.getId(), dc -> dc));

      final Map<Integer, OutputStepInfo> outputIdToNameType = new HashMap<>();
      for (int i = 0; i < outputSteps.size(); i++) {
         final IFlowOutputStep outputStep = outputSteps.get(i);
         final IDataConnection dataConnection =
               connectionIdToDataConnection.get(outputStep.getDataConnectionId());
         // Steps whose connection was not returned are left out of the map, so their contents get
         // no output fields.
         if (dataConnection == null) {
            continue;
         }
         final String outputType = getDatasourceConnectionType(dataConnection);
         String outputName = null;

         // For a flow-owned file connection the name is the last path segment, so
         // /data/out/sales.csv gives sales.csv. Published data sources use the connection name,
         // and every other type leaves the name null.
         if ("file".equals(outputType)) {
            String filePath = dataConnection.getDBName();
            outputName = Paths.get(filePath).getFileName().toString();
         } else if ("publishedDatasource".equals(outputType)) {
            outputName = dataConnection.getName();
         }

         // Resolved for every output step, not only published data sources; the method falls back
         // to the step's own connection id.
         Integer dbConnectionId = getDataConnectionIdForPublishedDatasource(authUser, outputStep);
         // putIfAbsent keeps the first step seen for an output id.
         outputIdToNameType.putIfAbsent(outputStep.getId(),
            new OutputStepInfo(outputStep.getStepId(), outputType, outputName, dataConnection.getDBName(), dbConnectionId));
      }

      return outputIdToNameType;
   }

   /**
    * Replaces the step's connection id only when the step has a datasource id with exactly one
    * connection. Zero matches log an error and two or more log at debug level, and both cases keep
    * the step's own id; for example, one match with id 42 returns 42.
    */
   private Integer getDataConnectionIdForPublishedDatasource(final IAuthenticatedUser authUser,
         final IFlowOutputStep outputStep) {

      Integer dataConnectionId = outputStep.getDataConnectionId();
      final Integer datasourceId = outputStep.getDatasourceId();
      if (datasourceId != null) {
         final List<IDataConnection> pdsDataConnections = m_dataConnectionService.findByDatasourceId(authUser, datasourceId);
         if (pdsDataConnections.isEmpty()) {
            m_logger.error("{}={}: {}", LogVocabulary.Message, "No data connections found for publishe datasource",
                  datasourceId);
         } else if (pdsDataConnections.size() > 1) {
            m_logger.debug("{}={}: {}", LogVocabulary.Message, "Found multiple data connections for publishe datasource",
                  datasourceId);
         } else {
            dataConnectionId = pdsDataConnections.get(0).getId();
         }
      }
      return dataConnectionId;
   }

   /**
    * Get the LUID of the attachment in SOS.
    */
   @VisibleForTesting
   String getSosLuid(final IFlow flow, final FlowResourceChangedPayload flowResourceChangedPayload) {
      String sosLuid = null;
      if (!m_subscriptionFlowService.isFlowSubscriptionAttachmentEnabledForSite(flow.getSiteId())) {
        if (!m_subscriptionFlowService.isFlowSubscriptionDataInEmailBodyEnabled(flow.getSiteId())) {
    	  m_logger.info("{}={}", LogVocabulary.Message, "FlowSubscriptions attachment is disabled.");
      } else {
    	sosLuid = flowResourceChangedPayload.hasAttachmentSosLuid()
    			? flowResourceChangedPayload.getAttachmentSosLuid().getValue() : null;
          }
      } else {
        sosLuid = flowResourceChangedPayload.hasAttachmentSosLuid()
         ? flowResourceChangedPayload.getAttachmentSosLuid().getValue() : null;
      }
      return sosLuid;
   }

   /**
    * Copies the flow run attachment folder from SOS to a local folder.
    */
   private File setupLocalAttachmentFolder(final String sosId, final String siteLuid) {
      if (Strings.isNullOrEmpty(sosId)) {
         return null;
      }

      IAccess attachmentAccess = m_registry.getAccess("flow_run_attachment");
      File attachmentFolder = CheckedExceptionHandler.wrapUserVisibilityException(
            () -> m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(siteLuid,
                  () -> attachmentAccess.copyFolder(sosId)));
      return attachmentFolder;
   }

   /**
    * Removes the attachment folder in SOS, but does not fail if the removal failed.
    */
   private void cleanUpSosAttachmentFolder(final String sosId, final String siteLuid) {
      if (!Strings.isNullOrEmpty(sosId)) {
    	IAccess attachmentAccess = m_registry.getAccess("flow_run_attachment");
        try {
          // The IThrowingRunnable cast gives the lambda that target type, so the delete runs as a
          // statement with no result.
          m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(siteLuid,
                (IThrowingRunnable) () -> attachmentAccess.delete(sosId));
        } catch (Exception e) {
          m_logger.warn("{}={} {}=", LogVocabulary.Message, "Attachment Folder Deletion Failed",
        		  LogVocabulary.Exception, e);
        }
      }
   }

   /**
    * Builds paths as folder/outputLuid/flow_attachment.ext and
    * folder/outputLuid/flow_attachment_snippet.csv. For example, folder /x, LUID abc and CSV give
    * /x/abc/flow_attachment.csv and /x/abc/flow_attachment_snippet.csv.
    */
   private Map<String, String> getAttachmentFilePaths(final File attachmentFolder, final String outputLuid,
		   ISubscriptionFlow.AttachedOutputFormat subscriptionFileFormat) {

      String attachmentFilePath = null;
      String attachmentSnippetFilePath = null;
      Map<String, String> attachmentPaths = new HashMap<>();

      if (attachmentFolder == null) {
         return attachmentPaths;
      }

      try {
        String fileNameExtension = "xlsx";
        // Any format other than CSV, including null, gives xlsx; the snippet file is always CSV.
        if (ISubscriptionFlow.AttachedOutputFormat.CSV.equals(subscriptionFileFormat)) {
          fileNameExtension = "csv";
        }
        final File attachmentFile = FileUtils.getFile(attachmentFolder, outputLuid,
      		  String.format("%s.%s", "flow_attachment", fileNameExtension));
        // getCanonicalPath can throw; if the snippet path fails after this one succeeds, the map
        // holds only attachmentPath.
        attachmentFilePath = attachmentFile.getCanonicalPath();
        attachmentPaths.put("attachmentPath", attachmentFilePath);

        final File attachmentSnippetFile = FileUtils.getFile(attachmentFolder, outputLuid,
        	String.format("%s.%s", "flow_attachment_snippet", "csv"));
        attachmentSnippetFilePath = attachmentSnippetFile.getCanonicalPath();
        attachmentPaths.put("attachmentSnippetPath", attachmentSnippetFilePath);
      } catch (IOException ioe) {
    	m_logger.error("{}=", LogVocabulary.Exception, ioe);
      }
      return attachmentPaths;
   }

   /**
    * Drops steps without a connection id; repeated ids are passed through as they are.
    */
   private Collection<IDataConnection> getDataConnections(final IAuthenticatedUser serviceProcessUser,
                                                          final List<IFlowOutputStep> outputSteps) {
      final List<Integer> dataConnectionIds =
            outputSteps.stream().filter(x -> x.getDataConnectionId() != null)
                  .map(x -> x.getDataConnectionId()).collect(Collectors.toList());
      final Collection<IDataConnection> dataConnections =
            m_dataConnectionService.getDataConnectionsForIds(serviceProcessUser, dataConnectionIds);
      return dataConnections;
   }

   /**
    * Check order matters: WDC-based classes win over sqlproxy, and file-based connections count as
    * file only when a flow owns them. File-based connections with another owner, and server-site
    * classes, map to publishedDatasource; anything else is database.
    */
   private String getDatasourceConnectionType(final IDataConnection dataConnection) {
      final String dbClass = dataConnection.getDBClass();
      final IDataConnection.OwnerType ownerType = dataConnection.getOwnerType();
      if (ConnectionInfo.isWDCBased(dbClass)) {
         return "webdata-direct";
      } else if (dbClass.equals("sqlproxy")) {
         return "tableauserver";
      } else if (ConnectionInfo.isFileBased(dbClass)) {
         if (ownerType.equals(IDataConnection.OwnerType.Flow)) {
            return "file";
         }
         return "publishedDatasource";
      } else if (ConnectionInfo.isTableauServerSite(dbClass)) {
         return "publishedDatasource";
      }
      return "database";
   }

   /**
    * Both the site feature and the content's own flag must be on.
    */
   private boolean shouldShowRowsInEmailBody(final SubscriptionFlowEmailContent emailContent, final int siteId) {
      return m_subscriptionFlowService.isFlowSubscriptionDataInEmailBodyEnabled(siteId) &&
            emailContent.getShowRowsInEmailBody();
   }

   /**
    * Both the site attachment feature and the content's own flag must be on.
    */
   private boolean shouldAttachOutputData(final SubscriptionFlowEmailContent emailContent, final int siteId) {
     return m_subscriptionFlowService.isFlowSubscriptionAttachmentEnabledForSite(siteId) &&
       emailContent.getAttachOutputData();
  }

   @Override
   public String getScalingGroup() {
      return SCAILING_GROUP;
   }

   /**
    * Immutable per-output holder built in getOutputStepInfo. The LUID is the flow step id and
    * names the output's subfolder in the attachment folder. The name is null for types other than
    * file and publishedDatasource, and the connection id may be null.
    */
   private class OutputStepInfo {
      private final String m_luid;
      private final String m_type;
      private final String m_name;
      private final String m_dbName;
      private final Integer m_connectionId;

      public OutputStepInfo(final String luid, final String type, final String name, final String dbName,
            final Integer connectionId) {
         m_luid = luid;
         m_type = type;
         m_name = name;
         m_dbName = dbName;
         m_connectionId = connectionId;
      }

      public String getLuid() {
         return m_luid;
      }

      public String getType() {
         return m_type;
      }

      public String getName() {
         return m_name;
      }

      public String getDbName() {
         return m_dbName;
      }

      public Integer getConnectionId() {
         return m_connectionId;
      }
   }
}
