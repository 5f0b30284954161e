package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class FlowDraftService implements IFlowDraftService, IContentProvider, IContentPermissionProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(FlowDraftService.class);

    private final IFlowService m_flowService;
    private final IProjectService m_projectService;
    private final FlowDraftParamValidator m_flowDraftParamValidator;
    private final FlowDraftManager m_flowDraftManager;
    private final IAuthorizationService m_authorizationService;
    private final IAuditService m_auditService;

    @Override
    public PermissionData getPermissionDataByLuid(final IAuthenticatedUser authUser,
                                                  final ContentType type,
                                                  final UUID luid,
                                                  final PermissionDataParams permissionDataParams) {
        // Rejected up front because List.of throws on a null element, which would surface as a
        // NullPointerException instead of this parameter error.
        if (luid == null) {
            throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS);
        }
        final Map<String, PermissionData> permissionDataMap = getPermissionDataByLuids(authUser, type, List.of(luid), permissionDataParams);
        final String sLuid = luid.toString();
        // A luid missing from the returned map is reported as not found rather than returned as
        // null.
        if (permissionDataMap.containsKey(sLuid)) {
            return permissionDataMap.get(sLuid);
        }
        throw new NotFoundException(CommonErrorCode.FLOW_DRAFT_NOT_FOUND, String.format("Could not find flow draft with luid [%s].", sLuid));
    }

    @Override
    public Map<String, PermissionData> getPermissionDataByLuids(final IAuthenticatedUser authUser,
                                                                final ContentType contentType,
                                                                final List<UUID> flowDraftLuidList,
                                                                final PermissionDataParams permissionDataParams) {
        // Only flow drafts are served here; any other content type is a caller error.
        if (ContentType.FLOW_DRAFT != contentType) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, String.format("Unexpected content type: [%s]", contentType));
        }

        return m_flowDraftManager.getPermissionDataForLuids(authUser, flowDraftLuidList, permissionDataParams);
    }

    private FlowDraftImpl _lambda$getDraftsByIdsInternal$1(final Map flowLookupMap,
                                                          final FlowDraftEntity draftEntity) {
        // A draft whose flow id has no entry in the lookup map gets a null flow.
        return m_flowDraftManager.refreshDraftIfVirtualAndCreateImpl(draftEntity, (IFlow)flowLookupMap.getOrDefault(draftEntity.getFlowId(), null));
    }

    /**
     * rollbackFor Exception makes checked exceptions roll back too, not only unchecked ones as
     * Spring does by default.
     */
    @Override
    @Transactional(rollbackFor = { Exception.class })
    public IFlowDraft save(final IAuthenticatedUser user, final FlowDraftSaveParams flowDraftSaveParams) {
        LOGGER.info("Saving flow draft.  Draft ID = {}; flow ID = {}; project ID = {}; user ID = {}.", flowDraftSaveParams.getDraftId(), flowDraftSaveParams.getFlowId(), flowDraftSaveParams.getProjectId(), user.getUserId());

        verifyWebEditingEnabled(user);
        m_flowDraftParamValidator.verifySaveParams(flowDraftSaveParams);

        // No draft id means a new draft is created; otherwise the existing draft must be writable
        // by this user.
        FlowDraftEntity existingDraftEntity = flowDraftSaveParams.getDraftId() == null ? null :
            m_flowDraftManager.tryGetFlowDraft(user, flowDraftSaveParams.getDraftId(), FlowDraftAction.WRITE);

        // An explicit flow id in the params takes precedence over the flow the existing draft
        // points to.
        final Integer flowId = flowDraftSaveParams.getFlowId() != null ? flowDraftSaveParams.getFlowId() :
            existingDraftEntity != null ? existingDraftEntity.getFlowId() : null;

        final IFlow flow = flowId == null ? null : m_flowService.getFlow(user, flowId);

        // Project lookups run as the site's service process user rather than the caller; the
        // permission check on the result comes later in verifyCanPerformSave.
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        IProject parentProject = null;
        // Project precedence: params, then the existing draft's project, then the flow's parent
        // project. It stays null when none apply.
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

        FlowDraftImpl flowDraft = null;
        // The create and update paths both pass through refreshDraftIfVirtualAndCreateImpl with
        // the same resolved flow.
        if (existingDraftEntity == null) {
            FlowDraftEntity newDraft = new FlowDraftEntity();
            flowDraft = m_flowDraftManager.refreshDraftIfVirtualAndCreateImpl(m_flowDraftManager.createFlowDraft(user, newDraft, flowDraftSaveParams), flow);
        } else {
            flowDraft = m_flowDraftManager.refreshDraftIfVirtualAndCreateImpl(
                m_flowDraftManager.updateFlowDraft(user, existingDraftEntity, flowDraftSaveParams, flow), flow);
        }

        // Only manual saves are audited; other save modes write no audit record.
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

    @Override
    @Transactional(rollbackFor = { Exception.class })
    public boolean deleteDraftByLuid(final IAuthenticatedUser user, final String draftLuid) {
        LOGGER.info("Deleting flow draft. Draft LUID = {}; user ID = {}.", draftLuid, user.getUserId());

        verifyWebEditingEnabled(user);
        // Returns false, rather than throwing, when nothing was deleted, unlike deleteDraftById.
        return m_flowDraftManager.deleteDraftsByLuid(user, Collections.singleton(draftLuid)) > 0;
    }

    @Override
    @Transactional(rollbackFor = { Exception.class })
    public void deleteDraftById(final IAuthenticatedUser user, final int draftId) {
        LOGGER.info("Deleting flow draft. Draft ID = {}; user ID = {}.", draftId, user.getUserId());

        verifyWebEditingEnabled(user);

        // A zero delete count is turned into NotFound, which also rolls back the transaction.
        if (m_flowDraftManager.deleteDraftsById(user, Collections.singleton(draftId)) == 0) {
            throw new NotFoundException(CommonErrorCode.FLOW_DRAFT_NOT_FOUND, "Flow draft with ID " + draftId + " could not be found.");
        }
    }

    /**
     * REPEATABLE_READ keeps the flow and draft reads in this transaction consistent with each
     * other.
     */
    @Override
    @Transactional(rollbackFor = { Exception.class }, isolation = Isolation.REPEATABLE_READ)
    public Optional<IFlowDraft> findDraftForFlow(final IAuthenticatedUser user, final String flowLuid) {
        LOGGER.info("Finding draft for flow. Flow LUID = {}; user ID = {}.", flowLuid, user.getUserId());

        verifyWebEditingEnabled(user);
        final IFlow flow = m_flowService.getFlowByLuid(user, flowLuid);
        // Empty when this user has no draft for the flow; the flow itself must exist or
        // getFlowByLuid decides the outcome.
        final Optional<FlowDraftEntity> draftEntity = m_flowDraftManager.tryGetOptionalDraftForUserAndFlow(user, flow.getId(), FlowDraftAction.READ);
        return draftEntity.map(flowDraftEntity -> m_flowDraftManager.refreshDraftIfVirtualAndCreateImpl(flowDraftEntity, flow));
    }

    @Override
    @Transactional(rollbackFor = { Exception.class }, isolation = Isolation.REPEATABLE_READ)
    public IFlowDraft getDraftById(final IAuthenticatedUser user, final int draftId) {
        LOGGER.info("Getting flow draft. Draft ID = {}; user ID = {}.", draftId, user.getUserId());

        verifyWebEditingEnabled(user);

        final FlowDraftEntity flowDraftEntity = m_flowDraftManager.tryGetFlowDraft(user, draftId, FlowDraftAction.READ);
        // A draft not yet tied to a flow is returned with a null flow.
        final IFlow flow = flowDraftEntity.getFlowId() == null ? null : m_flowService.getFlow(user, flowDraftEntity.getFlowId());

        return m_flowDraftManager.refreshDraftIfVirtualAndCreateImpl(flowDraftEntity, flow);
    }

}
