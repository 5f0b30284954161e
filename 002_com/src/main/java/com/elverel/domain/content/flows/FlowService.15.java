package com.elverel.domain.content.flows;
import com.elverel.auditing.events.AuditHistoryEventWrapper;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.flows.auditevent.FlowOwnerChangeAuditEventHelpers;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.dao.IFlowRunSpecDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.permissions.FlowActionsPermissionsHelper;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.model.auditing.IAuditService;
import java.util.Collections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service for flow content; created behind a delayed-instantiation proxy because of
 * circular dependencies with other beans.
 */
@Component("VizPortalFlowService")
@UseDelayedInstantiationProxy(justification = "Unavoidable circular dependencies")
public class FlowService extends PublishedResourceService<Flow> implements IFlowService, IContentPermissionProvider,
    IContentProvider {

    protected Logger m_logger = LoggerFactory.getLogger(FlowService.class);

    private final IFlowDao                            m_flowDao;
    private final IFlowRunSpecDao                     m_flowRunSpecDao;
    private final IFlowRunService                     m_flowRunService;
    private final FlowActionsPermissionsHelper        m_flowActionsPermissionsHelper;
    private final FlowStepHelper                      m_flowStepHelper;
    private final IFavoritesService                   m_favoritesService;
    private final IAuditService                       m_auditService;
    private final FlowRunSpecHelper m_flowRunSpecHelper;
    private IPendingItemsTrackerFactory               m_trackerFactory;
    private final IVizportalNotificationService       m_vizportalNotificationService;
    private final IFeatureActivationService           m_featureActivationService;
    private final ILocationService                    m_locationService;
    private final FlowOwnerChangeAuditEventHelpers m_flowOwnerChangeAuditEventHelpers;

    /* Renames the flow with the given id and returns the resulting name. */
    @Transactional
    public String setFlowNameById(
            IAuthenticatedUser user,
            int flowId,
            String name
    )
    {
        checkMaestroFeatureFlag();
        // Check permissions and see if flow exists and assigned name is unique
        Flow flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
        // The lookup is scoped to the caller's site, so a flow id from another site is reported as
        // not found.
        if (flow == null) {
            throw new NotFoundException(
                    CommonErrorCode.FLOW_NOT_FOUND,
                    "Flow with id " + flowId + " could not be found."
            );
        }
        // Existence is checked before permission, so a missing flow gives not-found rather than
        // permission-denied.
        if (!m_flowActionsPermissionsHelper.canPerformAction(
                ContentAction.CHANGE_NAME,
                user,
                flow
                )) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " does not have change name permissions for flow " + flow.getId()
            );
        }
        String existingName = flow.getName();
        // String.equals is case-sensitive, so a change that only alters case still goes through
        // the uniqueness check and rename. A null name never matches and also continues.
        if (existingName.equals(name)) {
            // Renaming to the same name, no-op and return
            return existingName;
        }
        // Runs only after the same-name early return, so the flow's current name is never checked
        // against itself.
        nameUniquenessCheck(user, name, flow, existingName);
        m_logger.info("Setting flow name on flow with id " + flowId);
        // Returns the requested name rather than re-reading it from the flow.
        setFlowName(user, flowId, name, flow, existingName);
        return name;
    }

    @Transactional
    public void setFlowNameByLuid(
            IAuthenticatedUser user,
            String luid,
            String name
    )
    {
        // Check permissions and see if flow exists and assigned name is unique
        Flow flow = m_flowDao.findByLuid(user.getSiteId(), luid);
        // Same site-scoped lookup as the id variant, but keyed by luid.
        if (flow == null) {
            throw new NotFoundException(
                    CommonErrorCode.FLOW_NOT_FOUND,
                    "Flow with luid " + luid + " could not be found."
            );
        }
        if (!m_flowActionsPermissionsHelper.canPerformAction(
                ContentAction.CHANGE_NAME,
                user,
                flow
                )) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " does not have change name permissions for flow with luid " + luid
            );
        }
        String existingName = flow.getName();
        // Same-name requests return before the uniqueness check, logging and write.
        if (existingName.equals(name)) {
            // Renaming to the same name, no-op and return
            return;
        }
        nameUniquenessCheck(user, name, flow, existingName);
        m_logger.info("Setting flow name on flow with luid " + luid);
        // setFlowName takes the numeric id, so the luid is resolved through the loaded flow.
        int flowId = flow.getId();
        setFlowName(user, flowId, name, flow, existingName);
    }

    @Transactional
    public void setFlowOwner(IAuthenticatedUser user, int flowId, int newOwnerId) {
        // Built before the change with the single flow id and the new owner id. The same builder
        // is passed into the owner-change call so it can be completed there.
        final BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder = m_flowOwnerChangeAuditEventHelpers
            .getOwnerChangeEventDataBuilder()
            .withContentIds(Collections.singletonList(flowId))
            .withNewOwnerId(newOwnerId);

        final AuditHistoryEventWrapper auditHistoryEventWrapper = new AuditHistoryEventWrapper(
            user,
            auditEventDataBuilder,
            m_flowOwnerChangeAuditEventHelpers
        );

        // The owner change runs inside the audit wrapper, so the audit event is tied to this
        // operation.
        auditHistoryEventWrapper.audit(() -> _lambda$setFlowOwner$17(user, flowId, auditEventDataBuilder, newOwnerId));
    }

}
