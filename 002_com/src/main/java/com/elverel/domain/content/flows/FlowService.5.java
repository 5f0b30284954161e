package com.elverel.domain.content.flows;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.lock.ILockService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FileData;
import com.elverel.domain.FilterParams;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.common.metadata.FlowChangeCommonMetadata;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.dao.IFlowInputStepDao;
import com.elverel.domain.content.flows.dao.IFlowOutputStepDao;
import com.elverel.domain.content.flows.dao.IFlowRunSpecDao;
import com.elverel.domain.content.flows.dao.IFlowRunSpecOutputStepDao;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.TriggerType;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.content.flows.metadata.FlowLifeCycleEventType;
import com.elverel.domain.content.flows.metadata.IFlowChangeMetadata;
import com.elverel.domain.content.flows.parameters.IFlowParameterService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.publishing.FlowFileStoringHandler;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.util.ContentHelper;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.subscription.ISubscriptionFlowService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service for flow content: decrypting and locating flow files, retrieving encryption keys,
 * deletion, renaming with name-uniqueness rules, and listing flows by project or id.
 */
@Component(value = "VizPortalFlowService")
@UseDelayedInstantiationProxy(justification = "Unavoidable circular dependencies")
public class FlowService extends PublishedResourceService<Flow>
        implements IFlowService, IContentPermissionProvider, IContentProvider
{
    protected Logger m_logger = LoggerFactory.getLogger(FlowService.class);

    private final IAppConfig                         m_app;
    private final ILockService                       m_lockService;
    private final IAuthorizationService              m_authorizationService;
    private final FlowFileStoringHandler             m_flowFileStoringHandler;
    private final IFlowDao                           m_flowDao;
    private final IFlowInputStepDao                  m_flowInputStepDao;
    private final IFlowOutputStepDao                 m_flowOutputStepDao;
    private final IFlowRunSpecDao                    m_flowRunSpecDao;
    private final IFlowRunSpecOutputStepDao          m_flowRunSpecOutputStepDao;
    private final IFlowRunService                    m_flowRunService;
    private final ISchedulingService                 m_schedulingService;
    private final IDataConnectionService             m_dataConnectionService;
    private final ITagService                        m_tagService;
    private IPendingItemsTrackerFactory              m_trackerFactory;
    private final IVizportalNotificationService      m_vizportalNotificationService;
    private final FlowRuntimeOwnerHelper             m_flowRuntimeOwnerHelper;
    private final IFlowDraftService                  m_flowDraftService;
    private final IFeatureActivationService          m_featureActivationService;
    private final FlowEncryptionHelper               m_flowEncryptionHelper;
    private final ILocationService                   m_locationService;
    private final ISubscriptionFlowService           m_subscriptionFlowService;
    private final IFlowParameterService              m_flowParameterService;
    private boolean                                  m_isMaestroServerV1Enabled;

    @Override
    public FileData decryptFlowFile(IAuthenticatedUser authUser,
                                    String flowLuid,
                                    String flowDataId)
    {
        Preconditions.checkNotNull(authUser, "user can't be null");
        Preconditions.checkNotNull(flowLuid, "flowLuid can't be null");
        Preconditions.checkNotNull(flowDataId, "flowDataId can't be null");

        Flow flow = m_flowDao.findByLuid(authUser.getSiteId(), flowLuid);
        if (flow == null)
        {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,
                    "Flow with luid " + flowLuid + " could not be found.");
        }

        // Read capability is required. The flow itself is also passed as the owner of the data
        // being decrypted, together with its key id.
        verifyPermissions(authUser.isServiceProcessUser(),
                authUser.getUserId(), AuthorizableType.FLOW, flow.getId(), Cap.read);

        return decryptIfNecessary(authUser, flow, flowDataId, flow, flow.getEncryptionKeyId());
    }

    private void verifyUserCanDownload(IAuthenticatedUser authUser, Flow flow)
    {
        // Service process users skip both the read and the download (export_xml) checks.
        if (authUser.isServiceProcessUser())
        {
            return;
        }

        boolean hasReadPermission = m_authorizationService.userHasCapabilityForContent(
                authUser.getUserId(), AuthorizableType.FLOW, flow.getId(), Cap.read);
        if (!hasReadPermission)
        {
            // Without read permission the caller gets the same not-found error as for a missing
            // flow, so the flow's existence is not revealed to them.
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,
                    "Flow with luid " + flow.getLuid() + " could not be found.");
        }

        boolean hasDownloadPermission = m_authorizationService.userHasCapabilityForContent(
                authUser.getUserId(), AuthorizableType.FLOW, flow.getId(), Cap.export_xml);
        if (!hasDownloadPermission)
        {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authUser.getName() + " does not have 'download' permissions for flow "
                            + flow.getLuid());
        }
    }

    public String retrieveFlowEncryptionKey(IAuthenticatedUser authUser, int flowId)
    {
        Preconditions.checkNotNull(authUser, "authUser can't be null");
        m_logger.info("retrieve the encryption key of flow {}", flowId);

        // Permission is checked by id before the flow is loaded.
        verifyPermissions(authUser.isServiceProcessUser(), authUser.getUserId(),
                AuthorizableType.FLOW, flowId, Cap.read);

        int siteId = authUser.getSiteId();
        Flow flow = getFlowInternal(authUser, flowId);

        Integer encryptionState = flow.getExtractEncryptionState();
        // A key is returned only when the state is set, decodes to an encrypted state and a key id
        // is present; in every other case the result is null.
        if (encryptionState != null
                && ExtractEncryptionState.fromValue(encryptionState).isEncrypted()
                && flow.getEncryptionKeyId() != null)
        {
            return m_flowEncryptionHelper
                    .retrieveEncryptionKey(siteId, flow.getEncryptionKeyId()).getBase64();
        }
        return null;
    }

    @Override
    public String getFlowFilePath(IAuthenticatedUser authUser, String flowDataId)
    {
        // Throws NotFoundException when the storing handler has no file for the data id.
        File flowFile = getFlowFile(flowDataId);
        return flowFile.getAbsolutePath();
    }

    private File getFlowFile(String flowDataId)
    {
        File flowFile = m_flowFileStoringHandler.getFlowFile(flowDataId);
        if (flowFile == null)
        {
            throw new NotFoundException(FlowErrorCode.FLOW_REPOSITORY_FILE_NOT_FOUND,
                    "The repository file for flow with data id " + flowDataId + " could not be found.");
        }
        return flowFile;
    }

    /**
     * Full deletion in one transaction. Any exception rolls back every step.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteFlow(IAuthenticatedUser authUser, int flowId)
    {
        Flow flow = getFlowInternal(authUser, flowId);

        deleteFlowLogic(authUser, flow);
    }

    private void deleteFlowLogic(IAuthenticatedUser authUser, Flow flow)
    {
        // The search index delete is only queued on this tracker, after all rows and the owner are
        // gone.
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();

        int flowId = flow.getId();
        int siteId = flow.getSiteId();
        ISite site = m_siteService.getSite(siteId);

        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser);
        // The feature check uses the caller's site id, not the flow's.
        boolean isEditingEnabled = isEditingFlowsEnabledForUser(authUser, authUser.getSiteId());

        // Draft handling runs before the flow rows are removed. The caller's own draft is deleted,
        // and the remaining drafts are detached using the flow's current name and project id.
        if (isEditingEnabled)
        {
            m_flowDraftService.getDraftByUserAndFlowId(authUser, flow.getId()).ifPresent(
                    flowDraft -> m_flowDraftService.deleteDraftById(authUser, flowDraft.getId()));

            int projectId = getProjectIdForPublishedResource(authUser, flow);

            m_flowDraftService.decoupleDraftsFromFlow(svcProcessUser, flowId, flow.getName(),
                    projectId);
        }

        // The core deletion runs as the service process user, so the permission, task and
        // connection removals do not depend on the caller's own rights.
        deleteFlow(tracker, svcProcessUser, flow);

        m_flowRuntimeOwnerHelper.transactionallyDeleteFlowOwner(flowId);

        m_vizportalNotificationService.publish(Topic.FLOW_DELETED, new FlowEventParams(flowId, siteId));
        tracker.scheduleForIndexing(SearchIndexEntityType.FLOW,
                IPendingSearchUpdate.IndexOperation.DELETE, flowId);
        IFlowChangeMetadata changeMetadata = new FlowChangeCommonMetadata.FlowChangeMetadataBuilder()
                .setChangeEventType(FlowLifeCycleEventType.Delete)
                .setFlow(new FlowImpl(flow))
                .setSiteLuid(site.getLuid())
                .setFlowLuid(flow.getLuid())
                .setFlowName(flow.getName())
                .setSiteName(site.getName())
                .build();
        notifyObservers(changeMetadata);
    }

    /**
     * Runs only the core row deletion. Unlike deleteFlow, it does not touch drafts or the runtime
     * owner, publishes no notification, schedules no search index delete and notifies no
     * observers.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteFlowInternal(IAuthenticatedUser authUser, int flowId)
    {
        Flow flow = getFlowInternal(authUser, flowId);
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser);
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        deleteFlow(tracker, svcProcessUser, flow);
    }

    private void deleteFlow(IPendingItemsTracker tracker,
                            IAuthenticatedUser svcProcessUser,
                            Flow flow)
    {
        int flowId = flow.getId();
        int siteId = flow.getSiteId();

        m_logger.info("Deleting flow " + flowId);

        int projectId = getProjectIdForPublishedResource(svcProcessUser, flow);
        // The lock is keyed on site, project and flow name, and is taken before any dependent data
        // is removed.
        m_lockService.lockOnFlowWithoutBlocking(siteId, projectId, flow.getName());

        m_authorizationService.deletePermissionsForContent(svcProcessUser, AuthorizableType.FLOW, flowId);

        m_flowRunService.deleteFlowRunsForFlowId(flowId);

        // get all run specs that are scheduled for the flow, and delete the corresponding tasks
        List scheduledFlowRunSpecs =
                m_flowRunSpecDao.getFlowRunSpecs(svcProcessUser.getSiteId(), flow, null, TriggerType.Scheduled);
        // Scheduled tasks are found through the flow's scheduled run specs, so they must be
        // deleted while those run specs still exist.
        if (!scheduledFlowRunSpecs.isEmpty())
        {
            FilterParams filterParams = new FilterParams(true, new ArrayList<>());
            addRunTasksFilterClause(filterParams, scheduledFlowRunSpecs);
            m_schedulingService.deleteTasks(svcProcessUser, filterParams);
        }

        if (this.isFlowSubscriptionFeatureFlagEnabled())
        {
            m_subscriptionFlowService.deleteSubscriptionFlowsByFlowId(svcProcessUser, flowId);
        }

        if (m_flowParameterService.isFlowParametersFeatureFlagEnabled(svcProcessUser))
        {
            m_flowParameterService.deleteParameterDataByFlowId(svcProcessUser, flowId);
        }

        // Output steps of the run specs are removed before the run specs themselves. The flow row
        // goes last, after every dependent row.
        List flowRunSpecs = m_flowRunSpecDao.findBySiteIdAndFlow(svcProcessUser.getSiteId(), flow);
        m_flowRunSpecOutputStepDao.deleteByFlowRunSpecs(flowRunSpecs);
        m_flowRunSpecDao.deleteByFlow(flow);

        m_flowInputStepDao.deleteByFlowId(flowId);

        // Data connection links of the output steps are removed before the output steps are
        // hard-deleted.
        m_flowOutputStepDao.deleteFlowOutputStepsDataConnectionsByFlowIds(Collections.singleton(flow.getId()));
        m_flowOutputStepDao.hardDeleteByFlowId(flowId);

        m_dataConnectionService.deleteByOwner(svcProcessUser, IDataConnection.OwnerType.Flow, flowId);

        m_tagService.removeTaggingByContent(flowId, ContentType.FLOW);

        m_flowDao.deleteById(flowId);
    }

    public void reapFlowRuns()
    {
        // Runs older than this many minutes are handed to the run service for reaping; for
        // example, a value of 60 treats runs older than an hour as outdated.
        long outdatedAfterXMinutes = m_app.getLong("vizportal.flows.flow_runs_outdated_after_n_minutes");

        m_flowRunService.reapFlowRuns(outdatedAfterXMinutes);
    }

    public List<IFlow> getFlowsForProject(IAuthenticatedUser authUser, int projectId,
                                          int startId, int maxItems)
    {
        // Only system admins may list flows by project. startId and maxItems are passed straight
        // to the paged DAO query.
        if (!authUser.isSystemAdmin())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authUser.getName() + " is not a system admin.");
        }

        List<Flow> entities = m_flowDao.findByProjectPaged(projectId, startId, maxItems);
        List<IFlow> guts = convertToIFlows(entities);

        return guts;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public String setFlowNameById(IAuthenticatedUser authUser, int flowId, String name)
    {
        Flow flow = getFlowInternal(authUser, flowId);
        String existingName = getContentName(flow);
        setFlowName(authUser, flowId, name, flow, existingName);
        return name;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setFlowNameByLuid(IAuthenticatedUser authUser, String luid, String name)
    {
        Flow flow = getFlowInternal(authUser, luid);
        String existingName = getContentName(flow);
        setFlowName(authUser, flow.getId(), name, flow, existingName);
    }

    private void nameUniquenessCheck(IAuthenticatedUser authUser, String name, Flow flow, String existingName)
    {
        // The 250-character limit is checked before the same-name shortcut, so an over-long name
        // fails even when it is unchanged.
        ContentHelper.checkNameLength(name, 250, FlowErrorCode.FLOW_NAME_TOO_LONG);
        // No need to check if the name is identical to the existing name
        if(existingName.equalsIgnoreCase(name))
        {
            return;
        }

        // With PersonalSpace active, uniqueness is decided by the location service. Otherwise the
        // name only has to be unused within the flow's project.
        if (m_featureActivationService.isFeatureActive("PersonalSpace",
                authUser.getSiteId()))
        {
            if (!m_locationService.isContentNameUnique(authUser, new ContentParams(flow.getId(), flow.getContentType()), name))
            {
                throw new AlreadyExistsException(FlowErrorCode.FLOW_NAME_ALREADY_EXISTS,
                        "Flow " + name + " already exists");
            }
        }
        else if (m_flowDao.findByProjectIdAndName(getProjectIdForPublishedResource(authUser, flow), name) != null)
        {
            throw new AlreadyExistsException(FlowErrorCode.FLOW_NAME_ALREADY_EXISTS,
                    "Flow " + name + " already exists in project");
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void setFlowName(IAuthenticatedUser authUser, int flowId, String name, Flow flow,
                             String existingName)
    {
        nameUniquenessCheck(authUser, name, flow, existingName);

        flow.setName(name);

        m_flowDao.save(flow);

        // A rename also refreshes the updated-at time of the flow's tag associations.
        m_tagService.updateTagAssociationUpdatedAtDateTime(ImmutableSet.of(flowId), ContentType.FLOW);

        IFlowChangeMetadata changeMetadata = new FlowChangeCommonMetadata.FlowChangeMetadataBuilder()
              .setChangeEventType(FlowLifeCycleEventType.Rename)
              .setFlow(new FlowImpl(flow))
              .setFlowLuid(flow.getLuid())
              .setFlowName(flow.getName())
              .build();
        notifyObservers(changeMetadata);
    }

    /**
     * Returns null for a null entity. The result carries the encryptable-extracts flag but no
     * tags.
     */
    private IFlow convertToIFlowWithEncryptableExtractsNoTags(Flow entity)
    {
        if (entity == null)
        {
            return null;
        }
        FlowImpl flowImpl = new FlowImpl(entity);
        flowImpl.setHasEncryptableExtrats(this
                .doesFlowUseAnyExtracts(entity.getId(), flowImpl.getSiteId()));
        return flowImpl;
    }

    private List<IFlow> convertToIFlows(List<Flow> flowEntities)
    {
        // Lists.transform gives a lazy view, so ids are read from the entities whenever the list
        // is accessed.
        List<Integer> flowIds = Lists.transform(flowEntities, Flow::getId);
        Map tagMap = m_tagService.getTagsForContent(flowIds, ContentType.FLOW);

        List<IFlow> guts = Lists.newArrayListWithExpectedSize(flowEntities.size());

        for (Flow entity : flowEntities)
        {
            // Flows without tags get an empty set. Output order follows the input list.
            Set tags = (Set) tagMap.getOrDefault(entity.getId(), new TreeSet<>());
            FlowImpl flowImpl = new FlowImpl(entity, tags);
            guts.add(flowImpl);
        }

        return guts;
    }

    @Override
    public List<IFlow> getFlowsForIds(IAuthenticatedUser authUser, Collection<Integer> flowIds)
    {
        // When the feature flag is off, an empty list is returned before the permission and null
        // checks run.
        if (!m_isMaestroServerV1Enabled)
        {
            return new ArrayList<IFlow>();
        }
        checkServiceProcessUserPermissions(authUser);

        // Null ids are rejected. An empty collection skips the DAO call and yields an empty list.
        if(flowIds == null)
        {
            throw new InvalidParameterException(FlowErrorCode.FLOW_NULL_OR_EMPTY_FLOW_IDS);
        }

        List<Flow> entities = new ArrayList<Flow>();
        if (!flowIds.isEmpty())
        {
            entities = m_flowDao.findByIds(flowIds);
        }

        return convertToIFlows(entities);
    }
}
