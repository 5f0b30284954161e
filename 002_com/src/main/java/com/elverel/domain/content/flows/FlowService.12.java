package com.elverel.domain.content.flows;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.UpdateContentParams;
import com.elverel.domain.content.flows.common.observers.FlowChangeCommonObservationSupport;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.dao.IFlowRunSpecDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.metadata.IFlowChangeMetadata;
import com.elverel.domain.content.flows.subscriptions.ISubscriptionFlow;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.subscription.ISubscriptionFlowService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.model.auditing.HistoricalEventType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.CollectionUtils;

@Component("VizPortalFlowService")
@UseDelayedInstantiationProxy(justification = "Unavoidable circular dependencies")
public class FlowService extends PublishedResourceService<Flow> implements IFlowService, IContentPermissionProvider, IContentProvider {

    protected Logger m_logger = LoggerFactory.getLogger(FlowService.class);

    private final IAppConfig m_app;
    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;
    private final IFlowDao m_flowDao;
    private final IFlowRunSpecDao m_flowRunSpecDao;
    private final IFlowRunService m_flowRunService;
    private final ISchedulingService m_schedulingService;
    private final FlowRuntimeOwnerHelper m_flowRuntimeOwnerHelper;
    private final IFeatureActivationService m_featureActivationService;
    private final ISubscriptionFlowService m_subscriptionFlowService;

    private final FlowChangeCommonObservationSupport m_flowChangeObservationSupport;

    @Transactional(propagation = Propagation.REQUIRED)
    private void auditExtractEncryptionActionFailure(int flowId, RuntimeException rex,
                                                     HistoricalEventType encryptFlowExtracts) {
    }

    @Transactional(propagation = Propagation.REQUIRED)
    private void auditExtractEncryptionAction(int flowId, String detail, HistoricalEventType eventType) {
    }

    // --- IContentProvider Methods --- //

    @Override
    public List<ContentType> handledContentTypes() {
        return Lists.newArrayList(ContentType.FLOW);
    }

    public IContentItem getItemById(IAuthenticatedUser user, ContentType contentType, int id) {
        if (contentType == ContentType.FLOW) {
            // A null result becomes NotFoundException, so callers never receive null for a flow.
            IContentItem item = findById(user, id);
            if (item == null) {
                throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND);
            }
            return item;
        }
        // Only ContentType.FLOW is served here. Any other type is a caller error.
        throw new IllegalArgumentException("Flow Service does not handle content type " + contentType);
    }


    @Override
    public IContentItem getByLuid(IAuthenticatedUser user, ContentType contentType, UUID luid) {
        if (contentType == ContentType.FLOW) {
            // The UUID is passed on in its string form.
            IContentItem item = getFlowByLuid(user, luid.toString());
            if (item == null) {
                throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND);
            }
            return item;
        }
        throw new IllegalArgumentException("Flow Service does not handle content type " + contentType);
    }

    @Override
    public IContentItem createContent(IAuthenticatedUser authUser, String name, IContentItem container, UUID contentLuid) {
        throw new NotImplementedException("createContent method is not implemented");
    }

    @Override
    public Collection<IContentItem> getContentItems(IAuthenticatedUser user, ContentType contentType, Collection<UUID> luids) {
        // A null collection is rejected the same way as an empty one, before any lookup.
        if (CollectionUtils.isEmpty(luids)) {
            throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS, "flow luids cannot be null or empty");
        }

        // The HashSet drops duplicate items and does not keep the order of the requested luids.
        return new HashSet<IContentItem>(getFlowsByLuids(user, new ArrayList(luids)));
    }

    @Override
    public void deleteContent(IAuthenticatedUser authUser, UUID luid) {
        throw new NotImplementedException("deleteContent method is not implemented");
    }

    /**
     * Implements IContentProvider
     */
    @Override
    public List<Integer> getContentIdsForProjects(IAuthenticatedUser user,
                                                  Collection<Integer> projectIds,
                                                  int siteId,
                                                  int startId,
                                                  int maxItems) {
        // The siteId argument is not passed on, so the site is taken from the user inside the
        // delegate.
        return getFlowIdsForInternalOperation(user, projectIds, startId, maxItems);
    }

    @Override
    public void transferOwnership(IAuthenticatedUser authenticatedUser, int oldUserId, int newUserId) {
        transferContentOwnership(authenticatedUser, oldUserId, newUserId);
    }

    @Override
    public boolean isUserOwner(IAuthenticatedUser authUser, int userId) {
        return isUserOwnerOfAnyFlows(authUser, userId);
    }

    @Override
    public IContentItem updateContent(IAuthenticatedUser authUser, UUID luid, UpdateContentParams updateContentParams) {
        throw new NotImplementedException("updateContent not implemented");
    }

    @Override
    public void updateFlowRuntimeOwnersFromFlowRun(IAuthenticatedUser svcProcessUser, int flowId, int ownerId, boolean successful, List<Integer> flowOutputStepIds) {
        // This method can only be called by a service process user
        checkServiceProcessUserPermissions(svcProcessUser);

        // Delegate to the helper class
        int siteId = svcProcessUser.getSiteId();
        // The site comes from the service user, so the update targets that user's site and not a
        // site taken from the flow.
        m_flowRuntimeOwnerHelper.updateFlowRuntimeOwners(siteId, flowId, ownerId, successful, flowOutputStepIds);
    }

    @Override
    public void linkFlowOutputStepToTable(IAuthenticatedUser serviceProcessUser, int flowId, String prepFlowOutputStepLuid, int tableId) {
        // This method can only be called by a service process user
        checkServiceProcessUserPermissions(serviceProcessUser);

        // Delegate to the helper class
        int siteId = serviceProcessUser.getSiteId();
        m_flowRuntimeOwnerHelper.linkOutputStepToTable(siteId, flowId, prepFlowOutputStepLuid, tableId);
    }

    @Override
    public void reapFlowRuntimeOwners(IAuthenticatedUser svcProcessUser) {
        // Delegate to the helper class, with the number of rows to delete in each call
        int batchSize = m_app.getInt("vizportal.flow_runtime_owners.reaper_batch_size");
        // The configured batch size caps how many rows each call deletes.
        m_flowRuntimeOwnerHelper.reapFlowRuntimeOwners(svcProcessUser, batchSize);
    }

    @Override
    public List<IContentItem> getFlowsForInternalOperation(IAuthenticatedUser user, Collection<Integer> projectIds, int startId, int maxItems) {
        // Only service process users may list flows this way. An empty projectIds gives an empty
        // list without querying the DAO.
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getName() + " is not a service process user.");
        } else if (!projectIds.isEmpty()) {
            List<Flow> flows = this.m_flowDao.findByProjectIdsPaged(user.getSiteId(), projectIds, startId, maxItems);
            // These items carry no flow run; FlowImpl receives null for it.
            return flows.stream().map((entity) -> new FlowImpl(entity, (IFlowRun) null)).collect(Collectors.toList());
        } else {
            return new ArrayList();
        }
    }

    /**
     * @param authenticatedUser the user attempting to fetch the flow run
     */
    public IFlowRun getFlowRunByLuid(IAuthenticatedUser authenticatedUser, String luid) {
        IFlowRun flowRun = m_flowRunService.getFlowRunByLuid(luid);

        verifyPermissions(authenticatedUser.isServiceProcessUser(), authenticatedUser.getUserId(), AuthorizableType.FLOW, flowRun.getFlowId(), Cap.read);

        return flowRun;
    }

    /**
     * @param user    the user attempting to cancel the job
     * @param luid of the flow run to cancel
     */
    public void cancelFlowRunByLuid(IAuthenticatedUser user, String luid) {
        m_logger.debug("cancelling flow run with luid {}", luid);

        IFlowRun flowRun = m_flowRunService.getFlowRunByLuid(luid);
        Flow flow = getFlowInternal(user, flowRun.getFlowId());

        // Cancelling needs both the RUN_FLOW capability and ownership of the job (or an admin
        // role). Neither one alone is enough.
        boolean userCanRunFlow = canPerformAction(user, Collections.singletonList(ContentAction.RUN_FLOW), flow.getId());

        // the original creator of the job is allowed to cancel it
        // site admins of the site that flow is in can cancel jobs on that flow
        // system admins can cancel any job on any flow
        boolean userOwnsJob = user.isSystemAdmin() || (user.isSiteAdmin() && flow.getSiteId() == user.getSiteId()) ||
                // then whether the job was run by the same user who is attempting to cancel it
                getFlowRunByLuid(user, luid).getUserId() == user.getUserId();

        if (!(userCanRunFlow && userOwnsJob)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " does not have permissions to cancel flow run with luid " + luid + ".");
        }

        // The job is looked up and cancelled as the site's service process user. The caller's
        // permissions were already checked above.
        IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // The scheduler cancels by the background job's luid, not by the flow run luid the caller
        // passed in.
        UUID corresponding_luid = (m_schedulingService.getBackgroundJobById(svcUser, flowRun.getBackgroundJobId())).getLuidUUID();
        m_schedulingService.cancelJob(svcUser, corresponding_luid);
    }

    /**
     * Observers run only in afterCommit, so a rolled-back transaction sends no notification.
     * Spring's registerSynchronization requires transaction synchronization to be active, so this
     * must be called inside a transaction.
     */
    private void notifyObservers(final IFlowChangeMetadata changeMetadata) {
        //avoid notification until transaction is committed: events must always follow actions
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
            @Override
            public void afterCommit() {
                m_flowChangeObservationSupport.notifyObservers(changeMetadata);
            }
        });
    }

    @Override
    public boolean flowRunNotificationsEnabledLegacy(int siteId, int userId) {
        // Flow run emails on the existing backend can be turned off with the
        // DisableSendFlowFailureEmailsInRunFlowWorker feature flag.

        if (m_featureActivationService.isFeatureActive("DisableSendFlowFailureEmailsInRunFlowWorker")) {
            m_logger.debug("Email notifications for flow runs on the existing backend are disabled.");
            return false;
        }

        return flowRunNotificationsEnabledDeprecated(siteId, userId);
    }

    @Override
    public boolean flowRunNotificationsEnabledDeprecated(int siteId, int userId) {
        // Email notifications for Flow runs can be disabled at several levels:
        // - At the TSM level.
        // - At the site level for all users on that site.
        // - At the site level for the specific user.

        if (!m_app.getBool("backgrounder.notifications_enabled")) {
            m_logger.debug("Email notifications for flow runs are disabled at the TSM level");
            return false;
        }

        // The site and user settings are read as the site's service process user, not as the user
        // being notified.
        IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        ISite site = m_siteService.getSite(svcUser, siteId);

        if (!site.isNotificationEnabled()) {
            m_logger.debug("Email notifications for flow runs are disabled for site {}", site.getId());
            return false;
        }

        if (!m_userService.getNotificationEnabledForSiteUser(svcUser, userId)) {
            m_logger.debug("Email notifications for flow runs are disabled for user with ID {} on site {}", userId, site.getId());
            return false;
        }

        return true;
    }

    @Override
    public boolean isEditingFlowsEnabledForUser(IAuthenticatedUser user, int siteId) {
        /**
         * Editing/Creating flows is only enabled for:
         * - Service process users
         * - Users whose site role allows web authoring for flows
         */
        boolean isEditingFlowsEnabledOnSite = m_siteSettingsService.isEditingFlowsEnabled(user, siteId);
        // The site setting gates everyone. Service process users skip only the site-role
        // capability check, not the site setting.
        return isEditingFlowsEnabledOnSite && (user.isServiceProcessUser() || m_authorizationService.userSiteRoleAllowsCapability(user, Cap.web_authoring_for_flows));
    }

    @Override
    public ISubscriptionFlow getSubscriptionFlowForTask(IAuthenticatedUser user, int taskId) {
        ITask task = m_schedulingService.findTaskById(taskId);
        return getSubscriptionFlowForTask(user, task);
    }

    @Override
    public ISubscriptionFlow getSubscriptionFlowForTask(IAuthenticatedUser user, ITask task) {
        // When subscriptions are off for the caller's site, this returns null before the task is
        // inspected.
        final boolean isEnabledOnSite = isFlowSubscriptionEnabledForSite(user.getSiteId());
        if (!isEnabledOnSite) {
            return null;
        }

        // A flow subscription target type is always of type FlowRunSpec
        if (null == task || ITask.TargetType.FlowRunSpec != task.getTargetType()) {
            return null;
        }

        // The run spec is looked up within the caller's site, using the task's target id.
        IFlowRunSpec flowRunSpec = new FlowRunSpecImpl(
                m_flowRunSpecDao.findByIdAndSiteId(task.getTargetId(), user.getSiteId())
        );

        return m_subscriptionFlowService.getSubscriptionForFlowRunSpecAndSchedule(
                user, flowRunSpec, task.getScheduleId()
        );
    }

    private boolean isFlowSubscriptionEnabledForSite(int siteId) {
        return m_subscriptionFlowService.isFlowSubscriptionEnabledForSite(siteId);
    }

    @Override
    public boolean isFlowSubscriptionFeatureFlagEnabled() {
        return m_subscriptionFlowService.isFlowSubscriptionFeatureFlagEnabled();
    }
}
