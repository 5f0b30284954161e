package com.elverel.domain.content.flows;
import com.elverel.auditing.events.AuditHistoryEventWrapper;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.lock.ILockService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.domain.content.flows.auditevent.FlowOwnerChangeAuditEventHelpers;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.dao.IFlowVersionDao;
import com.elverel.domain.content.flows.documentservice.ParsedFlowUpload;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.permissions.FlowActionsPermissionsHelper;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.exception.PublishingOverwriteException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.keychain.Keychain;
import com.elverel.model.auditing.IAuditService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import java.util.Date;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Flow publishing, lookup, deletion and ownership transfer for VizPortal. The
 * delayed-instantiation proxy breaks circular bean dependencies at startup.
 */
@Component("VizPortalFlowService")
@UseDelayedInstantiationProxy(
        justification="Unavoidable circular dependencies")
public class FlowService extends PublishedResourceService<Flow> implements IFlowService, IContentPermissionProvider, IContentProvider {
    protected Logger m_logger = LoggerFactory.getLogger(FlowService.class);

    private final IPersistenceContextDao m_persistenceContextDao;
    private final ILockService m_lockService;
    private final IAuthorizationService m_authorizationService;
    private final IDatabaseService m_databaseService;
    private final IFlowDao m_flowDao;
    private final IFlowVersionDao m_flowVersionDao;
    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final FlowActionsPermissionsHelper m_flowActionsPermissionsHelper;

    private final IAuditService m_auditService;
    private IPendingItemsTrackerFactory m_trackerFactory;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final ILocationService m_locationService;
    private final FlowOwnerChangeAuditEventHelpers m_flowOwnerChangeAuditEventHelpers;

    /**
     * Publishes a flow into a project within one transaction. It overwrites the flow of the same
     * name when allowOverwrite permits, and creates it otherwise. Afterwards it indexes, audits
     * and notifies.
     */
    @Transactional
    public IFlow updateDatabaseForPersistFlow(
            IAuthenticatedUser authUser,
            String name,
            String description,
            boolean allowOverwrite,
            int projectId,
            String dataId,
            String flowType,
            Keychain keychain,
            long size,
            ParsedFlowUpload parseResults,
            String graphImageSosId,
            String flowDocumentVersion,
            String thumbnailId,
            boolean setEncryptionProperties,
            String languageCode,
            boolean hidden,
            FlowKind flowKind) {
        int siteId = authUser.getSiteId();

        // Looked up as the service process user, so a missing project is reported regardless of
        // what the caller can see.
        IProject project = m_projectService.findBySiteIdAndId(
                m_authorizationService.getAuthenticatedServiceProcessUser(siteId),
                siteId,
                projectId);
        if (project == null) {
            throw new NotFoundException(
                    CommonErrorCode.PROJECT_NOT_FOUND,
                    "Project with id " + projectId + " could not be found."
            );
        }

        /* Lock away any possible concurrent flow publish requests with same name and project */
        String[] lockParams = {Integer.toString(projectId), name};
        // Serializes publishes that target the same project and name. It must come before the
        // lookup below; otherwise two concurrent publishes could both miss an existing flow and
        // each create one with the same name.
        m_lockService.lockOnStringsWithBlocking("FlowPublish", lockParams);
        boolean isOverwritingExistingFlow = false;

         /* Check if we will be updating an existing flow */
        Flow flow = m_flowDao.findByProjectIdAndName(projectId, name);

        Integer previousOwnerId = null;

        if (flow != null) {

            /* Existing flow is being updated */
            isOverwritingExistingFlow = true;

            // Rejected before anything is modified, while the publish lock is already held.
            if (!allowOverwrite) {
                throw new PublishingOverwriteException(
                        /* LOCALE */ "Overwrite forbidden",
                        /* LOCALE */ "",
                        new ServerStatusInfo(new TableauErrorCode(-199492419),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN)
                );
            }

            // On overwrite the caller needs write on the existing flow itself.
            verifyPermissions(
                    authUser.isServiceProcessUser(),
                    authUser.getUserId(),
                    AuthorizableType.FLOW,
                    flow.getId().intValue(),
                    Cap.write);

            ISite site = m_siteService.getSite(authUser, siteId);

            // check that the revision matches site's revision policy
            handleFlowRevision(site, flow);

            // Captured before setOwnerId below replaces it. It stays null for a new flow, so a
            // first publish never counts as an owner change.
            previousOwnerId = flow.getOwnerId();
            IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
            // On overwrite, table sources from the previous publish are dropped first so that
            // createOrUpdateAssociatedEntities below rebuilds them from this upload's parse
            // results rather than adding to them.
            m_databaseService.deleteTableSourceB4ContentRepublish(svcProcessUser, flow.getId(), SourceType.Flow);
        }

        if (flow == null) {
            // There wasn't an existing flow with the same name, so create a new one
            flow = createAndBootstrapFlow(authUser, hidden, flowKind, siteId);
        } else {
            // A version of the flow has been published already, so bump it up
            flow.setContentVersion(flow.getContentVersion() + 1);
        }

        // Update flow object with all the new parsed information that made it in
        Date publishDateUtc = new Date();

        flow.setLastPublishedAt(publishDateUtc);
        flow.setFileType(flowType);
        flow.setSize(size);
        flow.setName(name);
        flow.setGraphImageId(graphImageSosId);
        flow.setDocumentVersion(flowDocumentVersion);
        // With thumbnails disabled, an overwrite keeps the previous thumbnail id.
        if (isFlowThumbnailsEnabled()) {
            flow.setThumbnailId(thumbnailId);
        }
        flow.setReducedDataId(parseResults.getFlowReducedDataId());

        EncryptedAttribute encryptedEmbeddedKeychain = null;
        if (keychain != null) {
            encryptedEmbeddedKeychain = m_encryptedAttributesService.encryptAttribute(keychain.getString());
        }
        // Set even when keychain is null, so an overwrite without a keychain clears the previously
        // embedded one.
        flow.setEmbeddedAndAssetKey(encryptedEmbeddedKeychain);

        flow.setDataId(dataId);

        // The publisher always becomes the owner, so overwriting a flow owned by someone else
        // transfers ownership.
        flow.setOwnerId(authUser.getUserId());

        // A null description keeps the existing text on overwrite; an empty string replaces it.
        if (null != description) {
            flow.setDescription(description);
        }

        m_flowDao.persist(flow);

        //If you need to use the id of the flow, you should call flush and wait for the id column to be populated
        m_persistenceContextDao.flush();

        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // Add the content to the project
        m_locationService.addContentToContainer(serviceProcessUser, ContainerParams.fromProject(projectId), new ContentParams(flow.getId().intValue(), ContentType.FLOW), true, languageCode);
        if (setEncryptionProperties) {
            setEncryptionProperties(keychain, siteId, flow);
        }

        createOrUpdateAssociatedEntities(authUser, flow.getId(), parseResults, isOverwritingExistingFlow, projectId);

        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
                SearchIndexEntityType.FLOW,
                IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN,
                flow.getId());

        IFlow iFlow = new FlowImpl(flow, getFlowTags(flow));

        m_auditService.auditPublishFlow(authUser.getUserId(), iFlow);
        // Integer.equals compares values, not boxed identity. Example: previous owner 12 and
        // publisher 12 gives false, while 12 and 15 gives true.
        boolean flowOwnerChanging = previousOwnerId != null && !previousOwnerId.equals(flow.getOwnerId());
        Topic topic;
        if (isOverwritingExistingFlow) {
            // An owner change takes precedence over a plain update as the topic. The publish audit
            // above runs on every call, and the update audit only on overwrite.
            topic = flowOwnerChanging ? Topic.FLOW_OWNER_CHANGED : Topic.FLOW_UPDATED;
            m_auditService.auditUpdateFlow(authUser.getUserId(), iFlow);
        } else {
            topic = Topic.FLOW_CREATED;
        }

        m_trackerFactory.getPendingItemsTracker().scheduleOwnerChangeNotification(ContentType.FLOW.name(), flow.getId());

        // Suppress notification events for hidden flows when Prometheus flows are enabled
        if (isPrometheusFlowsEnabled(authUser.getSiteLuid()) && Boolean.TRUE.equals(flow.getHidden())) {
            m_logger.info("Skipping publishing to notification service since flow id {} is hidden for site LUID {}", flow.getId(), authUser.getSiteLuid());
        } else {
            m_vizportalNotificationService.publish(topic,
                    FlowEventParams.builder()
                            .setFlowId(flow.getId())
                            .setSiteId(siteId)
                            .setAffectsDerivedPermissions(flowOwnerChanging)
                            .build());
        }

        return iFlow;
    }

    /**
     * Reassigns every flow owned by currUserSystemId to systemUserId and records an owner-change
     * audit event for it.
     */
    @Transactional
    public void transferFlowsOwnership(IAuthenticatedUser service, int currUserSystemId, int systemUserId) {
        BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder =
                m_flowOwnerChangeAuditEventHelpers.getOwnerChangeEventDataBuilder()
                        .withOldOwnerId(currUserSystemId)
                        .withNewOwnerId(systemUserId);
        AuditHistoryEventWrapper historyEventWrapper = new AuditHistoryEventWrapper(
                service,
                auditEventDataBuilder,
                m_flowOwnerChangeAuditEventHelpers);
        // The first flush writes pending entity changes before the ownership transfer runs, so
        // they are not written afterwards over its result. The lambda returns the number of flows
        // transferred.
        historyEventWrapper.audit(() -> {
            m_persistenceContextDao.flush();
            int updatedCount = m_flowDao.transferFlowsOwnership(currUserSystemId, systemUserId);
            m_persistenceContextDao.flush();
            return updatedCount;
        });
    }

    /**
     * Loads a flow with its tags and marks whether any of its versions have extracts that can be
     * encrypted.
     */
    public IFlow getFlow(IAuthenticatedUser user, int flowId) {
        Flow flow = getFlowInternal(user, flowId);
        FlowImpl flowImpl = new FlowImpl(flow, getFlowTags(flow));
        // Mark whether any version of the flow carries extracts that can be encrypted
        flowImpl.setHasEncryptableExtrats(hasVersionsWithExtracts(flowId, flow.getSiteId()));
        return flowImpl;
    }

    /**
     * Fails when the feature is off, the flow is not on the caller's site, or the caller lacks
     * delete permission; otherwise it records an audit entry and deletes.
     */
    @Transactional
    public void deleteFlow(IAuthenticatedUser user, int flowId) {
        checkMaestroFeatureFlag();
        Flow flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
        if (flow == null) {
            throw new NotFoundException(
                    CommonErrorCode.FLOW_NOT_FOUND,
                    "Flow with id " + flowId + " could not be found.");
        }
        if (!m_flowActionsPermissionsHelper.canPerformAction(ContentAction.DELETE, user, flow)) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " does not have delete permissions for flow " + flow.getId());
        }
        // Audited before deletion while the flow's data is still available.
        m_auditService.auditDeleteFlow(user.getUserId(), new FlowImpl(flow));
        deleteFlowLogic(user, flow);
    }

    /**
     * Same checks as deleteFlow, but no delete audit entry is written here.
     */
    @Transactional
    public void deleteFlowInternal(IAuthenticatedUser user, int flowId) {
        checkMaestroFeatureFlag();
        Flow flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
        if (flow == null) {
            throw new NotFoundException(
                    CommonErrorCode.FLOW_NOT_FOUND,
                    "Flow with id " + flowId + " could not be found.");
        }
        if (!m_flowActionsPermissionsHelper.canPerformAction(ContentAction.DELETE, user, flow)) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " does not have delete permissions for flow " + flowId);
        }
        deleteFlowLogic(user, flow);
    }
}
