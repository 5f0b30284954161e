package com.elverel.domain.content.flows;

import com.google.common.collect.Lists;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.content.flows.permissions.FlowActionsPermissionsHelper;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.exceptions.ChangeOwnerPermissionDeniedException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.GuestCannotBeOwnerException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.UnencryptedAttribute;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.keychain.Keychain;
import com.elverel.model.auditing.IAuditService;
import com.elverel.server.status.reporting.TableauErrorSource;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service for published flows: flow model results, failed-run bookkeeping and flow ownership
 * changes.
 */
@Component("VizPortalFlowService")
@UseDelayedInstantiationProxy(justification = "Unavoidable circular dependencies")
public class FlowService extends PublishedResourceService<Flow> implements IFlowService, IContentPermissionProvider, IContentProvider {

    protected Logger m_logger                                            = LoggerFactory.getLogger(FlowService.class);

    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;
    private final IFlowDao m_flowDao;
    private final IDataConnectionDao m_dataConnectionDao;
    private final IDataConnectionService m_dataConnectionService;
    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final FlowActionsPermissionsHelper m_flowActionsPermissionsHelper;
    private final IAuditService m_auditService;
    private final FlowModelManager m_flowModelManager;
    private IPendingItemsTrackerFactory     m_trackerFactory;
    private final IVizportalNotificationService m_vizportalNotificationService;

    @Transactional
    public IFlowModel recordFlowModelGenerationResults(IAuthenticatedUser user, int flowId, String dataId) {
        int siteId = user.getSiteId();
        if (siteId < 1) {
            throw new IllegalArgumentException("User must have valid site ID.");
        }
        checkServiceProcessUserPermissions(user);
        IFlowModel flowModel = m_flowModelManager.createOrUpdateFlowModel(flowId, dataId, siteId, null);
        // A model counts as ready only when data was produced and the model was stored
        m_vizportalNotificationService.publish(dataId != null && flowModel != null ? Topic.FLOW_MODEL_READY : Topic.FLOW_MODEL_FAILED,
                new FlowEventParams(flowId, siteId));
        return flowModel;
    }

    @Override
    public void createStepRunsAndErrorsForOutputSteps(IAuthenticatedUser svcProcessUser, IFlowRun flowRun,
                                                      int flowRunSpecId, TableauErrorSource tableauErrorSource,
                                                      String errorType, String errorMessage, boolean includeDeletedOutputSteps, Integer taskId) {
        Integer flowRunId = null;
        Date startedAt = new Date();
        Integer userId = null;
        Integer backgroundJobId = null;
        if (flowRun != null) {
            flowRunId = flowRun.getId();
            startedAt = flowRun.getStartedAt();
            userId = flowRun.getUserId();
            backgroundJobId = flowRun.getBackgroundJobId();
        }

        int siteId = svcProcessUser.getSiteId();
        // With no output steps, a failed run is still written, but it has no step runs and no
        // errors.
        List<IFlowOutputStep> outputSteps = findFlowOutputStepsByRunSpecId(svcProcessUser, flowRunSpecId, includeDeletedOutputSteps);

        FlowRunParams flowRunParams = new FlowRunParams.Builder()
                .setSiteId(siteId)
                .setFlowRunSpecId(flowRunSpecId)
                .setFlowRunId(flowRunId)
                .setUserId(userId)
                .setStartedAt(startedAt)
                .setCompletedAt(new Date())
                .setTaskId(taskId)
                .setProgress(100)
                .setFinishCode(IFlowService.FinishCode.Failure)
                .setBackgroundJobId(backgroundJobId)
                .build();

        List<FlowOutputStepRunParams> flowOutputStepRunParams = new ArrayList<>();
        for (IFlowOutputStep step : outputSteps) {
            // Each step run starts and completes now, at 100 progress with a Failure finish code,
            // keeping the step's datasource ID.
            flowOutputStepRunParams.add(new FlowOutputStepRunParams(
                    step.getStepId(),
                    new Date(),
                    new Date(),
                    100,
                    IFlowService.FinishCode.Failure,
                    0L,
                    null,
                    step.getDatasourceId()
            ));
        }

        // The returned run replaces the argument, so the errors below refer to the run that was
        // actually stored, even one created here.
        flowRun = createOrUpdateFlowRunWithStepRuns(svcProcessUser, flowRunParams, flowOutputStepRunParams);

        // Create Flow run error.
        flowRunParams = new FlowRunParams.Builder()
                .setSiteId(flowRunParams.getSiteId())
                .setFlowRunSpecId(flowRunParams.getFlowRunSpecId())
                .setFlowRunId(flowRun.getId())
                .setUserId(flowRun.getUserId())
                .setStartedAt(flowRun.getStartedAt())
                .setCompletedAt(flowRunParams.getCompletedAt())
                .setTaskId(flowRunParams.getTaskId())
                .setProgress(flowRunParams.getProgress())
                .setFinishCode(flowRunParams.getFinishCode())
                .setBackgroundJobId(flowRun.getBackgroundJobId())
                .build();

        // One error is built per output step, all with the same type and message. The source is
        // stored as the enum constant's name.
        List<FlowRunErrorParams> flowRunErrorParams = new ArrayList<>();
        for (IFlowOutputStep step : outputSteps) {
            flowRunErrorParams.add(new FlowRunErrorParams(
                    Integer.valueOf(flowRun.getId()),
                    flowRunSpecId,
                    step.getStepId(),
                    errorType,
                    errorMessage,
                    null,
                    null,
                    "",
                    tableauErrorSource.name(),
                    Integer.valueOf(siteId)));
        }

        // A failure while writing errors is logged and swallowed, so the failed step runs stay
        // saved. The logged run ID is the one passed in, which is null when the run was created
        // here.
        try {
            createOrUpdateFlowRunErrorWithStepRunErrors(svcProcessUser, flowRunParams, flowRunErrorParams);
        } catch (Exception e) {
            m_logger.error("Creating Flow run error failed. Spec ID: {}. Flow Run ID: {}.", flowRunSpecId, flowRunId, e);
        }
    }

    private void verifyUserIsServiceProcessUserOrSystemAdmin(IAuthenticatedUser svcProcessUser) {
        if (!svcProcessUser.isServiceProcessUser() && !svcProcessUser.isSystemAdmin()) {
            m_logger.info("Calling user has insufficient role privileges to perform the requested operation. User ID={}", svcProcessUser.getUserId());
            throw new PermissionDeniedException(CommonErrorCode.INSUFFICIENT_ROLE_PRIVILEGES);
        }
    }

    private static boolean isNotPackaged(Map attrMap) {
        return !String.valueOf(true).equals(attrMap.get("isPackaged"));
    }

    /**
     * Changes one flow's owner to the caller and always returns null. The old owner ID is put into
     * the audit builder before any other check.
     */
    private Object setFlowOwnerAction(IAuthenticatedUser caller, int flowId, BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder, int newOwnerId) {
        checkMaestroFeatureFlag();
        Flow flow = m_flowDao.findBySiteIdAndId(caller.getSiteId(), flowId);
        if (flow == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "Flow with id " + flowId + " could not be found.");
        }
        int oldUserId = flow.getOwnerId();
        auditEventDataBuilder.withOldOwnerId(oldUserId);
        // A no-op change returns before the feature and permission checks, so it succeeds even
        // when changing owner is disabled.
        if (oldUserId == newOwnerId) { //old owner new owner are the same no need to change anything.
            return null;
        }
        if (!m_flowActionsPermissionsHelper.isActionEnabled(ContentAction.CHANGE_OWNER)) {
            throw new FeatureNotEnabledException(FlowErrorCode.FLOW_CHANGE_OWNER_DISABLED, "Changing flow owner is not enabled");
        }
        if (!m_flowActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_OWNER, caller, flow)) {
            throw new ChangeOwnerPermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
        }
        List<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsers(caller, Lists.newArrayList(newOwnerId)));
        // An empty result also covers a user the caller cannot see.
        if (users.size() == 0) {  // newOwnerId not found;
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User with id " + newOwnerId + " could not be found.");
        }
        IUser newOwner = users.get(0);
        // Ownership can only be taken by the caller, never given to someone else.
        if (caller.getUserId() != newOwner.getId()) {
            throw new ChangeOwnerPermissionDeniedException(FlowErrorCode.FLOW_CHANGE_OWNER_TO_NOT_CURRENT_USER, "New owner cannot be other than the current user.");
        }
        if (newOwner.isGuest()) {
            throw new GuestCannotBeOwnerException(FlowErrorCode.FLOW_CHANGE_OWNER_TO_GUEST, "New owner cannot be guest.");
        }

        // The owner is set before credentials are stripped. Passwords for non-managed OAuth are
        // removed from both the flow keychain and its data connections.
        flow.setOwnerId(newOwner.getId());

        //remove credentials we don't have permissions to use from Flow opaque blob in Flow.EmbeddedAndAssetKey
        UnencryptedAttribute ksDoc = m_encryptedAttributesService.decryptAttribute(flow.getEmbeddedAndAssetKey());
        Keychain keychain = new Keychain(ksDoc.getPlainText());
        keychain.deletePasswordsForNonManagedOAuthKeychain();
        flow.setEmbeddedAndAssetKey(m_encryptedAttributesService.encryptAttribute(keychain.getString()));

        //remove credentials we don't have permissions to use from DataConnections associated to this Flow
        List<IDataConnection> dataConnections = m_dataConnectionDao.findByFlowId(flowId);
        List<Integer> dataConnectionids = dataConnections.stream().map((IDataConnection dc) -> dc.getId()).collect(Collectors.toList());
        // Data connection passwords are removed as the service process user, not as the caller.
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        m_dataConnectionService.removeDCPasswordsForNonManagedOAuth(svcProcessUser, dataConnectionids);

        // The old owner is looked up with the caller's visibility and may still throw after the
        // flow has been changed.
        IUser oldOwner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(caller, oldUserId));

        // Audit, reindexing and notifications run only after every change above has succeeded.
        m_auditService.auditSetFlowOwner(caller.getUserId(), new FlowImpl(flow), oldOwner, newOwner);
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, flowId);
        m_trackerFactory.getPendingItemsTracker().scheduleOwnerChangeNotification(ContentType.FLOW.name(), flowId);
        m_vizportalNotificationService.publish(Topic.FLOW_OWNER_CHANGED,
                FlowEventParams.builder()
                        .setFlowId(flowId)
                        .setSiteId(flow.getSiteId())
                        .setAffectsDerivedPermissions(true)
                        .build());
        return null;
    }

    /**
     * Moves every flow owned by oldUserId to newUserId and always returns null. Only the service
     * process user may call it.
     */
    private Object transferFlowsOwnershipAction(IAuthenticatedUser caller, int oldUserId, BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder, int newUserId) {
        if (!caller.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user can transfer flows ownership");
        }
        // Offset 0 and limit Integer.MAX_VALUE load every matching ID in one call. An empty list
        // records no content and changes nothing.
        List<Integer> flowIds = m_flowDao.findIdsOwnedByUserIds(Lists.newArrayList(oldUserId), 0, Integer.MAX_VALUE);
        auditEventDataBuilder.withContentIds(flowIds);

        // A single tracker is fetched once and reused for every flow.
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        for (int flowId : flowIds) {
            Flow flow = m_flowDao.findById(flowId);
            flow.setOwnerId(newUserId);
            // clear key
            flow.setEmbeddedAndAssetKey(null);
            tracker.scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, flowId);
            tracker.scheduleOwnerChangeNotification(ContentType.FLOW.name(), flowId);
            m_vizportalNotificationService.publish(Topic.FLOW_OWNER_CHANGED,
                    FlowEventParams.builder()
                            .setFlowId(flowId)
                            .setSiteId(flow.getSiteId())
                            .setAffectsDerivedPermissions(true)
                            .build());
        }
        return null;
    }
}
