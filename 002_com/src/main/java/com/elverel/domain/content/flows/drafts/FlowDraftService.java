/*
 * Manages flow drafts for web editing: saving, loading, renaming, moving, deleting and publishing
 * them, and running extract encryption at rest on them. Most methods pass a feature gate first.
 * verifyWebEditingEnabled throws ForbiddenOperationException, while other gates return an empty,
 * zero or false result when the V1 editing flag or the encryption flags are off. After the gate, a
 * method loads the draft entity through FlowDraftManager with a FlowDraftAction, fetches the
 * linked flow when the entity has a flow ID, and wraps both in a FlowDraftImpl. Encryption runs
 * lock the draft, read it again, and hand the work to the encryption helper, with both success and
 * failure audited. The class also answers permission lookups for the FLOW_DRAFT content type.
 */
package com.elverel.domain.content.flows.drafts;

import com.vallalor.core.config.IAppConfig;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.flows.FlowKeychainHelper;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.util.UrlBuilder;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.FlowConnection;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.site.ISite;
import com.elverel.model.auditing.HistoricalEventType;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.loom.doc.maestrodocument.MaestroDocumentHandler;
import com.elverel.domain.FileData;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.content.flows.FlowEncryptionType;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.UpdateContentParams;
import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import java.util.UUID;
import java.util.stream.Stream;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.tuple.Pair;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import org.springframework.transaction.annotation.Isolation;
import com.elverel.domain.search.ISearchServiceItem;
import java.util.Objects;
import java.util.function.Function;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring component whose collaborators all arrive through the autowired constructor and are held
 * in final fields. The only per-instance state is those references, so behaviour depends on the
 * collaborators and on the configuration flags read on each call.
 */
@Component
public class FlowDraftService implements IFlowDraftService, IContentProvider, IContentPermissionProvider {

    private static final Logger LOGGER;

    private final IFlowService m_flowService;

    private final IProjectService m_projectService;

    private final FlowDraftParamValidator m_flowDraftParamValidator;

    private final FlowDraftPublishHelper m_flowDraftPublishHelper;

    /**
     * Central store for draft entities. Nearly every lookup here passes it a FlowDraftAction
     * (READ, WRITE, RENAME, MOVE, DOWNLOAD or ENCRYPTION_AT_REST) naming what the caller intends
     * to do with the draft.
     */
    private final FlowDraftManager m_flowDraftManager;

    private final IAuthorizationService m_authorizationService;

    private final ISiteService m_siteService;

    private final UrlBuilder m_urlBuilder;

    private final FlowKeychainHelper m_flowKeychainHelper;

    private final FlowDraftPermissionsManager m_flowDraftPermissionsManager;

    private final FlowDraftFileHandler m_flowDraftFileHandler;

    private final IAuditService m_auditService;

    private final IAdminService m_adminService;

    /**
     * Runs the encryption side of drafts: state checks, the encrypt or decrypt work itself, key
     * retrieval, pending-state bookkeeping and statistics.
     */
    private final FlowDraftEncryptionHelper m_flowDraftEncryptionHelper;

    /**
     * Used only by runEncryptionAction, to lock a draft by site ID and draft ID before its files
     * are re-encrypted.
     */
    private final FlowDraftLockManager m_flowDraftLockManager;

    /**
     * Used only to queue flow encryption jobs for drafts in queueFlowDraftExtractJob.
     */
    private final ISchedulingService m_schedulingService;

    /**
     * Supplies the localized detail text written to the audit log after a successful encrypt,
     * decrypt or rekey.
     */
    private final ILocalizedStrings m_localizedStrings;

    /**
     * Configuration source read for the "features.FlowDraftsEaR" flag on every call to
     * isFlowDraftsEAREnabled, so a changed value takes effect without a restart of this bean.
     */
    private final IAppConfig m_app;

    /**
     * Object type label passed to the audit service for each extract encryption success and
     * failure recorded by this class.
     */
    private static final String FLOW_DRAFT_OBJECT_TYPE = "Flow Draft";

    static {
        LOGGER = LoggerFactory.getLogger(FlowDraftService.class);
    }

    /**
     * Only assigns the injected collaborators. No calls or checks run here, so building the bean
     * has no side effects.
     */
    @Autowired
    public FlowDraftService(IAppConfig app, IFlowService flowService, IProjectService projectService,
            FlowDraftParamValidator flowDraftParamValidator, FlowDraftPublishHelper flowDraftPublishHelper,
            FlowDraftManager flowDraftManager, IAuthorizationService authorizationService,
            ISiteService siteService, UrlBuilder urlBuilder, FlowKeychainHelper flowKeychainHelper,
            FlowDraftPermissionsManager flowDraftPermissionsManager, FlowDraftFileHandler flowDraftFileHandler,
            IAuditService auditService, IAdminService adminService, FlowDraftEncryptionHelper flowDraftEncryptionHelper,
            FlowDraftLockManager flowDraftLockManager, ISchedulingService schedulingService,
            ILocalizedStrings localizedStrings) {
        this.m_app = app;
        this.m_flowService = flowService;
        this.m_projectService = projectService;
        this.m_flowDraftParamValidator = flowDraftParamValidator;
        this.m_flowDraftPublishHelper = flowDraftPublishHelper;
        this.m_flowDraftManager = flowDraftManager;
        this.m_authorizationService = authorizationService;
        this.m_siteService = siteService;
        this.m_urlBuilder = urlBuilder;
        this.m_flowKeychainHelper = flowKeychainHelper;
        this.m_flowDraftPermissionsManager = flowDraftPermissionsManager;
        this.m_flowDraftFileHandler = flowDraftFileHandler;
        this.m_auditService = auditService;
        this.m_adminService = adminService;
        this.m_flowDraftEncryptionHelper = flowDraftEncryptionHelper;
        this.m_flowDraftLockManager = flowDraftLockManager;
        this.m_schedulingService = schedulingService;
        this.m_localizedStrings = localizedStrings;
    }

    /**
     * Creates a new draft or updates an existing one inside a transaction that rolls back on any
     * Exception, checked ones included. A null draft ID in the params means create, and any other
     * value means update.
     */
    @Override
    @Transactional(rollbackFor = { Exception.class })
    public IFlowDraft save(final IAuthenticatedUser user, final FlowDraftSaveParams flowDraftSaveParams) {
        LOGGER.info("Saving flow draft.  Draft ID = {}; flow ID = {}; project ID = {}; user ID = {}.", flowDraftSaveParams.getDraftId(), flowDraftSaveParams.getFlowId(), flowDraftSaveParams.getProjectId(), user.getUserId());

        // The web-editing gate runs before parameter validation, so on a disabled site the caller
        // gets ForbiddenOperationException rather than a validation error.
        verifyWebEditingEnabled(user);
        m_flowDraftParamValidator.verifySaveParams(flowDraftSaveParams);

        // The existing draft is loaded with the WRITE action, so updating needs write access to
        // that draft. The draft ID is null only when a new draft is being created.
        FlowDraftEntity existingDraftEntity = flowDraftSaveParams.getDraftId() == null ? null :
            m_flowDraftManager.tryGetFlowDraft(user, flowDraftSaveParams.getDraftId(), FlowDraftAction.WRITE);

        // The flow ID in the params wins over the one stored on the existing draft. For example,
        // params with a null flow ID and an existing draft linked to flow 42 resolve to 42, and
        // when both are null there is no flow.
        final Integer flowId = flowDraftSaveParams.getFlowId() != null ? flowDraftSaveParams.getFlowId() :
            existingDraftEntity != null ? existingDraftEntity.getFlowId() : null;

        final IFlow flow = flowId == null ? null : m_flowService.getFlow(user, flowId);

        // Project lookups run as the site's service process user rather than as the caller.
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        // The project is taken in this order: the params' project ID, then the existing draft's
        // project ID, then the flow's parent project. When none of the three applies it stays
        // null, and the permission check below receives null.
        IProject parentProject = null;
        if (flowDraftSaveParams.getProjectId() != null) {
            parentProject = m_projectService.findById(serviceProcessUser, flowDraftSaveParams.getProjectId());
        } else if (existingDraftEntity != null && existingDraftEntity.getProjectId() != null) {
            parentProject = m_projectService.findById(serviceProcessUser, existingDraftEntity.getProjectId());
        } else if (flow != null) {
            // Fall back to the project that holds the flow
            parentProject = m_projectService.getParentProjectForContentItem(serviceProcessUser, flow);
        }

        // check if this action is permitted
        m_flowDraftParamValidator.verifyCanPerformSave(flow, parentProject, existingDraftEntity, flowDraftSaveParams);

        // Both branches pass the stored entity, together with the resolved flow, through
        // refreshDraftIfVirtualAndCreateImpl. The create branch starts from an empty entity that
        // createFlowDraft fills from the params.
        FlowDraftImpl flowDraft = null;
        if (existingDraftEntity == null) {
            FlowDraftEntity newDraft = new FlowDraftEntity();
            flowDraft = m_flowDraftManager.refreshDraftIfVirtualAndCreateImpl(m_flowDraftManager.createFlowDraft(user, newDraft, flowDraftSaveParams), flow);
        } else {
            flowDraft = m_flowDraftManager.refreshDraftIfVirtualAndCreateImpl(
                m_flowDraftManager.updateFlowDraft(user, existingDraftEntity, flowDraftSaveParams, flow), flow);
        }

        // Only MANUAL saves write an audit event. Any other save mode leaves the audit log
        // untouched.
        if (flowDraftSaveParams.getSaveMode() == FlowDraftSaveMode.MANUAL) {
            if (flow == null) {
                // Flow doesn't exist.  Audit the save.
                m_auditService.auditSaveFlowDraft(user.getUserId(), flowDraft);
            } else {
                // Flow exists.  Audit the save of the flow.
                m_auditService.auditSaveFlow(user.getUserId(), flow);
            }
        }

        return flowDraft;
    }

    /**
     * Deletes by LUID and reports whether any row went away. A LUID that matches nothing returns
     * false instead of throwing.
     */
    @Override
    @Transactional(rollbackFor = { Exception.class })
    public boolean deleteDraftByLuid(final IAuthenticatedUser user, final String draftLuid) {
        LOGGER.info("Deleting flow draft. Draft LUID = {}; user ID = {}.", draftLuid, user.getUserId());

        verifyWebEditingEnabled(user);
        // The single LUID is wrapped in a singleton set because the manager deletes in batches. A
        // count greater than zero becomes true.
        return m_flowDraftManager.deleteDraftsByLuid(user, Collections.singleton(draftLuid)) > 0;
    }

    /**
     * Unlike the LUID variant, a delete that removes nothing is reported as NotFoundException
     * rather than as a boolean.
     */
    @Override
    @Transactional(rollbackFor = { Exception.class })
    public void deleteDraftById(final IAuthenticatedUser user, final int draftId) {
        LOGGER.info("Deleting flow draft. Draft ID = {}; user ID = {}.", draftId, user.getUserId());

        verifyWebEditingEnabled(user);

        if (m_flowDraftManager.deleteDraftsById(user, Collections.singleton(draftId)) == 0) {
            throw new NotFoundException(CommonErrorCode.FLOW_DRAFT_NOT_FOUND, "Flow draft with ID " + draftId + " could not be found.");
        }
    }

    /**
     * Batch delete that returns the number of drafts the manager removed.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int deleteDraftsById(IAuthenticatedUser user, Collection<Integer> draftIds) {
        LOGGER.info("Deleting flow drafts. Draft IDs = {}; user ID = {}.", draftIds, user.getUserId());

        verifyWebEditingEnabled(user);
        // Copying into a HashSet drops duplicate IDs before the delete. For example, [5, 5, 7]
        // becomes {5, 7}, so the returned count is at most 2.
        return m_flowDraftManager.deleteDraftsById(user, new HashSet<>(draftIds));
    }

    /**
     * Read under REPEATABLE_READ isolation. The flow must exist and be visible to the caller
     * before the draft is looked up, and the result is empty when the user has no draft for that
     * flow.
     */
    @Override
    @Transactional(rollbackFor = { Exception.class }, isolation = Isolation.REPEATABLE_READ)
    public Optional<IFlowDraft> findDraftForFlow(final IAuthenticatedUser user, final String flowLuid) {
        LOGGER.info("Finding draft for flow. Flow LUID = {}; user ID = {}.", flowLuid, user.getUserId());

        verifyWebEditingEnabled(user);
        final IFlow flow = m_flowService.getFlowByLuid(user, flowLuid);
        // The LUID has already been turned into the flow's numeric ID through the flow fetched
        // above, because the manager looks drafts up by user and numeric flow ID.
        final Optional<FlowDraftEntity> draftEntity = m_flowDraftManager.tryGetOptionalDraftForUserAndFlow(user, flow.getId(), FlowDraftAction.READ);
        return draftEntity.map(flowDraftEntity -> m_flowDraftManager.refreshDraftIfVirtualAndCreateImpl(flowDraftEntity, flow));
    }

    /**
     * Loads one draft for reading. The linked flow is fetched only when the draft has a flow ID,
     * so a draft that has never been published gets a null flow.
     */
    @Override
    @Transactional(rollbackFor = { Exception.class }, isolation = Isolation.REPEATABLE_READ)
    public IFlowDraft getDraftById(final IAuthenticatedUser user, final int draftId) {
        LOGGER.info("Getting flow draft. Draft ID = {}; user ID = {}.", draftId, user.getUserId());

        verifyWebEditingEnabled(user);

        final FlowDraftEntity flowDraftEntity = m_flowDraftManager.tryGetFlowDraft(user, draftId, FlowDraftAction.READ);
        final IFlow flow = flowDraftEntity.getFlowId() == null ? null : m_flowService.getFlow(user, flowDraftEntity.getFlowId());

        return m_flowDraftManager.refreshDraftIfVirtualAndCreateImpl(flowDraftEntity, flow);
    }

    /**
     * Batch read without the web-editing gate. Only the V1 editing flag is checked, and an empty
     * list comes back when that flag is off.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IFlowDraft> getDraftsByIdsInternal(IAuthenticatedUser user, Collection<Integer> draftIds) {
        LOGGER.info("Getting flow drafts. Draft ID = {}; user ID = {}.", draftIds, user.getUserId());
        if (!isMaestroFlowEditingV1Enabled()) {
            LOGGER.info("MaestroFlowEditingV1 feature flag disabled, returning empty list of draft ids.");
            return Collections.emptyList();
        }
        final List<FlowDraftEntity> flowDraftsByIds = m_flowDraftManager.getFlowDraftsByIds(user, draftIds);
        // Drafts with no flow ID are left out of the flow lookup, so only real flow IDs are sent
        // in one batch call.
        final Collection<Integer> flowIds = flowDraftsByIds.stream().map(FlowDraftEntity::getFlowId).filter(Objects::nonNull).collect(Collectors.toList());
        // Flows are indexed by ID for the per-draft join below. If the flow service returned the
        // same ID twice, Collectors.toMap would throw IllegalStateException.
        final Map<Integer, IFlow> flowLookupMap = m_flowService.getFlowsForIds(user, flowIds).stream().collect(Collectors.toMap(ISearchServiceItem::getId, Function.identity()));
        // Each draft is paired with its flow from the map by the helper at the end of the class. A
        // draft whose flow is not in the map gets a null flow.
        return flowDraftsByIds.stream().map(flowDraftEntity -> (IFlowDraft) _lambda$getDraftsByIdsInternal$1(flowLookupMap, flowDraftEntity)).collect(Collectors.toList());
    }

    /**
     * Lets the caller pick the FlowDraftAction that the lookup is made for, such as WRITE when the
     * draft will be changed. The linked flow is fetched only when the draft has a flow ID.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IFlowDraft getDraftByLuid(IAuthenticatedUser user, String draftLuid, FlowDraftAction action) {
        LOGGER.info("Getting flow draft. Draft LUID = {}; user ID = {}; action = {}.", draftLuid, user.getUserId(), action);
        verifyWebEditingEnabled(user);
        final FlowDraftEntity flowDraftEntity = m_flowDraftManager.tryGetFlowDraft(user, draftLuid, action);
        final IFlow flow = flowDraftEntity.getFlowId() == null ? null : m_flowService.getFlow(user, flowDraftEntity.getFlowId());
        return m_flowDraftManager.refreshDraftIfVirtualAndCreateImpl(flowDraftEntity, flow);
    }

    /**
     * Convenience overload that reads the draft with the READ action.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IFlowDraft getDraftByLuid(IAuthenticatedUser user, String draftLuid) {
        return getDraftByLuid(user, draftLuid, FlowDraftAction.READ);
    }

    /**
     * Returns the user's existing draft for the flow or builds a new one from the flow's stored
     * files. Fetching the flow first makes a missing or hidden flow fail before any unpacking.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IFlowDraft getOrCreateDraftForFlow(IAuthenticatedUser user, int flowId) {
        LOGGER.info("Getting or creating draft for flow. Flow ID = {}; user ID = {}.", flowId, user.getUserId());
        verifyWebEditingEnabled(user);
        final IFlow flow = m_flowService.getFlow(user, flowId);
        final Optional<FlowDraftEntity> existingDraft = m_flowDraftManager.tryGetOptionalDraftForUserAndFlow(user, flowId, FlowDraftAction.READ);
        final FlowDraftEntity flowDraftEntity;
        // An existing draft is reused as it is. Its content is not replaced with the flow's
        // current files.
        if (existingDraft.isPresent()) {
            flowDraftEntity = existingDraft.get();
        } else {
            // No draft yet: unpack the flow's files and create a new draft from them. The pair's
            // first element is the document data ID and the second the packaged-files data ID.
            final com.elverel.utils.Pair unpackFlowForDraft = m_flowDraftFileHandler.unpackFlowForDraft(user.getSiteId(), flow.getDataId());
            // The manager is called directly, so save's validation and MANUAL-only auditing do not
            // apply here. The params carry the flow ID, INTERNAL save mode and the two unpacked
            // data IDs cast to String.
            flowDraftEntity = m_flowDraftManager.createFlowDraft(user, new FlowDraftEntity(), new FlowDraftSaveParams.Builder().setFlowId(flowId).setSaveMode(FlowDraftSaveMode.INTERNAL).setDocumentDataId((String) unpackFlowForDraft.first).setPackagedFilesDataId((String) unpackFlowForDraft.second).build());
        }
        return m_flowDraftManager.refreshDraftIfVirtualAndCreateImpl(flowDraftEntity, flow);
    }

    /**
     * Publishes a draft as a flow. The steps run in order: gate, parameter validation, draft load,
     * content-version check, permission check, then the publish helper, which resolves the
     * project, name, description and keychain before the flow is written.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IFlow publish(IAuthenticatedUser user, FlowDraftPublishParams flowDraftPublishParams) {
        LOGGER.info("Publishing flow draft. Draft ID = {}; user ID = {}.", flowDraftPublishParams.getDraftId(), user.getUserId());
        verifyWebEditingEnabled(user);
        m_flowDraftParamValidator.verifyPublishParams(flowDraftPublishParams);
        final FlowDraftEntity flowDraftEntity = m_flowDraftManager.tryGetFlowDraft(user, flowDraftPublishParams.getDraftId().intValue(), FlowDraftAction.READ);
        // The caller's content version is checked against the stored draft before any publish work
        // begins.
        m_flowDraftParamValidator.verifyContentVersion(flowDraftEntity, flowDraftPublishParams.getContentVersion());
        final Integer flowId = flowDraftEntity.getFlowId();
        final IFlow flow = flowId == null ? null : m_flowService.getFlow(user, flowId.intValue());
        m_flowDraftParamValidator.verifyCanPerformPublish(flowDraftEntity, flowDraftPublishParams, flow);
        // The embedding choice is computed first because it decides whether a keychain is built
        // below and whether the embed mode is stored after publishing.
        final boolean credentialsEmbeddingSelection = m_flowDraftPublishHelper.getCredentialsEmbeddingSelection(user, flowDraftPublishParams, flow);
        final int projectIdToPublish = m_flowDraftPublishHelper.getProjectIdToPublish(user, flowDraftPublishParams, flowDraftEntity, flow);
        final String flowNameToPublish = m_flowDraftPublishHelper.getFlowNameToPublish(flowDraftPublishParams, flowDraftEntity, flow);
        final String flowDescriptionToPublish = m_flowDraftPublishHelper.getFlowDescriptionToPublish(flowDraftPublishParams, flow);
        // A keychain is built from the request's connections only when credentials are to be
        // embedded. Otherwise null is passed to publishFlow.
        final String keychain = credentialsEmbeddingSelection ? m_flowKeychainHelper.createKeychainFromFlowConnections(flowDraftPublishParams.getConnections(), user.getUserId()) : null;
        // The stored document and packaged-files data IDs are published along with the draft's
        // encryption properties, hidden flag and kind. allowOverwrite comes from the request.
        final IFlow publishedFlow = m_flowDraftPublishHelper.publishFlow(user, flowDraftEntity.getDocumentDataId(), flowDraftEntity.getPackagedFilesDataId(), projectIdToPublish, flowNameToPublish, flowDescriptionToPublish, flowDraftPublishParams.getAllowOverwrite(), keychain, m_flowDraftPublishHelper.getFlowEncryptionProperties(flowDraftEntity), flowDraftEntity.getHidden(), flowDraftEntity.getKind());
        // The embed mode is stored explicitly unless the embedding choice is implicit
        if (!FlowDraftPublishParams.PublishDraftCredentialsEmbeddingMode.Implicit.equals(flowDraftPublishParams.shouldEmbedCredentials())) {
            m_flowService.setFlowUserSettingEmbedMode(user, publishedFlow.getLuid(), credentialsEmbeddingSelection);
        }
        // The draft is updated with the published flow in the same transaction, so an exception
        // here rolls back the database work of the publish.
        m_flowDraftManager.updateDraftAfterPublish(user, flowDraftEntity, publishedFlow);
        return publishedFlow;
    }

    /**
     * The first date is the cutoff for all drafts and the second is the cutoff for virtual
     * drafts.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int reapFlowDrafts(IAuthenticatedUser user, Date earliestDraftUpdateDate,
            Date earliestVirtualDraftUpdateDate) {
        // No feature gate runs here. The manager applies both cutoffs and returns the number of
        // drafts reaped.
        LOGGER.info("Reaping drafts older than {}, or virtual drafts older than {}", earliestDraftUpdateDate, earliestVirtualDraftUpdateDate);
        return m_flowDraftManager.reapFlowDrafts(user, earliestDraftUpdateDate, earliestVirtualDraftUpdateDate);
    }

    /**
     * Removes session IDs from old drafts, in batches of 1000.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int removeOldSessionIds(IAuthenticatedUser serviceProcessUser, Date earliestUpdatedAtDate) {
        // Both the drafts EAR flag and extract encryption must be on. Otherwise nothing is touched
        // and 0 is returned.
        if (!isFlowDraftsEAREnabled() || !isExtractEncryptionEnabled()) {
            LOGGER.info("EAR not enabled, not removing old session ids.");
            return 0;
        }
        LOGGER.info("Removing session ids for drafts older than {}", earliestUpdatedAtDate);
        // The literal 1000 is the batch size passed to the manager.
        return m_flowDraftManager.removeOldSessionIds(serviceProcessUser, earliestUpdatedAtDate, 1000);
    }

    /**
     * Renames a draft after validating the new name. The name is validated before the draft is
     * loaded, so an invalid name fails without a database read.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IFlowDraft renameDraft(final IAuthenticatedUser user, final String draftLuid, final String newName)
    {
                
        LOGGER.info("Renaming flow draft. Draft LUID = {}; user ID = {}.", draftLuid, user.getUserId());
        verifyWebEditingEnabled(user);
        final String validatedName = m_flowDraftParamValidator.getValidatedDraftName(newName);
        // The RENAME action is used for the lookup, so renaming needs its own permission rather
        // than general write access.
        final FlowDraftEntity flowDraftEntity = m_flowDraftManager.tryGetFlowDraft(user, draftLuid, FlowDraftAction.RENAME);
        final FlowDraftEntity result = m_flowDraftManager.renameDraft(user, flowDraftEntity, validatedName);
        final IFlow flow = result.getFlowId() == null ? null : m_flowService.getFlow(user, result.getFlowId());
        // The validated name is compared with the name the draft now shows, which is the flow's
        // name when a flow is linked and the draft's own name otherwise. A draft linked to flow
        // "Sales" renamed to "Q3" therefore logs "unchanged", because the comparison is with
        // "Sales". A mismatch is only logged and is not an error.
        if (!Objects.equals(validatedName, flow == null ? result.getName() : flow.getName())) {
            LOGGER.info("Tried to rename draft with LUID {}, but name remained unchanged.", draftLuid);
        }
        return m_flowDraftManager.refreshDraftIfVirtualAndCreateImpl(result, flow);
    }

    /**
     * Detaches the drafts of a flow, handing the manager the flow name validated as a draft name
     * plus the project ID. The manager's count is returned unchanged.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int decoupleDraftsFromFlow(final IAuthenticatedUser user, final int flowId, final String flowName, final int projectId)
    {
                
        verifyWebEditingEnabled(user);
        return m_flowDraftManager.decoupleDraftsFromFlow(user, flowId, m_flowDraftParamValidator.getValidatedDraftName(flowName), projectId);
    }

    /**
     * Like findDraftForFlow but keyed by numeric flow ID, with no prior check that the flow
     * exists. The flow is fetched only once a draft has been found.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Optional<IFlowDraft> getDraftByUserAndFlowId(final IAuthenticatedUser user, final int flowId)
    {
                
        LOGGER.info("Getting draft by user and flow ID. User ID = {}; Flow ID = {};", user.getUserId(), flowId);
        verifyWebEditingEnabled(user);
        // READ lookup that yields an empty Optional when the user has no draft for this flow.
        final Optional<FlowDraftEntity> flowDraftEntity = m_flowDraftManager.tryGetOptionalDraftForUserAndFlow(user, flowId, FlowDraftAction.READ);
        if (!flowDraftEntity.isPresent()) {
            return Optional.empty();
        }
        final IFlow flow = flowDraftEntity.get().getFlowId() == null ? null : m_flowService.getFlow(user, flowDraftEntity.get().getFlowId());
        return Optional.of(m_flowDraftManager.refreshDraftIfVirtualAndCreateImpl(flowDraftEntity.get(), flow));
    }

    /**
     * Pages through draft IDs for the given projects, starting at startId and returning at most
     * maxItems. Only the V1 editing flag is checked, and an empty list comes back when it is off.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getUnparentedFlowDraftIdsForProjects(final IAuthenticatedUser user, final Collection<Integer> projectIds, final int startId, final int maxItems)
    {
                
        if (!isMaestroFlowEditingV1Enabled()) {
            LOGGER.info("MaestroFlowEditingV1 feature flag disabled, returning empty list of draft ids.");
            return Collections.emptyList();
        }
        return this.m_flowDraftManager.getUnparentedFlowDraftIdsForProjects(user, projectIds, startId, maxItems);
    }

    /**
     * Neither the web-editing gate nor the V1 flag is checked. The manager's count is returned as
     * it is.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getAllFlowDraftsCount(final IAuthenticatedUser user)
    {
                
        return this.m_flowDraftManager.getAllDraftsCount(user);
    }

    /**
     * Paged draft IDs owned by the given users. It has no transactional annotation and checks only
     * the V1 editing flag.
     */
    public List<Integer> getFlowDraftIdsOwnedByUserIdsForIndexing(final IAuthenticatedUser user, final Collection<Integer> userIds, final int startId, final int maxItems)
    {
        if (!this.isMaestroFlowEditingV1Enabled())
        {
            FlowDraftService.LOGGER.info("MaestroFlowEditingV1 feature flag disabled, returning empty list of draft ids.");
            return Collections.emptyList();
        }
        return this.m_flowDraftManager.getFlowDraftIdsForUsers(user, userIds, startId, maxItems);
    }

    /**
     * Owner IDs of the flow's non-virtual drafts, or an empty set when the V1 flag is off.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Set<Integer> getAllNonVirtualDraftOwnerIdsForFlow(final IAuthenticatedUser svcProcessUser, final int flowId)
    {
                
        if (!isMaestroFlowEditingV1Enabled()) {
            LOGGER.info("MaestroFlowEditingV1 feature flag disabled, returning empty list of draft ids.");
            return Collections.emptySet();
        }
        return this.m_flowDraftManager.getAllNonVirtualDraftOwnerIdsForFlow(svcProcessUser, flowId);
    }

    /**
     * Draft count for the projects, or 0 when the V1 flag is off.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getFlowDraftsCountForProjects(final IAuthenticatedUser user, final Collection<Integer> projectIds)
    {
                
        if (!isMaestroFlowEditingV1Enabled()) {
            LOGGER.info("MaestroFlowEditingV1 feature flag disabled, returning 0.");
            return 0;
        }
        return this.m_flowDraftManager.getCountForProjects(user, projectIds);
    }

        
    /**
     * Builds the flow's absolute URL from the caller's site. No feature gate applies.
     */
    public String getAbsoluteFlowUrl(final IAuthenticatedUser user, final IFlow flow)
    {
        final ISite site = this.m_siteService.getSite(user);
        return this.m_urlBuilder.createAbsoluteFlowUrl(site, flow);
    }

        
    /**
     * Connection keychains are resolved as the service process user of the caller's site but keyed
     * to the caller's own user ID.
     */
    public List<FlowConnection> getFlowConnectionKeychains(final IAuthenticatedUser user, final List<FlowConnection> connections)
    {
        final IAuthenticatedUser svcProcessUser = this.m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        final int userId = user.getUserId();
        return this.m_flowKeychainHelper.getConnectionMapForFlowDraft(svcProcessUser, connections, userId);
    }

        
    /**
     * Looks up keychain attributes directly as the caller, with no service-process elevation and
     * no gate.
     */
    public FlowConnection getFlowKeychainConnection(final IAuthenticatedUser user, final Integer keychainId)
    {
        return this.m_flowKeychainHelper.getKeychainAttrs(user, keychainId);
    }

        
    /**
     * Moves a draft to another project, with the lookup made for the MOVE action.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void moveFlowDraft(final IAuthenticatedUser user, final int flowDraftId, final int projectId)
    {
                
        verifyWebEditingEnabled(user);
        final FlowDraftEntity flowDraftEntity = m_flowDraftManager.tryGetFlowDraft(user, flowDraftId, FlowDraftAction.MOVE);
        // A draft linked to a flow is moved by moving the flow itself through the flow service.
        // The draft's own project is not changed on this path.
        if (flowDraftEntity.getFlowId() != null) {
            m_flowService.moveFlow(user, flowDraftEntity.getFlowId(), projectId);
        } else {
            final int sourceId = flowDraftEntity.getProjectId();
            // An unlinked draft is moved and audited only when the target project differs. Moving
            // a draft from project 3 to project 3 does nothing and writes no audit record.
            if (projectId != sourceId) {
                m_flowDraftManager.moveFlowDraft(user, flowDraftEntity, projectId);
                // The audit receives a wrapper with a null flow, since this branch runs only for
                // drafts without a flow, together with the source and target project IDs.
                m_auditService.auditMoveFlowDraft(user.getUserId(), new FlowDraftImpl(flowDraftEntity, null), sourceId, projectId);
            }
        }
    }

        
    /**
     * Returns each content action mapped to whether the caller may perform it on the draft.
     */
    public Map<ContentAction, Boolean> getFlowDraftActions(final IAuthenticatedUser user, final int flowDraftId)
    {
        this.verifyWebEditingEnabled(user);
        final FlowDraftEntity flowDraft;
        // A PermissionDeniedException from the READ lookup, or web editing being off for the user,
        // produces a map with every flow content action set to false instead of an error.
        try
        {
            flowDraft = this.m_flowDraftManager.tryGetFlowDraft(user, flowDraftId, FlowDraftAction.READ);
            if (!this.isEditingFlowsEnabled(user))
            {
                return this.m_flowDraftPermissionsManager.getAllContentActionsForFlows().stream().collect(Collectors.toMap(action -> action, action -> false));
            }
        }
        catch (final PermissionDeniedException e)
        {
            return this.m_flowDraftPermissionsManager.getAllContentActionsForFlows().stream().collect(Collectors.toMap(action -> action, action -> false));
        }
        // This extra check runs only once the draft has been loaded and editing is confirmed.
        this.m_flowDraftParamValidator.verifyCanGetFlowDraftActions(flowDraft);
        // Extract encryption actions are only offered when both encryption features are enabled
        return this.m_flowDraftPermissionsManager.getFlowDraftActions(user, flowDraft).entrySet().stream().filter(e -> !e.getKey().equals(ContentAction.ENCRYPT_EXTRACTS) && !e.getKey().equals(ContentAction.DECRYPT_EXTRACTS) || (this.isFlowDraftsEAREnabled() && this.isExtractEncryptionEnabled())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Records a successful encryption event for a draft under the flow-draft object type, with the
     * given event type ID and localized detail.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void auditExtractEncryptionSuccess(final int flowDraftId, final int eventTypeId, final String detail)
    {
        m_auditService.auditExtractEncryptionSuccess(FLOW_DRAFT_OBJECT_TYPE, flowDraftId, eventTypeId, detail);
    }

    /**
     * Records a failed encryption event, passing on the exception that caused it. The annotation
     * declares REQUIRES_NEW propagation.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
    private void auditExtractEncryptionFailure(final int flowDraftId, final int eventTypeId, final RuntimeException e)
    {
        m_auditService.auditExtractEncryptionFailure(FLOW_DRAFT_OBJECT_TYPE, flowDraftId, eventTypeId, e);
    }

    /**
     * Re-encrypts the draft's extracts by asking for the Encrypted state, the same target state as
     * encryptFlowDraft. The two differ only in their audit event type and message.
     */
    public void rekeyFlowDraft(final IAuthenticatedUser user, final int flowDraftId)
    {
        // The encryption flag check throws UnsupportedOperationException before the web-editing
        // gate is reached.
        this.checkFlowDraftsEARFlag();
        this.verifyWebEditingEnabled(user);
        FlowDraftService.LOGGER.info("Rekeying flow draft. Draft ID = {}; User ID = {}", flowDraftId, user.getUserId());
        try
        {
            // Success is audited only when the action actually ran. runEncryptionAction returns
            // false when the helper reports that the action cannot run, for example because the
            // draft is already in the target state or is in an editing session.
            if (this.runEncryptionAction(user, flowDraftId, ExtractEncryptionState.Encrypted))
            {
                // The detail is localized with the JVM's default locale and gets the draft ID as
                // its argument.
                final String detail = this.m_localizedStrings.get("extracts.status.finished.rekey.flowdraft", new LanguageCode(Locale.getDefault()), flowDraftId);
                this.auditExtractEncryptionSuccess(flowDraftId, HistoricalEventType.REKEY_FLOW_DRAFT_EXTRACTS.id, detail);
            }
        }
        catch (final RuntimeException e)
        {
            // SLF4J treats the trailing exception in the argument array as the throwable to log,
            // not as a placeholder value.
            FlowDraftService.LOGGER.debug("Rekey failed. Draft ID = {}; User ID = {}", new Object[] { flowDraftId, user.getUserId(), e });
            // The failure is audited and then rethrown, so callers still see the original
            // exception.
            this.auditExtractEncryptionFailure(flowDraftId, HistoricalEventType.REKEY_FLOW_DRAFT_EXTRACTS.id, e);
            throw e;
        }
    }

    /**
     * Encrypts the draft's extracts by moving it to the Encrypted state, then audits success or
     * failure with the encrypt event type.
     */
    public void encryptFlowDraft(IAuthenticatedUser authUser, int draftId) {
        checkFlowDraftsEARFlag();
        verifyWebEditingEnabled(authUser);

        LOGGER.info("Encrypting flow draft. Draft ID = {}; User ID = {}", draftId, authUser.getUserId());
        try {
            boolean encryptionCompleted = runEncryptionAction(authUser, draftId, ExtractEncryptionState.Encrypted);
            if (encryptionCompleted) {
                auditExtractEncryptionSuccess(draftId, HistoricalEventType.ENCRYPT_FLOW_DRAFT_EXTRACTS.id,
                        m_localizedStrings.get("extracts.status.finished.encrypt.flowdraft",
                                new LanguageCode(Locale.getDefault()), new Object[] { draftId }));
            }
        } catch (RuntimeException e) {
            // The exception is the last argument after the two placeholders, so SLF4J logs it with
            // its stack trace.
            LOGGER.debug("Encryption failed. Draft ID = {}; User ID = {}", draftId, authUser.getUserId(), e);
            auditExtractEncryptionFailure(draftId, HistoricalEventType.ENCRYPT_FLOW_DRAFT_EXTRACTS.id, e);
            throw e;
        }
    }

    /**
     * Decrypts by moving the draft to the Unencrypted state, then audits with the decrypt event
     * type and rethrows any RuntimeException.
     */
    public void decryptFlowDraft(IAuthenticatedUser authUser, int draftId) {
        checkFlowDraftsEARFlag();
        verifyWebEditingEnabled(authUser);

        LOGGER.info("Decrypting flow draft. Draft ID = {}; User ID = {}", draftId, authUser.getUserId());
        try {
            boolean decryptionCompleted = runEncryptionAction(authUser, draftId, ExtractEncryptionState.Unencrypted);
            if (decryptionCompleted) {
                auditExtractEncryptionSuccess(draftId, HistoricalEventType.DECRYPT_FLOW_DRAFT_EXTRACTS.id,
                        m_localizedStrings.get("extracts.status.finished.decrypt.flowdraft",
                                new LanguageCode(Locale.getDefault()), new Object[] { draftId }));
            }
        } catch (RuntimeException e) {
            LOGGER.debug("Decryption failed. Draft ID = {}; User ID = {}", draftId, authUser.getUserId(), e);
            auditExtractEncryptionFailure(draftId, HistoricalEventType.DECRYPT_FLOW_DRAFT_EXTRACTS.id, e);
            throw e;
        }
    }

    /**
     * Queues a background encryption job for the draft, or returns null without queueing when the
     * draft has open editing sessions. Callers must handle that null result.
     */
    @Override
    public IBackgroundJob queueFlowDraftExtractJob(IAuthenticatedUser authUser, IFlowDraft flowDraft, BackgroundJobType type) {
        checkFlowDraftsEARFlag();
        verifyWebEditingEnabled(authUser);

        Preconditions.checkNotNull(authUser, "user can't be null");
        Preconditions.checkNotNull(flowDraft, "flow draft can't be null");
        Preconditions.checkNotNull(type, "job type can't be null");

        if (flowDraft.hasOpenSessions()) {
            LOGGER.info("Flow draft {} luid {} has open sessions, not queuing extract job.", flowDraft.getId(), flowDraft.getLuid());
            return null;
        }

        // The job arguments are the draft ID and the FLOW_DRAFT encryption type value, and the
        // draft's name is passed along with the job type.
        return m_schedulingService.queueFlowEncryptionJob(authUser, new Object[] { flowDraft.getId(), FlowEncryptionType.FLOW_DRAFT.value() },
                                                          type, flowDraft.getName());
    }

    /**
     * Fetches a page of drafts with a pending encryption state, beginning after offsetId and
     * skipping the excluded IDs. All three flags must be on, or an empty list is returned. No user
     * is involved, and flows are joined as the service process user.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IFlowDraft> findSubsetOfFlowDraftsWithPendingEncryptionState(int limit, int offsetId, List<Integer> excluding) {
        if (!isMaestroFlowEditingV1Enabled() || !isFlowDraftsEAREnabled() || !isExtractEncryptionEnabled()) {
            return Collections.emptyList();
        }
        final List<FlowDraftEntity> flowDraftEntities =
            m_flowDraftEncryptionHelper.findSubsetOfFlowDraftsWithPendingEncryptionState(limit, offsetId, excluding);
        return toFlowDraftsWithFlows(flowDraftEntities);
    }

    /**
     * Clears the pending state on one draft through the helper. It returns false without touching
     * anything when any of the three flags is off.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean unsetPendingExtractEncryptionStateForFlowDraft(int flowDraftId, ExtractEncryptionState state) {
        if (!isMaestroFlowEditingV1Enabled() || !isFlowDraftsEAREnabled() || !isExtractEncryptionEnabled()) {
            return false;
        }
        return m_flowDraftEncryptionHelper.unsetPendingEncryptionStateForFlowDraft(flowDraftId, state);
    }

    /**
     * Reports whether the user may run an encryption action on the draft. The web-editing gate
     * throws, while the encryption flags being off gives false.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean canPerformEncryptionAction(IAuthenticatedUser user, int draftId) {
        verifyWebEditingEnabled(user);
        if (!isFlowDraftsEAREnabled() || !isExtractEncryptionEnabled()) {
            return false;
        }
        try {
            // A missing draft or one the user may not access means no encryption action.
            final FlowDraftEntity flowDraft = m_flowDraftManager.tryGetFlowDraft(user, draftId, FlowDraftAction.ENCRYPTION_AT_REST);
            // Only drafts without a linked flow qualify. A draft linked to flow 12 gives false
            // even when the user has ENCRYPTION_AT_REST access.
            return flowDraft.getFlowId() == null;
        } catch (NotFoundException | PermissionDeniedException ignore) {
            return false;
        }
    }

    /**
     * Performs one encrypt, decrypt or rekey, and returns whether it actually ran.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private boolean runEncryptionAction(IAuthenticatedUser user, int draftId,
                                        ExtractEncryptionState state) {
        // This first read checks access and supplies the site ID that the lock needs.
        final FlowDraftEntity initialFlowDraftEntity = m_flowDraftManager.tryGetFlowDraft(user, draftId, FlowDraftAction.ENCRYPTION_AT_REST);
        m_flowDraftLockManager.lockFlowDraftForEncryption(initialFlowDraftEntity.getSiteId(), draftId);
        // Re-read the flow draft after taking the lock, since the earlier copy may be stale
        final FlowDraftEntity flowDraftEntity = m_flowDraftManager.tryGetFlowDraft(user, draftId, FlowDraftAction.ENCRYPTION_AT_REST);
        // The helper decides, using the re-read entity, whether the draft can move to the
        // requested state. When it cannot, nothing changes and false is returned.
        if (!m_flowDraftEncryptionHelper.canRunEncryptionAction(user, flowDraftEntity, state)) {
            LOGGER.info("Cannot run encryption action on flow draft {}. It is already in that state or in an editing session.", draftId);
            return false;
        }
        // The helper rewrites the draft's files, and the entity is then updated with the new
        // document and packaged-files data IDs, the target state and the key ID that was used.
        final FlowDraftEncryptionData flowDraftEncryptionData = m_flowDraftEncryptionHelper.runFlowDraftEncryptionAction(user, flowDraftEntity, state);
        m_flowDraftEncryptionHelper.updateFlowDraftAfterEncryption(flowDraftEntity, flowDraftEncryptionData.getDocumentDataId(),
            flowDraftEncryptionData.getPackagedFilesDataId(), state, flowDraftEncryptionData.getKeyId());
        return true;
    }

    /**
     * Builds a downloadable file for the draft, with the lookup made for the DOWNLOAD action, and
     * audits the download.
     */
    public FileData getFlowDraftFile(IAuthenticatedUser user, String flowDraftLuid) {
        verifyWebEditingEnabled(user);

        FlowDraftEntity flowDraftEntity = m_flowDraftManager.tryGetFlowDraft(user, flowDraftLuid, FlowDraftAction.DOWNLOAD);
        // Boolean.TRUE.equals turns a null extracts flag into false.
        boolean hasExtracts = Boolean.TRUE.equals(flowDraftEntity.getDataEngineExtracts());
        Integer encryptionState = flowDraftEntity.getExtractEncryptionState();

        File draftFlowFile;

        // Decryption happens only when both flags are on, the draft has extracts and its state
        // counts as encrypted. Every other case, including an encrypted draft while a flag is off,
        // combines the stored files unchanged.
        if (isFlowDraftsEAREnabled() && isExtractEncryptionEnabled() && hasExtracts &&
            ExtractEncryptionState.fromValue(encryptionState).isEncrypted()) {
            draftFlowFile = m_flowDraftEncryptionHelper.convertToFlowAndDecryptFile(user, flowDraftEntity);
        } else {
            String documentDataId = flowDraftEntity.getDocumentDataId();
            String packagedFilesDataId = flowDraftEntity.getPackagedFilesDataId();
            draftFlowFile = m_flowDraftFileHandler.combineDraftFiles(user, documentDataId, packagedFilesDataId);
        }

        IFlow flow = flowDraftEntity.getFlowId() == null ? null : m_flowService.getFlow(user, flowDraftEntity.getFlowId());

        IFlowDraft flowDraft = new FlowDraftImpl(flowDraftEntity, flow);
        FileData flowDraftFileData = new FileData(draftFlowFile, flowDraft);

        // The file name is based on the flow's name when a flow is linked, and on the draft's own
        // name otherwise.
        String flowName = flow == null ? flowDraftEntity.getName() : flow.getName();

        // The second argument is true when a packaged-files data ID is present, which selects the
        // packaged form of the file name.
        flowDraftFileData.setFilename(
            MaestroDocumentHandler.makeMaestroDocumentFileName(flowName, !Strings.isNullOrEmpty(flowDraftEntity.getPackagedFilesDataId())));

        m_auditService.auditDownloadFlowDraft(user.getUserId(), flowDraft);

        return flowDraftFileData;
    }

    /**
     * Builds a site-relative download path for the draft without reading any file, with the lookup
     * made for the DOWNLOAD action.
     */
    public String getFlowDraftDownloadUrl(IAuthenticatedUser user, String flowDraftLuid) {
        verifyWebEditingEnabled(user);

        FlowDraftEntity flowDraftEntity = m_flowDraftManager.tryGetFlowDraft(user, flowDraftLuid, FlowDraftAction.DOWNLOAD);
        // The format fills in the site prefix, the draft LUID and the file extension. For example,
        // prefix "s1" and LUID "abc" give "s1/flows/drafts/abc." followed by the extension.
        String tflFileLocationOnAgileUrl = "%s/flows/drafts/%s.%s";

        ISite site = m_siteService.getSite(user, user.getSiteId());
        String siteUrlPrefix = site.getPrefix();
        // The TFL extension is used when there is no packaged-files data ID, and TFLX when there
        // is one.
        String fileTypeUrl = Strings.isNullOrEmpty(flowDraftEntity.getPackagedFilesDataId()) ? IFlow.FileType.TFL.getValue() : IFlow.FileType.TFLX.getValue(); // $NON-NLS-1$

        return String.format(tflFileLocationOnAgileUrl, siteUrlPrefix, flowDraftLuid, fileTypeUrl);
    }

    /**
     * The gate here is the drafts EAR flag plus the V1 editing flag. Extract encryption itself is
     * not checked, unlike the other encryption methods.
     */
    public Map<String, Integer> getExtractEncryptionStats(int siteId) {
        if (isFlowDraftsEAREnabled() && isMaestroFlowEditingV1Enabled()) {
            return m_flowDraftEncryptionHelper.getExtractEncryptionStats(siteId);
        } else {
            // The fallback is a new mutable map on each call, with the four state keys all set to
            // 0.
            Map<String, Integer> allZerosMap = new HashMap<>();
            allZerosMap.put("unencrypted", 0); // $NON-NLS-1$
            allZerosMap.put("encrypting", 0); // $NON-NLS-1$
            allZerosMap.put("decrypting", 0); // $NON-NLS-1$
            allZerosMap.put("encrypted", 0); // $NON-NLS-1$

            return allZerosMap;
        }
    }

    /**
     * Returns the key for an encrypted draft. It returns null when a flag is off, when the draft
     * has no key ID, or when its state is not encrypted.
     */
    public String getEncryptionKey(IAuthenticatedUser user, String flowDraftLuid) {
        verifyWebEditingEnabled(user);

        if (!isFlowDraftsEAREnabled() || !isExtractEncryptionEnabled()) {
            return null;
        }

        FlowDraftEntity flowDraftEntity = m_flowDraftManager.tryGetFlowDraft(user, flowDraftLuid, FlowDraftAction.ENCRYPTION_AT_REST);
        String encryptionKeyId = flowDraftEntity.getEncryptionKeyId();

        String encryptionKey = null;

        // The key is fetched only when both conditions hold, using the caller's site ID and the
        // draft's stored key ID.
        if (encryptionKeyId != null
            && ExtractEncryptionState.fromValue(flowDraftEntity.getExtractEncryptionState()).isEncrypted()) {
            encryptionKey = m_flowDraftEncryptionHelper.retrieveFlowDraftEncryptionKey(user.getSiteId(), encryptionKeyId);
        }

        return encryptionKey;
    }

    /**
     * Returns null rather than throwing when no draft has the ID. It has no web-editing gate, and
     * when the manager returns more than one entity only the first is used.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IFlowDraft findByIdAllSites(IAuthenticatedUser user, int flowDraftId) {
        // Only the service process user may load drafts by ID without a site filter.
        final List<FlowDraftEntity> flowDraftEntities = m_flowDraftManager.getFlowDraftsByIds(user, Collections.singleton(flowDraftId));
        if (flowDraftEntities.isEmpty()) {
            return null;
        }
        final FlowDraftEntity flowDraftEntity = flowDraftEntities.get(0);
        IFlow flow = flowDraftEntity.getFlowId() == null ? null : m_flowService.getFlow(user, flowDraftEntity.getFlowId());
        return new FlowDraftImpl(flowDraftEntity, flow);
    }

    /**
     * Applies the requested action to every draft of the flow. It returns silently when a gate
     * fails.
     */
    @Override
    public void runEncryptionActionOnFlowDrafts(IAuthenticatedUser user, int flowId, ExtractEncryptionActionType type) {
        // Only act when flow draft encryption at rest, extract encryption and web editing are enabled
        if (!isFlowDraftsEAREnabled() || !isExtractEncryptionEnabled() || !isEditingFlowsEnabled(user)) {
            return;
        }

        // Drafts are processed one after another, and an exception from any of them stops the
        // remaining ones.
        List<Integer> flowDraftIds = m_flowDraftManager.findFlowDraftIdsByFlowId(user, flowId);
        flowDraftIds.forEach((flowDraftId) -> {
            // Each case calls the public method, so that method's flag checks, web-editing gate
            // and auditing apply to each draft in turn.
            switch (type) {
                case Encrypt:
                    encryptFlowDraft(user, flowDraftId);
                    break;
                case Decrypt:
                    decryptFlowDraft(user, flowDraftId);
                    break;
                case Rekey:
                    rekeyFlowDraft(user, flowDraftId);
                    break;
                default:
                    // Raised for any enum value without a case above.
                    throw new TableauRuntimeException("Invalid encryption action: " + type, new ServerStatusInfo(new TableauErrorCode(-1591284491), TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
            }
        });
    }

    /**
     * Unlike the no-argument flag check, the V1 editing check here is made for the given site. It
     * returns the number of drafts updated, or 0 when a gate fails.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public int unsetPendingExtractEncryptionStateOnSite(int siteId, ExtractEncryptionState desiredState) {
        return m_flowService.isMaestroFlowEditingV1Enabled(siteId) && isFlowDraftsEAREnabled() && isExtractEncryptionEnabled() ? m_flowDraftEncryptionHelper.unsetPendingExtractEncryptionStateOnSite(siteId, desiredState) : 0;
    }

    /**
     * Marks the site's drafts as pending for disabled encryption. It returns the helper's count,
     * or 0 when any of the three gates fails.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public int setPendingExtractEncryptionStateForDisabledEncryption(int siteId) {
        return m_flowService.isMaestroFlowEditingV1Enabled(siteId) && isFlowDraftsEAREnabled() && isExtractEncryptionEnabled() ? m_flowDraftEncryptionHelper.setPendingExtractEncryptionStateForDisabledEncryption(siteId) : 0;
    }

    /**
     * Encrypts a single extract of a draft, with the lookup made for the WRITE action. No feature
     * flags are checked here.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public EncryptFlowDraftExtractResult encryptFlowDraftExtract(IAuthenticatedUser authenticatedUser, String draftLuid,
            String dataId, String sosType) {
        final FlowDraftEntity flowDraftEntity = m_flowDraftManager.tryGetFlowDraft(authenticatedUser, draftLuid, FlowDraftAction.WRITE);
        return m_flowDraftEncryptionHelper.encryptFlowDraftExtract(authenticatedUser, flowDraftEntity, dataId, sosType);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public int setPendingExtractEncryptionStateForEnforcedEncryption(int siteId) {
        // All three gates must pass: editing for the site, the drafts EAR flag and extract
        // encryption. Otherwise the helper is never called and 0 drafts are touched.
        return m_flowService.isMaestroFlowEditingV1Enabled(siteId) && isFlowDraftsEAREnabled() && isExtractEncryptionEnabled() ? m_flowDraftEncryptionHelper.setPendingExtractEncryptionStateForEnforcedEncryption(siteId) : 0;
    }

    /**
     * Returns the IDs the helper marked for rekeying, or an empty list when any of the three gates
     * fails.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public List<Integer> setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts(int siteId) {
        return m_flowService.isMaestroFlowEditingV1Enabled(siteId) && isFlowDraftsEAREnabled() && isExtractEncryptionEnabled() ? m_flowDraftEncryptionHelper.setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts(siteId) : Collections.emptyList();
    }

    /**
     * The site-specific V1 check and both encryption flags must pass. Matching drafts are then
     * joined with their flows in one batch.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public List<IFlowDraft> findFlowDraftsByExtractEncryptionState(int siteId, ExtractEncryptionState extractEncryptionState) {
        if (!(m_flowService.isMaestroFlowEditingV1Enabled(siteId) && isFlowDraftsEAREnabled() && isExtractEncryptionEnabled())) {
            return Collections.emptyList();
        }
        return toFlowDraftsWithFlows(m_flowDraftEncryptionHelper.findFlowDraftsByExtractEncryptionState(siteId, extractEncryptionState));
    }

    /**
     * Wraps the drafts with their flows, looked up in one batch as the service process user.
     * Drafts without a flow, or whose flow was not returned, get a null flow.
     */
    private List<IFlowDraft> toFlowDraftsWithFlows(final List<FlowDraftEntity> flowDraftEntities) {
        // Null flow IDs are filtered out so that only real flows are requested.
        final Collection<Integer> flowIds = flowDraftEntities.stream().map(FlowDraftEntity::getFlowId)
            .filter(Objects::nonNull).collect(Collectors.toList());
        // This is the no-argument form of getAuthenticatedServiceProcessUser, not the
        // site-specific one. A duplicate flow ID from the flow service would make Collectors.toMap
        // throw.
        final Map<Integer, IFlow> flowLookupMap = m_flowService.getFlowsForIds(m_authorizationService.getAuthenticatedServiceProcessUser(), flowIds)
            .stream().collect(Collectors.toMap(ISearchServiceItem::getId, Function.identity()));
        return flowDraftEntities.stream()
            .map(flowDraftEntity -> (IFlowDraft) new FlowDraftImpl(flowDraftEntity,
                flowDraftEntity.getFlowId() == null ? null : flowLookupMap.get(flowDraftEntity.getFlowId())))
            .collect(Collectors.toList());
    }

    /**
     * Decrypts and unpacks a draft's files for export, and returns the two resulting data IDs as a
     * pair.
     */
    @Override
    public Pair<String, String> getDecryptedFilesForExport(IAuthenticatedUser svcUser, int flowDraftId) {
        verifyWebEditingEnabled(svcUser);
        checkFlowDraftsEARFlag();
        // Only the service process user gets past this point. The gates above throw before it for
        // a disabled site or flag.
        m_flowDraftPermissionsManager.verifyUserIsServiceProcessUser(svcUser);

        FlowDraftEntity flowDraftEntity = m_flowDraftManager.tryGetFlowDraft(svcUser, flowDraftId, FlowDraftAction.ENCRYPTION_AT_REST);
        // Both conditions are required. A draft with no extracts also reaches the exception below,
        // even though the message speaks only of already decrypted files.
        if (Boolean.TRUE.equals(flowDraftEntity.getDataEngineExtracts()) && ExtractEncryptionState.fromValue(flowDraftEntity.getExtractEncryptionState()).isEncrypted()) {
            com.elverel.utils.Pair decryptedDataIds = m_flowDraftEncryptionHelper.decryptAndUnpackFilesForExport(svcUser, flowDraftEntity);
            // The pair's two elements are cast to String and copied into a commons-lang Pair in
            // the same order.
            return Pair.of((String) decryptedDataIds.first, (String) decryptedDataIds.second);
        }

        throw new TableauRuntimeException("Cannot decrypt flow draft files for export, they are already decrypted",
                new ServerStatusInfo(new TableauErrorCode(726885651), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }

    /**
     * Short-circuits to false when editing is off, so the manager is not queried in that case.
     */
    public boolean isUserOwner(IAuthenticatedUser authenticatedUser, int userId) {
        return isEditingFlowsEnabled(authenticatedUser) && m_flowDraftManager.isUserOwnerOfAnyNonVirtualFlowDrafts(authenticatedUser, userId);
    }

    /**
     * Delegates to the manager with no feature gate, as do the other internal unparented-draft
     * methods below.
     */
    public int getUnparentedFlowDraftCountInternal(IAuthenticatedUser authenticatedUser) {
        return m_flowDraftManager.getUnparentedFlowDraftCountInternal(authenticatedUser);
    }

    public int getUnparentedFlowDraftCountBySiteInternal(IAuthenticatedUser authenticatedUser, int siteId) {
        return m_flowDraftManager.getUnparentedFlowDraftCountBySiteInternal(authenticatedUser, siteId);
    }

    public List<IFlowDraft> getUnparentedFlowDraftsPagedInternal(IAuthenticatedUser authenticatedUser, int siteId, int startId, int maxItems) {
        return m_flowDraftManager.getUnparentedFlowDraftsPagedInternal(authenticatedUser, siteId, startId, maxItems);
    }

    public List<Integer> getExistingUnparentedFlowDraftIdsInternal(IAuthenticatedUser authenticatedUser, List<Integer> flowDraftIds) {
        return m_flowDraftManager.getExistingUnparentedFlowDraftIdsInternal(authenticatedUser, flowDraftIds);
    }

    /**
     * This provider declares FLOW_DRAFT as the one content type it handles.
     */
    public List<ContentType> handledContentTypes() {
        return Collections.singletonList(ContentType.FLOW_DRAFT);
    }

    public IContentItem getItemById(IAuthenticatedUser authenticatedUser, ContentType contentType, int id) {
        throw new NotImplementedException("Not implemented");
    }

    public IContentItem getByLuid(IAuthenticatedUser authenticatedUser, ContentType contentType, UUID luid) {
        throw new NotImplementedException("Not implemented");
    }

    public IContentItem createContent(IAuthenticatedUser authenticatedUser, String defaultName, IContentItem parent, UUID luid) {
        throw new NotImplementedException("Not implemented");
    }

    public Collection<IContentItem> getContentItems(IAuthenticatedUser authenticatedUser, ContentType contentType, Collection<UUID> luids) {
        throw new NotImplementedException("Not implemented");
    }

    public IContentItem updateContent(IAuthenticatedUser authenticatedUser, UUID luid, UpdateContentParams updateParams) {
        throw new NotImplementedException("Not implemented");
    }

    public void deleteContent(IAuthenticatedUser authenticatedUser, UUID luid) {
        throw new NotImplementedException("Not implemented");
    }

    public List<Integer> getContentIdsForProjects(IAuthenticatedUser authenticatedUser, Collection<Integer> projectIds, int siteId, int startId, int maxItems) {
        throw new NotImplementedException("Not implemented");
    }

    /**
     * When editing is off for the caller, the transfer is skipped silently with no log entry or
     * error.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void transferOwnership(IAuthenticatedUser authenticatedUser, int fromUserId, int toUserId) {
        // Ownership transfer needs only flow editing for the caller.
        if (isEditingFlowsEnabled(authenticatedUser)) {
            m_flowDraftManager.transferFlowDraftOwnership(authenticatedUser, fromUserId, toUserId);
        }
    }

    /**
     * Global V1 editing flag from the flow service. It is used as the gate for several listing and
     * counting methods here.
     */
    public boolean isMaestroFlowEditingV1Enabled() {
        return m_flowService.isMaestroFlowEditingV1Enabled();
    }

    /**
     * Records a new editing session on the draft when editing and both encryption flags are on,
     * and otherwise only logs at debug level. Unlike session removal, the caller is not required
     * to be the service process user.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void sessionCreatedForDraft(IAuthenticatedUser authenticatedUser, int flowDraftId, String sessionId) {
        if (isEditingFlowsEnabled(authenticatedUser) && isFlowDraftsEAREnabled() && isExtractEncryptionEnabled()) {
            m_flowDraftManager.sessionCreatedForDraft(authenticatedUser, flowDraftId, sessionId);
            return;
        }
        LOGGER.debug("Flow drafts not available because web editing or EAR is not enabled for user {} on site {}. ",
            authenticatedUser.getUserId(), authenticatedUser.getSiteId());
    }

    /**
     * Removes an editing session and may queue an extract job. When a gate fails it logs at debug
     * level and does nothing else.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void sessionRemovedForDraft(IAuthenticatedUser authenticatedUser, int flowDraftId, String sessionId) {
        if (isEditingFlowsEnabled(authenticatedUser) && isFlowDraftsEAREnabled() && isExtractEncryptionEnabled()) {
            // The caller must be the service process user.
            m_flowDraftPermissionsManager.verifyUserIsServiceProcessUser(authenticatedUser);
            // The draft is loaded with the WRITE action, since removing a session changes it.
            final FlowDraftEntity flowDraft = m_flowDraftManager.tryGetFlowDraft(authenticatedUser, flowDraftId, FlowDraftAction.WRITE);
            LOGGER.info("Comparing session for draft id {}, draft luid {} with last session id of {} and removed session id of {}",
                flowDraftId, flowDraft.getLuid(), flowDraft.getLastSessionId(), sessionId);
            // Only the draft's last session (or none recorded) is removed; other sessions are ignored.
            if (flowDraft.getLastSessionId() == null || flowDraft.getLastSessionId().equals(sessionId)) {
                LOGGER.info("Removing session for draft id {}, draft luid {} with last session id of {}", flowDraftId, flowDraft.getLuid(), sessionId);
                // The manager records the removal first, and the same entity is then passed on to
                // decide whether a pending encryption job should be queued.
                m_flowDraftManager.sessionRemovedForDraft(flowDraft);
                queueEndOfSessionExtractJobIfNeeded(authenticatedUser, flowDraft);
            }
            return;
        }
        LOGGER.debug("Flow drafts not available because web editing or EAR is not enabled for user {} on site {}. ",
            authenticatedUser.getUserId(), authenticatedUser.getSiteId());
    }

    /**
     * Once a flow draft has no more editing sessions, queues an extract job to reconcile a pending
     * extract encryption state of the flow draft, if it has one.
     *
     * @param authenticatedUser the user initiating the request
     * @param flowDraftEntity the flow draft entity
     */
    private void queueEndOfSessionExtractJobIfNeeded(IAuthenticatedUser authenticatedUser, FlowDraftEntity flowDraftEntity) {
        // Drafts without extracts, including a null extracts flag, need no job.
        if (Boolean.TRUE.equals(flowDraftEntity.getDataEngineExtracts())) {
            // The set holds the integer values of the pending states, so the comparison below is
            // between the entity's stored integer and those values. A null state matches nothing.
            Set<?> pendingEncryptionStates = Stream.of(ExtractEncryptionState.values())
                    .filter(ExtractEncryptionState::isPendingState)
                    .map(ExtractEncryptionState::value)
                    .collect(Collectors.toSet());
            if (pendingEncryptionStates.contains(flowDraftEntity.getExtractEncryptionState())) {
                ExtractEncryptionState pendingEncryptionState = ExtractEncryptionState.fromValue(flowDraftEntity.getExtractEncryptionState());
                LOGGER.info("Flow draft {} has no more editing sessions. Queuing extract job to reconcile {} state", flowDraftEntity.getId(), pendingEncryptionState);
                IFlow flow = flowDraftEntity.getFlowId() == null ? null : m_flowService.getFlow(authenticatedUser, flowDraftEntity.getFlowId());
                // The job type is derived from the pending state. queueFlowDraftExtractJob may
                // return null when sessions are still open, and that result is ignored.
                queueFlowDraftExtractJob(authenticatedUser, new FlowDraftImpl(flowDraftEntity, flow), m_flowDraftEncryptionHelper.getEncryptionJobType(pendingEncryptionState));
            }
        }
    }

    /**
     * A site ID below 1 produces only a warning. The check still goes to the flow service with
     * that same site ID.
     */
    private boolean isEditingFlowsEnabled(IAuthenticatedUser authenticatedUser) {
        if (authenticatedUser.getSiteId() < 1) {
            LOGGER.warn("FlowDraftService.isEditingFlowsEnabled called for user {} (isServiceProcessUser: {}) with invalid site id: {}", authenticatedUser.getUserId(),
                    authenticatedUser.isServiceProcessUser(), authenticatedUser.getSiteId());
        }
        return m_flowService.isEditingFlowsEnabledForUser(authenticatedUser, authenticatedUser.getSiteId());
    }

    /**
     * Gate used by most public methods. It throws ForbiddenOperationException with
     * FLOW_WEB_EDITING_DISABLED_ON_SITE when editing is off for the user.
     */
    private void verifyWebEditingEnabled(IAuthenticatedUser authenticatedUser) {
        if (!isEditingFlowsEnabled(authenticatedUser)) {
            LOGGER.debug("Flow drafts not available because web editing is not enabled for user {} on site {}. ", authenticatedUser.getUserId(), authenticatedUser.getSiteId());
            throw new ForbiddenOperationException(FlowErrorCode.FLOW_WEB_EDITING_DISABLED_ON_SITE);
        }
    }

    /**
     * Extract encryption setting from the admin service. Together with the drafts EAR flag it
     * gates every encryption path here.
     */
    public boolean isExtractEncryptionEnabled() {
        return m_adminService.isExtractEncryptionEnabled();
    }

    public boolean isFlowDraftsEAREnabled() {
        // Read from configuration on every call rather than cached.
        return m_app.getBool("features.FlowDraftsEaR");
    }

    /**
     * Unlike the gates that return empty results, this one throws UnsupportedOperationException
     * unless both flags are on.
     */
    private void checkFlowDraftsEARFlag() {
        if (!(isFlowDraftsEAREnabled() && isExtractEncryptionEnabled())) {
            throw new UnsupportedOperationException("Encryption at Rest for flow drafts is not enabled.");
        }
    }

    /**
     * Per-site storage totals from the manager, with no feature gate.
     */
    public Map<Integer, Long> getTotalStorageUsed(IAuthenticatedUser authenticatedUser, Set<Integer> siteIds) {
        return m_flowDraftManager.getTotalStorageUsed(authenticatedUser, siteIds);
    }

    /**
     * Returns drafts as content items for internal callers, or an empty list when the V1 flag is
     * off.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public List<IContentItem> getFlowDraftsForInternalOperation(IAuthenticatedUser authenticatedUser, Collection<Integer> projectIds, int startId, int maxItems) {
        if (!isMaestroFlowEditingV1Enabled()) {
            LOGGER.info("MaestroFlowEditingV1 feature flag disabled, returning empty list of draft ids.");
            return Collections.emptyList();
        }
        // Drafts are wrapped with a null flow, and no flow lookup is made.
        return m_flowDraftManager.getFlowDraftsForProjects(authenticatedUser, projectIds, startId, maxItems).stream()
            .map(flowDraftEntity -> (IContentItem) new FlowDraftImpl(flowDraftEntity, null)).collect(Collectors.toList());
    }

    /**
     * Single-LUID form of the batch lookup. A null LUID is rejected with InvalidParameterException
     * before List.of is called, and List.of would also reject null.
     */
    @Override
    public PermissionData getPermissionDataByLuid(final IAuthenticatedUser authUser,
                                                  final ContentType type,
                                                  final UUID luid,
                                                  final PermissionDataParams permissionDataParams) {
        if (luid == null) {
            throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS);
        }
        // The batch map is keyed by LUID string, so the lookup key below uses the UUID's string
        // form.
        final Map<String, PermissionData> permissionDataMap = getPermissionDataByLuids(authUser, type, List.of(luid), permissionDataParams);
        final String sLuid = luid.toString();
        if (permissionDataMap.containsKey(sLuid)) {
            return permissionDataMap.get(sLuid);
        }
        // A LUID that the batch result does not contain, whether missing or filtered out by the
        // manager, becomes NotFoundException.
        throw new NotFoundException(CommonErrorCode.FLOW_DRAFT_NOT_FOUND, String.format("Could not find flow draft with luid [%s].", sLuid));
    }

    /**
     * Only FLOW_DRAFT is accepted. Any other content type is rejected before the manager is
     * called.
     */
    @Override
    public Map<String, PermissionData> getPermissionDataByLuids(final IAuthenticatedUser authUser,
                                                                final ContentType contentType,
                                                                final List<UUID> flowDraftLuidList,
                                                                final PermissionDataParams permissionDataParams) {
        if (ContentType.FLOW_DRAFT != contentType) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, String.format("Unexpected content type: [%s]", contentType));
        }

        return m_flowDraftManager.getPermissionDataForLuids(authUser, flowDraftLuidList, permissionDataParams);
    }

    /**
     * Joins one draft with its flow from the prebuilt map and refreshes it through the manager. A
     * draft whose flow ID is not a key in the map gets a null flow.
     */
    private FlowDraftImpl _lambda$getDraftsByIdsInternal$1(final Map flowLookupMap,
                                                          final FlowDraftEntity draftEntity) {
        return m_flowDraftManager.refreshDraftIfVirtualAndCreateImpl(draftEntity, (IFlow)flowLookupMap.getOrDefault(draftEntity.getFlowId(), null));
    }

}
