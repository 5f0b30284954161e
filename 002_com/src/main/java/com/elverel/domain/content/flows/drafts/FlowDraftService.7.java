package com.elverel.domain.content.flows.drafts;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Service class to retrieve and update flow draft metadata objects.
 * The static methods hold the bodies of its woven transactional and logged calls.
 */
@Component
public class FlowDraftService implements IFlowDraftService, IContentProvider, IContentPermissionProvider {
    private static final Logger LOGGER;

    /** Flow service */
    private final IFlowService m_flowService;

    /** Flow draft param validator */
    private final FlowDraftParamValidator m_flowDraftParamValidator;

    /** Flow draft manager */
    private final FlowDraftManager m_flowDraftManager;

    /** Audit service */
    private final IAuditService m_auditService;

    /**
     * Each of these join point descriptors is used exactly once below, either for a makeJP call or
     * as the static part handed to the transaction aspect. Reusing one for a different call would
     * report the wrong method to that aspect.
     */
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static JoinPoint.StaticPart ajc$tjp_35;

    /**
     * Body of the logged rename. Checks that web editing is enabled, validates the name, loads the
     * draft for RENAME and renames it through the manager. It then rebuilds the draft from the
     * renamed entity, all under long-running transaction tracking.
     */
    static final IFlowDraft renameDraft_aroundBody74(FlowDraftService service, IAuthenticatedUser user,
            String draftLuid, String newName, JoinPoint point) {
        LOGGER.info("Renaming flow draft. Draft LUID = {}; user ID = {}.", draftLuid, Integer.valueOf(user.getUserId()));
        service.verifyWebEditingEnabled(user);
        // The parameter is reassigned, so the validated name, not the raw input, is what the
        // manager stores and what is compared below.
        newName = service.m_flowDraftParamValidator.getValidatedDraftName(newName);
        // The RENAME action tells the manager which operation the lookup is for, so the draft is
        // fetched under that action rather than a plain read.
        FlowDraftEntity flowDraftEntity = service.m_flowDraftManager.tryGetFlowDraft(user, draftLuid,
                FlowDraftAction.RENAME);
        FlowDraftManager manager = service.m_flowDraftManager;
        // The join point records the service, the manager as target, and the manager call's
        // arguments, so the tracking aspect can describe the call it wraps.
        JoinPoint renamePoint = Factory.makeJP(ajc$tjp_22, service, manager,
                new Object[] { user, flowDraftEntity, newName });
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // 4112 are the AspectJ closure flags
        FlowDraftEntity result = (FlowDraftEntity) aspect.trackLongRunningTransaction(new FlowDraftService$AjcClosure71(
                new Object[] { service, manager, user, flowDraftEntity, newName, renamePoint })
                .linkClosureAndJoinPoint(4112));
        // A null flow ID means the draft has no linked flow. The flow stays null and the draft
        // entity's own name is used for the comparison.
        IFlow flow = result.getFlowId() == null ? null
                : service.m_flowService.getFlow(user, result.getFlowId().intValue());
        if (!Objects.equals(newName, flow == null ? result.getName() : flow.getName())) {
            LOGGER.info("Tried to rename draft with LUID {}, but name remained unchanged.", draftLuid);
        }
        FlowDraftManager refreshManager = service.m_flowDraftManager;
        // The refresh works on result, the entity returned by the rename, not on the entity loaded
        // before it.
        JoinPoint refreshPoint = Factory.makeJP(ajc$tjp_23, service, refreshManager, result, flow);
        TransactionLoggerAspect refreshAspect = TransactionLoggerAspect.aspectOf();
        return (FlowDraftImpl) refreshAspect.trackLongRunningTransaction(new FlowDraftService$AjcClosure73(
                new Object[] { service, refreshManager, result, flow, refreshPoint })
                .linkClosureAndJoinPoint(4112));
    }

    /**
     * Transactional wrapper. It runs the rename body above inside Spring's annotation transaction
     * aspect, and ajc$tjp_24 identifies the method whose transaction settings apply.
     */
    static final IFlowDraft renameDraft_aroundBody76(FlowDraftService service, IAuthenticatedUser user, String draftLuid,
            String newName, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[] { service, user, draftLuid, newName, point };
        return (IFlowDraft) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowDraftService$AjcClosure75(args), ajc$tjp_24);
    }

    /**
     * The flow name goes through the same draft-name validation as a rename before the manager
     * uses it. The manager's count is returned unchanged.
     */
    static final int decoupleDraftsFromFlow_aroundBody78(FlowDraftService service, IAuthenticatedUser user, int flowId,
            String flowName, int projectId, JoinPoint point) {
        service.verifyWebEditingEnabled(user);
        flowName = service.m_flowDraftParamValidator.getValidatedDraftName(flowName);
        return service.m_flowDraftManager.decoupleDraftsFromFlow(user, flowId, flowName, projectId);
    }

    static final int decoupleDraftsFromFlow_aroundBody80(FlowDraftService service, IAuthenticatedUser user, int flowId,
            String flowName, int projectId, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // The ints are boxed because closure arguments travel as Object[]. The int result is
        // unboxed again when it is returned.
        Object[] args = new Object[] { service, user, Conversions.intObject(flowId), flowName,
                Conversions.intObject(projectId), point };
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowDraftService$AjcClosure79(args), ajc$tjp_25));
    }

    /**
     * Body of the refresh call that rename and lookup wrap in long-running tracking. It only
     * delegates to the manager.
     */
    static final FlowDraftImpl refreshDraftIfVirtualAndCreateImpl_aroundBody82(FlowDraftService service,
            FlowDraftManager manager, FlowDraftEntity flowDraft, IFlow flow, JoinPoint point) {
        return manager.refreshDraftIfVirtualAndCreateImpl(flowDraft, flow);
    }

    /**
     * Returns an empty Optional when the user has no draft for the flow. Otherwise it returns the
     * refreshed draft, with its linked flow if it has one.
     */
    static final Optional getDraftByUserAndFlowId_aroundBody84(FlowDraftService service, IAuthenticatedUser user,
            int flowId, JoinPoint point) {
        LOGGER.info("Getting draft by user and flow ID. User ID = {}; Flow ID = {};", Integer.valueOf(user.getUserId()),
                Integer.valueOf(flowId));
        service.verifyWebEditingEnabled(user);
        // Looked up under the READ action, unlike rename and move.
        Optional optionalFlowDraftEntity = service.m_flowDraftManager.tryGetOptionalDraftForUserAndFlow(user, flowId,
                FlowDraftAction.READ);
        if (!optionalFlowDraftEntity.isPresent()) {
            return Optional.empty();
        }
        FlowDraftEntity flowDraftEntity = (FlowDraftEntity) optionalFlowDraftEntity.get();
        IFlow flow = flowDraftEntity.getFlowId() == null ? null
                : service.m_flowService.getFlow(user, flowDraftEntity.getFlowId().intValue());
        FlowDraftManager manager = service.m_flowDraftManager;
        JoinPoint refreshPoint = Factory.makeJP(ajc$tjp_26, service, manager, flowDraftEntity, flow);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        IFlowDraft flowDraft = (FlowDraftImpl) aspect.trackLongRunningTransaction(new FlowDraftService$AjcClosure83(
                new Object[] { service, manager, flowDraftEntity, flow, refreshPoint })
                .linkClosureAndJoinPoint(4112));
        return Optional.of(flowDraft);
    }

    static final Optional getDraftByUserAndFlowId_aroundBody86(FlowDraftService service, IAuthenticatedUser user,
            int flowId, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[] { service, user, Conversions.intObject(flowId), point };
        return (Optional) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowDraftService$AjcClosure85(args), ajc$tjp_27);
    }

    /**
     * With the MaestroFlowEditingV1 flag off, this returns an empty list without calling the
     * manager. With the flag on, startId and maxItems are passed through unchanged.
     */
    static final List getUnparentedFlowDraftIdsForProjects_aroundBody88(FlowDraftService service,
            IAuthenticatedUser user, Collection projectIds, int startId, int maxItems, JoinPoint point) {
        if (!service.isMaestroFlowEditingV1Enabled()) {
            LOGGER.info("MaestroFlowEditingV1 feature flag disabled, returning empty list of draft ids.");
            return Collections.emptyList();
        }
        return service.m_flowDraftManager.getUnparentedFlowDraftIdsForProjects(user, projectIds, startId, maxItems);
    }

    static final List getUnparentedFlowDraftIdsForProjects_aroundBody90(FlowDraftService service,
            IAuthenticatedUser user, Collection projectIds, int startId, int maxItems, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[] { service, user, projectIds, Conversions.intObject(startId),
                Conversions.intObject(maxItems), point };
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowDraftService$AjcClosure89(args), ajc$tjp_28);
    }

    /**
     * Not gated by the feature flag or the web-editing check, unlike the project-scoped count.
     */
    static final int getAllFlowDraftsCount_aroundBody92(FlowDraftService service, IAuthenticatedUser user,
            JoinPoint point) {
        return service.m_flowDraftManager.getAllDraftsCount(user);
    }

    static final int getAllFlowDraftsCount_aroundBody94(FlowDraftService service, IAuthenticatedUser user,
            JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[] { service, user, point };
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowDraftService$AjcClosure93(args), ajc$tjp_29));
    }

    /**
     * With the flag off this returns an empty set, even though the log message speaks of a list.
     */
    static final Set getAllNonVirtualDraftOwnerIdsForFlow_aroundBody96(FlowDraftService service,
            IAuthenticatedUser svcProcessUser, int flowId, JoinPoint point) {
        if (!service.isMaestroFlowEditingV1Enabled()) {
            LOGGER.info("MaestroFlowEditingV1 feature flag disabled, returning empty list of draft ids.");
            return Collections.emptySet();
        }
        return service.m_flowDraftManager.getAllNonVirtualDraftOwnerIdsForFlow(svcProcessUser, flowId);
    }

    static final Set getAllNonVirtualDraftOwnerIdsForFlow_aroundBody98(FlowDraftService service,
            IAuthenticatedUser svcProcessUser, int flowId, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[] { service, svcProcessUser, Conversions.intObject(flowId), point };
        return (Set) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowDraftService$AjcClosure97(args), ajc$tjp_30);
    }

    /**
     * With the flag off this returns 0 without calling the manager.
     */
    static final int getFlowDraftsCountForProjects_aroundBody100(FlowDraftService service, IAuthenticatedUser user,
            Collection projectIds, JoinPoint point) {
        if (!service.isMaestroFlowEditingV1Enabled()) {
            LOGGER.info("MaestroFlowEditingV1 feature flag disabled, returning 0.");
            return 0;
        }
        return service.m_flowDraftManager.getCountForProjects(user, projectIds);
    }

    static final int getFlowDraftsCountForProjects_aroundBody102(FlowDraftService service, IAuthenticatedUser user,
            Collection projectIds, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[] { service, user, projectIds, point };
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowDraftService$AjcClosure101(args), ajc$tjp_31));
    }

    /**
     * Body of the manager move that is wrapped in long-running tracking. It only delegates.
     */
    static final void moveFlowDraft_aroundBody104(FlowDraftService service, FlowDraftManager manager,
            IAuthenticatedUser user, FlowDraftEntity flowDraft, int projectId, JoinPoint point) {
        manager.moveFlowDraft(user, flowDraft, projectId);
    }

    /**
     * Body of move. A draft linked to a flow is moved by moving that flow through the flow
     * service. An unlinked draft is moved by the manager and audited, but only when the target
     * project differs. A move to the same project does nothing and writes no audit record.
     */
    static final void moveFlowDraft_aroundBody106(FlowDraftService service, IAuthenticatedUser user, int flowDraftId,
            int projectId, JoinPoint point) {
        service.verifyWebEditingEnabled(user);
        FlowDraftEntity flowDraftEntity = service.m_flowDraftManager.tryGetFlowDraft(user, flowDraftId,
                FlowDraftAction.MOVE);
        if (flowDraftEntity.getFlowId() != null) {
            service.m_flowService.moveFlow(user, flowDraftEntity.getFlowId(), projectId);
        } else {
            // The source project is read before the move, so the audit records where the draft
            // came from even if the move updates the entity.
            int sourceId = flowDraftEntity.getProjectId();
            if (projectId != sourceId) {
                FlowDraftManager manager = service.m_flowDraftManager;
                JoinPoint movePoint = Factory.makeJP(ajc$tjp_32, service, manager,
                        new Object[] { user, flowDraftEntity, Conversions.intObject(projectId) });
                TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
                aspect.trackLongRunningTransaction(new FlowDraftService$AjcClosure105(
                        new Object[] { service, manager, user, flowDraftEntity, Conversions.intObject(projectId), movePoint })
                        .linkClosureAndJoinPoint(4112));
                // The audit runs only after the move call returns. It builds the draft with a null
                // flow because this branch is reached only when the draft has no flow.
                service.m_auditService.auditMoveFlowDraft(user.getUserId(), new FlowDraftImpl(flowDraftEntity, null),
                        sourceId, projectId);
            }
        }
    }

    static final void moveFlowDraft_aroundBody108(FlowDraftService service, IAuthenticatedUser user, int flowDraftId,
            int projectId, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[] { service, user, Conversions.intObject(flowDraftId),
                Conversions.intObject(projectId), point };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowDraftService$AjcClosure107(args), ajc$tjp_33);
    }

    /**
     * "Flow Draft" is the content-type label this service passes to every extract encryption
     * audit.
     */
    static final void auditExtractEncryptionSuccess_aroundBody110(FlowDraftService service, int flowDraftId,
            int eventTypeId, String detail, JoinPoint point) {
        service.m_auditService.auditExtractEncryptionSuccess("Flow Draft", flowDraftId, eventTypeId, detail);
    }

    static final void auditExtractEncryptionSuccess_aroundBody112(FlowDraftService service, int flowDraftId,
            int eventTypeId, String detail, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[] { service, Conversions.intObject(flowDraftId), Conversions.intObject(eventTypeId),
                detail, point };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowDraftService$AjcClosure111(args), ajc$tjp_34);
    }

    /**
     * Uses the same label as the success audit, so both outcomes are recorded against the same
     * content type.
     */
    static final void auditExtractEncryptionFailure_aroundBody114(FlowDraftService service, int flowDraftId,
            int eventTypeId, RuntimeException e, JoinPoint point) {
        service.m_auditService.auditExtractEncryptionFailure("Flow Draft", flowDraftId, eventTypeId, e);
    }

    static final void auditExtractEncryptionFailure_aroundBody116(FlowDraftService service, int flowDraftId,
            int eventTypeId, RuntimeException e, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[] { service, Conversions.intObject(flowDraftId), Conversions.intObject(eventTypeId),
                e, point };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowDraftService$AjcClosure115(args), ajc$tjp_35);
    }

    /**
     * The call goes to target, the instance the join point was made on, not to service. This way
     * any advice on that call still applies.
     */
    static final boolean runEncryptionAction_aroundBody118(FlowDraftService service, FlowDraftService target,
            IAuthenticatedUser user, int flowDraftId, ExtractEncryptionState requestedState, JoinPoint point) {
        return target.runEncryptionAction(user, flowDraftId, requestedState);
    }

    static final void auditExtractEncryptionSuccess_aroundBody120(FlowDraftService service, FlowDraftService target,
            int flowDraftId, int eventTypeId, String detail, JoinPoint point) {
        target.auditExtractEncryptionSuccess(flowDraftId, eventTypeId, detail);
    }

    static final void auditExtractEncryptionFailure_aroundBody122(FlowDraftService service, FlowDraftService target,
            int flowDraftId, int eventTypeId, RuntimeException e, JoinPoint point) {
        target.auditExtractEncryptionFailure(flowDraftId, eventTypeId, e);
    }

    /**
     * Same delegation as above, used for a different join point.
     */
    static final boolean runEncryptionAction_aroundBody124(FlowDraftService service, FlowDraftService target,
            IAuthenticatedUser user, int flowDraftId, ExtractEncryptionState requestedState, JoinPoint point) {
        return target.runEncryptionAction(user, flowDraftId, requestedState);
    }

    static final void auditExtractEncryptionSuccess_aroundBody126(FlowDraftService service, FlowDraftService target,
            int flowDraftId, int eventTypeId, String detail, JoinPoint point) {
        target.auditExtractEncryptionSuccess(flowDraftId, eventTypeId, detail);
    }

    static final void auditExtractEncryptionFailure_aroundBody128(FlowDraftService service, FlowDraftService target,
            int flowDraftId, int eventTypeId, RuntimeException e, JoinPoint point) {
        target.auditExtractEncryptionFailure(flowDraftId, eventTypeId, e);
    }

    /**
     * Same delegation as above, used for a different join point.
     */
    static final boolean runEncryptionAction_aroundBody130(FlowDraftService service, FlowDraftService target,
            IAuthenticatedUser user, int flowDraftId, ExtractEncryptionState requestedState, JoinPoint point) {
        return target.runEncryptionAction(user, flowDraftId, requestedState);
    }

    static final void auditExtractEncryptionSuccess_aroundBody132(FlowDraftService service, FlowDraftService target,
            int flowDraftId, int eventTypeId, String detail, JoinPoint point) {
        target.auditExtractEncryptionSuccess(flowDraftId, eventTypeId, detail);
    }

    static final void auditExtractEncryptionFailure_aroundBody134(FlowDraftService service, FlowDraftService target,
            int flowDraftId, int eventTypeId, RuntimeException e, JoinPoint point) {
        target.auditExtractEncryptionFailure(flowDraftId, eventTypeId, e);
    }

    /**
     * Delegates to the helper with limit, offsetId and excluding passed through unchanged.
     */
    static final List findSubsetOfFlowDraftsWithPendingEncryptionState_aroundBody136(FlowDraftService service,
            FlowDraftEncryptionHelper helper, int limit, int offsetId, List excluding, JoinPoint point) {
        return helper.findSubsetOfFlowDraftsWithPendingEncryptionState(limit, offsetId, excluding);
    }
}
