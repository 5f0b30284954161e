/*
 * Checks and applies requests to encrypt or decrypt the extracts of workbooks, data sources, flows
 * and flow drafts, and reports which of these two actions a caller should offer. The availability
 * methods narrow a caller's action map using the item's extracts, its site's encryption mode and a
 * static state table. The perform and set methods load the entity, then call performAction, which
 * reads the site mode under a lock and refreshes the item's stored state. performAction then runs
 * the checks, writes the next state, schedules search indexing, queues background jobs for after
 * commit and audits the request. Site-wide encrypt, decrypt and rekey requests go to the site
 * extract encryption service.
 */
package com.elverel.domain.content.extracts;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.drafts.FlowDraftImpl;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.flows.drafts.dao.IFlowDraftDao;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.ISiteResourceWithExtracts;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.HistoricalEventType;
import com.elverel.model.auditing.IAuditService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * It contains encryption actions for public api purposes.
 */
@Component
public class ExtractEncryptionApiService
        extends ExtractEncryptionServiceBase
        implements IExtractEncryptionApiService {

    // --------------------------------------------------------------------------
    //
    // class members
    //
    // --------------------------------------------------------------------------

    private static final Logger S_LOGGER = LoggerFactory.getLogger(ExtractEncryptionApiService.class);

    // various pieces of info for lookup and validation on resource and action
    static final Map<ContentAction, Map<ExtractEncryptionState, Boolean>> S_STATE_AND_ACTION_ENABLED_MAP;

    /**
     * This map runs parallel to the enabled map above. For each action and state, the entry is
     * CommonErrorCode.NONE exactly where the enabled map says true, and otherwise it names why the
     * request is refused; for example, encrypting a PendingRekey item yields ALREADY_ENCRYPTED.
     * Both maps list the same five states per action, and getDesiredStateAfterAction accepts
     * exactly the NONE states, so a change to one of the three must be mirrored in the other two.
     */
    static final Map<ContentAction, Map<ExtractEncryptionState, IErrorCode>> S_STATE_AND_ACTION_ERROR_MAP;

    static {
        // @formatter:off
        S_STATE_AND_ACTION_ENABLED_MAP = ImmutableMap.of(
                ContentAction.ENCRYPT_EXTRACTS,
                ImmutableMap.of(
                        ExtractEncryptionState.Unencrypted,         true,
                        ExtractEncryptionState.PendingDecryption,   true,
                        ExtractEncryptionState.Encrypted,           false,
                        ExtractEncryptionState.PendingRekey,        false,
                        ExtractEncryptionState.PendingEncryption,   false
                ),
                ContentAction.DECRYPT_EXTRACTS,
                ImmutableMap.of(
                        ExtractEncryptionState.Encrypted,           true,
                        ExtractEncryptionState.PendingEncryption,   true,
                        ExtractEncryptionState.PendingRekey,        true,
                        ExtractEncryptionState.Unencrypted,         false,
                        ExtractEncryptionState.PendingDecryption,   false
                )
        );

        // This map is read by checkActionIsCompatibleWithState when a request is performed. The
        // enabled map is read only by updateActionAvailability when deciding which actions to
        // offer.
        S_STATE_AND_ACTION_ERROR_MAP = ImmutableMap.of(
                ContentAction.ENCRYPT_EXTRACTS,
                ImmutableMap.of(
                        ExtractEncryptionState.Unencrypted,         CommonErrorCode.NONE,
                        ExtractEncryptionState.PendingDecryption,   CommonErrorCode.NONE,
                        ExtractEncryptionState.Encrypted,           ExtractApiErrorCode.ALREADY_ENCRYPTED,
                        ExtractEncryptionState.PendingRekey,        ExtractApiErrorCode.ALREADY_ENCRYPTED,
                        ExtractEncryptionState.PendingEncryption,   ExtractApiErrorCode.ALREADY_ENCRYPTING
                ),
                ContentAction.DECRYPT_EXTRACTS,
                ImmutableMap.of(
                        ExtractEncryptionState.Encrypted,           CommonErrorCode.NONE,
                        ExtractEncryptionState.PendingRekey,        CommonErrorCode.NONE,
                        ExtractEncryptionState.PendingEncryption,   CommonErrorCode.NONE,
                        ExtractEncryptionState.Unencrypted,         ExtractApiErrorCode.ALREADY_UNENCRYPTED,
                        ExtractEncryptionState.PendingDecryption,   ExtractApiErrorCode.ALREADY_DECRYPTING
                )
        );
        // @formatter:on
    }

    // --------------------------------------------------------------------------
    //
    // instance members
    //
    // --------------------------------------------------------------------------

    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    private final IFlowService m_flowService;
    private final IWorkbookDao m_workbookDao;
    private final IDatasourceDao m_datasourceDao;
    private final IFlowDao m_flowDao;
    private final IFlowDraftDao m_flowDraftDao;
    private final ISiteService m_siteService;
    /**
     * Receives the site-wide encrypt, decrypt and rekey requests; none of the per-item checks in
     * this class apply to them.
     */
    private final ISiteExtractEncryptionService m_siteExtractEncryptionService;
    private final IAuditService m_auditService;
    /**
     * Supplies the tracker that each public perform or set method passes down, so that
     * setStateAndScheduleJobAfterCommit can schedule search index updates for the changed item.
     */
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IFlowDraftService m_flowDraftService;
    /**
     * Runs the job-queueing tasks built in setStateAndScheduleJobAfterCommit, so queueing happens
     * outside the request's own steps rather than inline.
     */
    private final ExtractEncryptionPostCommitExecutor m_postCommitExecutor;

    // --------------------------------------------------------------------------
    //
    // class/instance constructors
    //
    // --------------------------------------------------------------------------

    @Autowired
    ExtractEncryptionApiService(IWorkbookService workbookService,
                                IDatasourceService datasourceService,
                                ISiteService siteService,
                                IFlowService flowService,
                                IAppConfig appConfig,
                                IBackgroundJobService backgroundJobService,
                                IWorkbookDao workbookDao,
                                IDatasourceDao datasourceDao,
                                IFlowDao flowDao,
                                ISiteExtractEncryptionService siteExtractEncryptionService,
                                IAuditService auditService,
                                IPendingItemsTrackerFactory trackerFactory,
                                IAdminService adminService,
                                IFlowDraftService flowDraftService,
                                IFlowDraftDao flowDraftDao,
                                ExtractEncryptionPostCommitExecutor postCommitExecutor) {

        // The base class keeps the config, admin and background job services;
        // isExtractEncryptionEnabled, createBackgroundJobForResource and m_backgroundJobService,
        // all used below, are not declared in this class.
        super(appConfig, adminService, backgroundJobService);
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_flowService = flowService;
        m_siteService = siteService;
        m_workbookDao = workbookDao;
        m_flowDao = flowDao;
        m_datasourceDao = datasourceDao;
        m_siteExtractEncryptionService = siteExtractEncryptionService;
        m_auditService = auditService;
        m_trackerFactory = trackerFactory;
        m_flowDraftService = flowDraftService;
        m_flowDraftDao = flowDraftDao;
        m_postCommitExecutor = postCommitExecutor;
    }

    // --------------------------------------------------------------------------
    //
    // IExtractEncryptionApiService implementation
    //
    // --------------------------------------------------------------------------

    private void updateActionAvailability(ContentAction action,
                                          IContentItemWithEncryptableExtracts item,
                                          Map<ContentAction, Boolean> actionMap,
                                          IAuthenticatedUser user) {
        // The method only narrows the map. An action the caller left out or set to false is
        // returned untouched, and only an action already marked true can be switched to false.
        boolean enabled = actionMap.getOrDefault(action, false);

        if (!enabled) {
            return;
        }

        // An item without encryptable extracts disables the action without loading its site at
        // all.
        enabled = item.hasEncryptableExtracts();

        if (enabled) {
            final ISite site = m_siteService.getSite(user, item.getSiteId());

            // On a DISABLED or ENFORCED site, neither action is offered. This is stricter than
            // checkActionIsCompatibleWithSite, which still accepts decrypt on a DISABLED site and
            // encrypt on an ENFORCED one. Only ENABLED consults the state table.
            switch (site.getExtractEncryptionMode()) {
                case DISABLED:
                case ENFORCED:
                    enabled = false;
                    break;
                case ENABLED:
                    final Map<ExtractEncryptionState, Boolean> mapStateToEnabled = S_STATE_AND_ACTION_ENABLED_MAP.get(action);
                    if (mapStateToEnabled == null) {
                        throw new IllegalArgumentException("unsupported action " + action);
                    }

                    // Here the item already reports an ExtractEncryptionState, unlike the stored
                    // value that checkActionIsCompatibleWithState converts with fromValue. For
                    // example, DECRYPT_EXTRACTS on a PendingRekey item gives true, and
                    // ENCRYPT_EXTRACTS on it gives false.
                    final Boolean value = mapStateToEnabled.get(item.getExtractEncryptionState());
                    if (value == null) {
                        throw new IllegalArgumentException("unsupported state " + item.getExtractEncryptionState());
                    }

                    enabled = value;
                    break;
            }
        }

        // The result is written back under the same key, so the caller's map holds the combined
        // outcome of its own flag, the extract check, the site mode and the state.
        actionMap.put(action, enabled);
    }

    @Override
    public void updateFlowDraftActionAvailability(int flowDraftId,
                                                 Map<ContentAction, Boolean> actionMap,
                                                 IAuthenticatedUser user) {
        // get the latest flow state and permissions
        IFlowDraft flowDraft = m_flowDraftService.findByIdAllSites(user, flowDraftId);

        // A draft not found for this user leaves both actions exactly as the caller set them.
        if (flowDraft == null) {
            return;
        }

        // Encrypt and decrypt are evaluated independently, and each call reads and writes only its
        // own key, so their order does not matter.
        updateActionAvailability(ContentAction.ENCRYPT_EXTRACTS, flowDraft, actionMap, user);
        updateActionAvailability(ContentAction.DECRYPT_EXTRACTS, flowDraft, actionMap, user);
    }

    @Override
    public void updateFlowActionAvailability(int flowId,
                                             Map<ContentAction, Boolean> actionMap,
                                             IAuthenticatedUser user) {
        // The flow is looked up across all sites; the site consulted for the encryption mode comes
        // from the flow's own site id.
        final IFlow flow = m_flowService.findByIdAllSites(user, flowId);

        if (flow == null) {
            return;
        }

        updateActionAvailability(ContentAction.ENCRYPT_EXTRACTS, flow, actionMap, user);
        updateActionAvailability(ContentAction.DECRYPT_EXTRACTS, flow, actionMap, user);
    }

    @Override
    public void updateWorkbookActionAvailability(int workbookId,
                                                 Map<ContentAction, Boolean> actionMap,
                                                 IAuthenticatedUser user) {
        final IWorkbook workbook = m_workbookService.getWorkbook(user, workbookId);

        // The same two independent evaluations as for flows, applied to the workbook returned by
        // the service.
        updateActionAvailability(ContentAction.ENCRYPT_EXTRACTS, workbook, actionMap, user);
        updateActionAvailability(ContentAction.DECRYPT_EXTRACTS, workbook, actionMap, user);
    }

    @Override
    public void updateDatasourceActionAvailability(int datasourceId,
                                                   Map<ContentAction, Boolean> actionMap,
                                                   IAuthenticatedUser user) {
        final IDatasource datasource = m_datasourceService.getDatasource(user, datasourceId);

        updateActionAvailability(ContentAction.ENCRYPT_EXTRACTS, datasource, actionMap, user);
        updateActionAvailability(ContentAction.DECRYPT_EXTRACTS, datasource, actionMap, user);
    }

    // --------------------------------------------------------------------------
    //
    // private methods
    //
    // --------------------------------------------------------------------------

    private void checkPermissions(ISiteResourceWithExtracts resource,
                                  ContentAction action,
                                  IAuthenticatedUser user) {
        boolean permissionsOk;

        switch (resource.getResourceType()) {
            case Workbook:
                // Workbooks, data sources and flows are checked through their services with a
                // one-element action list, so encrypt and decrypt can carry different permissions.
                // Flow drafts use one dedicated check that is not told which action was requested.
                permissionsOk = m_workbookService.canPerformAction(user, Lists.newArrayList(action), resource.getId());
                break;
            case Datasource:
                permissionsOk = m_datasourceService.canPerformAction(user, Lists.newArrayList(action), resource.getId());
                break;
            case Flow:
                permissionsOk = m_flowService.canPerformAction(user, Lists.newArrayList(action), resource.getId());
                break;
            case FlowDraft:
                permissionsOk = m_flowDraftService.canPerformEncryptionAction(user, resource.getId());
                break;
            default:
                throw new IllegalArgumentException("invalid resource type " + resource.getResourceType());
        }

        // A refused permission is reported as an API error, whereas an unknown resource type
        // surfaces as an IllegalArgumentException.
        if (!permissionsOk) {
            throw new ExtractEncryptionApiException(ExtractApiErrorCode.PERMISSION_DENIED);
        }
    }

    private void checkActionIsCompatibleWithState(ISiteResourceWithExtracts resource, ContentAction action) {
        final Map<ExtractEncryptionState, IErrorCode> stateErrorMap = S_STATE_AND_ACTION_ERROR_MAP.get(action);

        if (stateErrorMap == null) {
            throw new IllegalArgumentException("unsupported action " + action);
        }

        // The entity stores an encoded state, which fromValue turns into the enum before the
        // lookup. When called from performAction, this is the value just refreshed by
        // getSiteModeLockedAndUpdateResource.
        final ExtractEncryptionState state = ExtractEncryptionState.fromValue(resource.getExtractEncryptionState());
        final IErrorCode errorCode = stateErrorMap.get(state);

        if (errorCode == null) {
            throw new IllegalArgumentException("unsupported state " + state);
        }

        // NONE means the state accepts the action; any other code is thrown as the API error. For
        // example, DECRYPT_EXTRACTS on a PendingDecryption item throws ALREADY_DECRYPTING.
        if (errorCode != CommonErrorCode.NONE) {
            throw new ExtractEncryptionApiException(errorCode);
        }
    }

    private void checkActionIsCompatibleWithSite(ExtractEncryptionMode siteMode, ContentAction action) {
        // Each mode blocks only the action that would contradict it: DISABLED forbids encrypting,
        // ENFORCED forbids decrypting, and ENABLED allows both.
        switch (siteMode) {
            case DISABLED:
                if (action == ContentAction.ENCRYPT_EXTRACTS) {
                    throw new ExtractEncryptionApiException(ExtractApiErrorCode.TRIED_TO_ENCRYPT_ON_SITE_WITH_DISABLED_ENCRYPTION);
                }
                break;
            case ENFORCED:
                if (action == ContentAction.DECRYPT_EXTRACTS) {
                    throw new ExtractEncryptionApiException(ExtractApiErrorCode.TRIED_TO_DECRYPT_ON_SITE_WITH_ENFORCED_ENCRYPTION);
                }
                break;
            case ENABLED:
                break;
            default:
                throw new IllegalArgumentException("invalid site extract encryption mode " + siteMode);
        }
    }

    private void checkCanPerformAction(ISiteResourceWithExtracts resource,
                                       ExtractEncryptionMode siteMode,
                                       ContentAction action,
                                       IAuthenticatedUser user) {
        // Checks run from the broadest to the narrowest: the server-wide switch, presence of
        // extracts, user permission, item state, then site mode. The first failure decides which
        // error code the caller receives.
        if (!isExtractEncryptionEnabled()) {
            throw new ExtractEncryptionApiException(ExtractApiErrorCode.EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER);
        }

        // Flows and flow versions skip the extract check, but flow drafts do not, so a draft must
        // report extracts itself. A null from getDataEngineExtracts counts as no extracts, because
        // only Boolean.TRUE passes.
        boolean isFlowType = resource.getResourceType().equals(IPublishedResource.Type.Flow) ||
                resource.getResourceType().equals(IPublishedResource.Type.FlowVersion);

        if (!isFlowType && !Boolean.TRUE.equals(resource.getDataEngineExtracts())) {
            throw new ExtractEncryptionApiException(ExtractApiErrorCode.NO_ENCRYPTABLE_EXTRACTS);
        }

        checkPermissions(resource, action, user);
        checkActionIsCompatibleWithState(resource, action);
        checkActionIsCompatibleWithSite(siteMode, action);
    }

    private ExtractEncryptionState getDesiredStateAfterAction(ISiteResourceWithExtracts resource,
                                             ContentAction action) {
        // Through performAction, only states that the error table accepts reach this point. The
        // default branches therefore throw only for other callers, such as the flow draft loop in
        // setStateAndScheduleJobAfterCommit.
        final ExtractEncryptionState currentState = ExtractEncryptionState.fromValue(resource.getExtractEncryptionState());
        final ExtractEncryptionState desiredState;

        switch (action) {
            case ENCRYPT_EXTRACTS:
                switch (currentState) {
                    case Unencrypted:
                        // Unencrypted moves to a pending state, which
                        // setStateAndScheduleJobAfterCommit follows up with a background job.
                        desiredState = ExtractEncryptionState.PendingEncryption;
                        break;
                    case PendingDecryption:
                        // An encrypt on a PendingDecryption item goes straight to Encrypted, a
                        // settled state for which no job is scheduled. Likewise, a decrypt on a
                        // PendingEncryption item goes straight to Unencrypted.
                        desiredState = ExtractEncryptionState.Encrypted;
                        break;
                    default:
                        throw new IllegalArgumentException("unexpected state for encrypt action: " + currentState);
                }
                break;
            case DECRYPT_EXTRACTS:
                switch (currentState) {
                    case Encrypted:
                    case PendingRekey:
                        // PendingRekey is handled like Encrypted: both become PendingDecryption
                        // and then get a job.
                        desiredState = ExtractEncryptionState.PendingDecryption;
                        break;
                    case PendingEncryption:
                        desiredState = ExtractEncryptionState.Unencrypted;
                        break;
                    default:
                        throw new IllegalArgumentException("unexpected state for decrypt action: " + currentState);
                }
                break;
            default:
                throw new IllegalArgumentException("invalid action " + action);
        }

        return desiredState;
    }

    private void setStateAndScheduleJobAfterCommit(ISiteResourceWithExtracts resource,
                                                   ExtractEncryptionState state,
                                                   IPendingItemsTracker tracker,
                                                   IAuthenticatedUser authUser,
                                                   ContentAction action) {
        // The new state is set on the entity before the merge, so the save, the draft propagation
        // and the job type derived from the resource below all see it.
        resource.setExtractEncryptionState(state.value());

        switch (resource.getResourceType()) {
            case Workbook:
                m_workbookDao.merge((Workbook) resource);
                // Workbooks are indexed with UPDATE_CHILDREN, while the other types use UPDATE.
                tracker.scheduleForIndexing(SearchIndexEntityType.WORKBOOK, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, resource.getId());
                break;
            case Datasource:
                m_datasourceDao.merge((Datasource) resource);
                tracker.scheduleForIndexing(SearchIndexEntityType.DATASOURCE, IPendingSearchUpdate.IndexOperation.UPDATE, resource.getId());
                break;
            case Flow:
                m_flowDao.merge((Flow) resource);
                // move each flow draft that has extracts to the state matching the action
                m_flowDraftDao.findBySiteIdAndFlowId(resource.getSiteId(), resource.getId()).forEach(flowDraftEntity -> {
                    // Drafts of this flow whose extracts flag is false or null are skipped. Each
                    // remaining draft gets the transition the same action would give it; for
                    // example, a flow encrypt moves an Unencrypted draft to PendingEncryption.
                    // Drafts are only saved here, with no permission, site or indexing step and no
                    // job queued for them.
                    if (Boolean.TRUE.equals(flowDraftEntity.getDataEngineExtracts())) {
                        try {
                            // A draft in a state the action does not accept makes this call throw
                            // IllegalArgumentException. The catch below only logs it at debug
                            // level and leaves that draft unchanged, so one such draft does not
                            // fail the flow's request.
                            ExtractEncryptionState desiredFlowDraftState = getDesiredStateAfterAction(flowDraftEntity, action);
                            flowDraftEntity.setExtractEncryptionState(desiredFlowDraftState.value());
                            m_flowDraftDao.merge(flowDraftEntity);
                        } catch (IllegalArgumentException e) {
                            // State transition not allowed
                            S_LOGGER.debug("Tried to set pending state for {} action on flow draft with ID {}, but it was already in {} state",
                                    action, flowDraftEntity.getId(),
                                    ExtractEncryptionState.fromValue(flowDraftEntity.getExtractEncryptionState()));
                            // blind catch is okay, the exception is only logged
                        }
                    }
                });

                // The flow is scheduled for indexing only after all of its drafts have been
                // processed.
                tracker.scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, resource.getId());
                break;
            case FlowDraft:
                m_flowDraftDao.merge((FlowDraftEntity) resource);
                tracker.scheduleForIndexing(SearchIndexEntityType.FLOW_DRAFT, IPendingSearchUpdate.IndexOperation.UPDATE, resource.getId());
                break;
            default:
                throw new IllegalArgumentException("invalid resource type " + resource.getResourceType());
        }


        // Only the pending states need work after commit. Unencrypted and Encrypted are reached
        // here only by the direct transitions and need no job.
        switch (state) {
            case Unencrypted:
            case Encrypted:
                break;
            case PendingDecryption:
            case PendingEncryption:
                if (resource.getResourceType().equals(IPublishedResource.Type.Flow)) {
                    // The job type is derived from the resource, which now carries the new pending
                    // state, and is mapped to a flow job type. Queueing goes through the flow
                    // service rather than the generic job service, inside a task that captures the
                    // user and resource.
                    ExtractEncryptionActionType encAction = getEncryptionActionFromEncState(resource);
                    m_postCommitExecutor.submit(() -> m_flowService.queueFlowExtractBackgroundJob(
                            authUser,
                            resource.getId(),
                            getFlowBgJobTypeFromAction(encAction))
                    );
                } else if (resource.getResourceType().equals(IPublishedResource.Type.FlowDraft)) {
                    ExtractEncryptionActionType encAction = getEncryptionActionFromEncState(resource);
                    m_postCommitExecutor.submit(() -> m_flowDraftService.queueFlowDraftExtractJob(
                            authUser,
                            new FlowDraftImpl((FlowDraftEntity) resource, null),
                            getFlowBgJobTypeFromAction(encAction))
                    );
                } else {
                    // Workbooks and data sources build their job parameters now, so a failure
                    // there propagates out of the request. A failure in queueJob inside the
                    // submitted task is only logged, and the item keeps its pending state.
                    final BackgroundJobParams job = createBackgroundJobForResource(resource);

                    m_postCommitExecutor.submit(() -> {
                        try {
                            m_backgroundJobService.queueJob(job);
                        } catch (Exception ex) {
                            S_LOGGER.error("failed to create encryption job", ex);
                        }
                    });
                }

                break;
            default:
                // getDesiredStateAfterAction never produces PendingRekey, so this branch is not
                // reached from performAction.
                throw new IllegalArgumentException("unexpected state " + state);
        }
    }

    // note that this returns a row that has been locked for update
    private ExtractEncryptionMode getSiteModeLockedAndUpdateResource(ISiteResourceWithExtracts resource) {
        ExtractEncryptionMode mode;

        // The site mode is read first, under the lock the note above describes. The item's state
        // is then re-read so the checks use the stored value rather than what the entity held when
        // it was loaded.
        mode = m_siteService.getExtractEncryptionModeLocked(resource.getSiteId(), false);

        switch (resource.getResourceType()) {
            case Workbook:
                // Each DAO returns the stored state as an enum, and its encoded value overwrites
                // the field on the entity that was passed in.
                resource.setExtractEncryptionState(m_workbookDao.getExtractEncryptionState(resource.getId()).value());
                break;
            case Datasource:
                resource.setExtractEncryptionState(m_datasourceDao.getExtractEncryptionState(resource.getId()).value());
                break;
            case Flow:
                resource.setExtractEncryptionState(m_flowDao.getExtractEncryptionState(resource.getId()).value());
                break;
            case FlowDraft:
                resource.setExtractEncryptionState(m_flowDraftDao.getExtractEncryptionState(resource.getId()).value());
                break;
            default:
                throw new IllegalArgumentException("invalid resource type " + resource.getResourceType());
        }

        return mode;
    }

    private void auditAction(ISiteResourceWithExtracts resource,
                             ContentAction action,
                             IAuthenticatedUser user) {
        final IPublishedResource.Type resourceType = resource.getResourceType();

        // Any type other than these four fails here with IllegalArgumentException before an event
        // type is chosen. Because this runs after the state has been merged, that exception still
        // propagates out of performAction.
        Preconditions.checkArgument(
                resourceType == IPublishedResource.Type.Workbook ||
                        resourceType == IPublishedResource.Type.Datasource ||
                        resourceType == IPublishedResource.Type.Flow ||
                        resourceType == IPublishedResource.Type.FlowDraft);

        final HistoricalEventType eventType;

        switch (action) {
            case ENCRYPT_EXTRACTS:
                switch (resourceType) {
                    case Workbook:
                        eventType = HistoricalEventType.ENCRYPT_WORKBOOK_EXTRACTS_REQUEST;
                        break;
                    case Datasource:
                        eventType = HistoricalEventType.ENCRYPT_DATASOURCE_EXTRACTS_REQUEST;
                        break;
                    case Flow:
                        eventType = HistoricalEventType.ENCRYPT_FLOW_EXTRACTS_REQUEST;
                        break;
                    case FlowDraft:
                        eventType = HistoricalEventType.ENCRYPT_FLOW_DRAFT_EXTRACTS_REQUEST;
                        break;

                    default:
                        throw new IllegalArgumentException("invalid resource type " + resourceType);
                }
                break;
            case DECRYPT_EXTRACTS:
                switch (resourceType) {
                    case Workbook:
                        eventType = HistoricalEventType.DECRYPT_WORKBOOK_EXTRACTS_REQUEST;
                        break;
                    case Datasource:
                        eventType = HistoricalEventType.DECRYPT_DATASOURCE_EXTRACTS_REQUEST;
                        break;
                    case Flow:
                        eventType = HistoricalEventType.DECRYPT_FLOW_EXTRACTS_REQUEST;
                        break;
                    case FlowDraft:
                        eventType = HistoricalEventType.DECRYPT_FLOW_DRAFT_EXTRACTS_REQUEST;
                        break;
                    default:
                        throw new IllegalArgumentException("invalid resource type " + resourceType);
                }
                break;
            default:
                throw new IllegalArgumentException("invalid action " + action);
        }

        // The request is recorded with the type's string form, the item id, the event type's id
        // and the acting user's id.
        m_auditService.auditExtractEncryptionRequest(
                resourceType.toString(),
                resource.getId(),
                eventType.id,
                user.getUserId());
    }

    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    private void performAction(IPendingItemsTracker tracker, ISiteResourceWithExtracts resource, ContentAction action, IAuthenticatedUser user) {
        // if any one of the steps below fail, the transaction will roll back
        // if an exception happens before the transaction is committed, the post-commit handler is also not run

        final ExtractEncryptionMode siteMode = getSiteModeLockedAndUpdateResource(resource);

        // The checks use the refreshed state and the locked mode, and nothing is written until all
        // of them pass.
        checkCanPerformAction(resource, siteMode, action, user);

        // The transition is computed from the same refreshed state, so it always matches the state
        // check that has just passed.
        final ExtractEncryptionState desiredState = getDesiredStateAfterAction(resource, action);

        setStateAndScheduleJobAfterCommit(resource, desiredState, tracker, user, action);
        // Auditing comes last, after the new state and the after-commit work have been set up.
        auditAction(resource, action, user);
    }


    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    @Override
    public void performExtractEncryptionActionOnWorkbook(int workbookId,
                                                         ContentAction action,
                                                         IAuthenticatedUser user) {
        // Each entry point creates its own tracker and loads the entity through the DAO, because
        // the casts in setStateAndScheduleJobAfterCommit expect these entity classes.
        final IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        final Workbook workbook = (Workbook) m_workbookDao.findById(workbookId);

        performAction(tracker, workbook, action, user);
    }

    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    @Override
    public void performExtractEncryptionActionOnFlow(int flowId,
                                                     ContentAction action,
                                                     IAuthenticatedUser user) {
        final IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        final Flow flow = (Flow) m_flowDao.findById(flowId);

        performAction(tracker, flow, action, user);
    }

    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    @Override
    public void performExtractEncryptionActionOnFlowDraft(int flowDraftId,
                                                         ContentAction action,
                                                         IAuthenticatedUser user) {
        final IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        // Flow draft requests run the same checks as the other types, including the extract check
        // that flows skip.
        final FlowDraftEntity flowDraft = (FlowDraftEntity) m_flowDraftDao.findById(flowDraftId);

        performAction(tracker, flowDraft, action, user);
    }

    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    @Override
    public void performExtractEncryptionActionOnDatasource(int datasourceId, ContentAction action, IAuthenticatedUser user) {
        final IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        final Datasource datasource = (Datasource) m_datasourceDao.findById(datasourceId);

        performAction(tracker, datasource, action, user);
    }

    // shared no-TX method called by setEncryptWorkbookExtracts and setEncryptDatasourceExtracts
    private void setEncryptResourceExtracts(IPendingItemsTracker tracker, ISiteResourceWithExtracts resource, boolean encryptExtracts, IAuthenticatedUser user) {
        final ContentAction action;

        // The requested boolean becomes an action only when it would change the outcome. If
        // isEncryptedAfterJobs already matches the request, the method returns with no checks,
        // writes, jobs or audit. For example, asking to encrypt an item whose state counts as
        // encrypted after jobs does nothing.
        ExtractEncryptionState currentState = ExtractEncryptionState.fromValue(resource.getExtractEncryptionState());

        if (encryptExtracts) {
            if (currentState.isEncryptedAfterJobs()) {
                return;
            }

            action = ContentAction.ENCRYPT_EXTRACTS;
        } else {
            if (!currentState.isEncryptedAfterJobs()) {
                return;
            }

            action = ContentAction.DECRYPT_EXTRACTS;
        }

        // Otherwise the request goes through the full performAction path, so it can still fail on
        // server setting, extracts, permissions, state or site mode.
        performAction(tracker, resource, action, user);
    }

    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    @Override
    public IWorkbook setEncryptWorkbookExtracts(IAuthenticatedUser user, int workbookId, boolean encryptExtracts) {
        final IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        final Workbook resource = (Workbook) m_workbookDao.findById(workbookId);

        setEncryptResourceExtracts(tracker, resource, encryptExtracts, user);

        // The workbook is read back through the service with the caller's user, whether or not an
        // action ran.
        return m_workbookService.getWorkbook(user, workbookId);
    }

    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    @Override
    public IDatasource setEncryptDatasourceExtracts(IAuthenticatedUser user, int datasourceId, boolean encryptExtracts) {
        final IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        final Datasource resource = (Datasource) m_datasourceDao.findById(datasourceId);

        setEncryptResourceExtracts(tracker, resource, encryptExtracts, user);

        // Same as for workbooks: the data source is read back through the service with the
        // caller's user, whether or not an action ran.
        return m_datasourceService.getDatasource(user, datasourceId);
    }

    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    @Override
    public void reencryptSiteExtracts(IAuthenticatedUser user, String siteName) {
        // Site-wide rekey is handed over whole; this class checks only per-item requests itself.
        m_siteExtractEncryptionService.performAction(user, siteName, ExtractEncryptionActionType.Rekey);
    }

    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    @Override
    public void encryptSiteExtracts(IAuthenticatedUser user, String siteName) {
        // Site-wide encryption is delegated in the same way, with only the action type differing.
        m_siteExtractEncryptionService.performAction(user, siteName, ExtractEncryptionActionType.Encrypt);
    }

    @Transactional(
            rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    @Override
    public void decryptSiteExtracts(IAuthenticatedUser user, String siteName) {
        m_siteExtractEncryptionService.performAction(user, siteName, ExtractEncryptionActionType.Decrypt);
    }
}
