package com.elverel.domain.content.flows.drafts;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Implementation for {@link IFlowDraftService}.
 */
@Component
public class FlowDraftService implements IFlowDraftService, IContentProvider, IContentPermissionProvider {
    private static final Logger LOGGER;
    private final IFlowService m_flowService;
    private final FlowDraftManager m_flowDraftManager;
    private final IAuthorizationService m_authorizationService;
    private final FlowDraftPermissionsManager m_flowDraftPermissionsManager;
    private final FlowDraftEncryptionHelper m_flowDraftEncryptionHelper;
    /**
     * Each static part describes one advised call site and is handed to the advice along with it.
     */
    private static JoinPoint.StaticPart ajc$tjp_59;
    private static JoinPoint.StaticPart ajc$tjp_60;
    private static JoinPoint.StaticPart ajc$tjp_61;
    private static JoinPoint.StaticPart ajc$tjp_62;
    private static JoinPoint.StaticPart ajc$tjp_63;
    private static JoinPoint.StaticPart ajc$tjp_64;
    private static JoinPoint.StaticPart ajc$tjp_65;
    private static JoinPoint.StaticPart ajc$tjp_66;
    private static JoinPoint.StaticPart ajc$tjp_67;
    private static JoinPoint.StaticPart ajc$tjp_68;
    private static JoinPoint.StaticPart ajc$tjp_69;
    private static JoinPoint.StaticPart ajc$tjp_70;
    private static JoinPoint.StaticPart ajc$tjp_71;
    private static JoinPoint.StaticPart ajc$tjp_72;

    /**
     * The draft luid, password and preexisting extract luid are passed on unchanged.
     */
    static final EncryptFlowDraftExtractResult encryptFlowDraftExtract_aroundBody180(FlowDraftService service,
            IAuthenticatedUser user, String draftLuid, String extractPassword, String preexistingExtractLuid,
            JoinPoint joinPoint) {
        // Runs the encrypt call inside the transaction advice of AnnotationTransactionAspect. The
        // result is cast back from Object.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[6];
        closureArgs[0] = service;
        closureArgs[1] = user;
        closureArgs[2] = draftLuid;
        closureArgs[3] = extractPassword;
        closureArgs[4] = preexistingExtractLuid;
        closureArgs[5] = joinPoint;
        return (EncryptFlowDraftExtractResult) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowDraftService$AjcClosure179(closureArgs), ajc$tjp_59);
    }

    static final int setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody182(FlowDraftService service,
            FlowDraftEncryptionHelper helper, int siteId, JoinPoint joinPoint) {
        return helper.setPendingExtractEncryptionStateForEnforcedEncryption(siteId);
    }

    static final int setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody184(FlowDraftService service,
            int siteId, JoinPoint joinPoint) {
        // All three gates must pass: editing for the site, the drafts EAR flag and extract
        // encryption. Otherwise the helper is never called.
        if (service.m_flowService.isMaestroFlowEditingV1Enabled(siteId) && service.isFlowDraftsEAREnabled()
                && service.isExtractEncryptionEnabled()) {
            FlowDraftEncryptionHelper helper = service.m_flowDraftEncryptionHelper;
            // The join point names the helper as target and the boxed siteId as its only argument.
            JoinPoint helperJoinPoint = Factory.makeJP(ajc$tjp_60, service, helper, Conversions.intObject(siteId));
            // The helper call runs under the long-running transaction tracker.
            TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
            // Slots hold the service, the helper, the boxed siteId and the join point. Ints are
            // boxed because the array is Object[].
            Object[] closureArgs = new Object[4];
            closureArgs[0] = service;
            closureArgs[1] = helper;
            closureArgs[2] = Conversions.intObject(siteId);
            closureArgs[3] = helperJoinPoint;
            // The tracker returns Object, so the int result is unboxed here.
            return Conversions.intValue(aspect.trackLongRunningTransaction(
                    new FlowDraftService$AjcClosure183(closureArgs).linkClosureAndJoinPoint(4112)));
        }
        // 0 here means no draft was touched.
        return 0;
    }

    static final int setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody186(FlowDraftService service,
            int siteId, JoinPoint joinPoint) {
        // Routes the call through the transaction advice of AnnotationTransactionAspect. The
        // siteId is boxed into the Object[] slots and the result unboxed on return.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[3];
        closureArgs[0] = service;
        closureArgs[1] = Conversions.intObject(siteId);
        closureArgs[2] = joinPoint;
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowDraftService$AjcClosure185(closureArgs), ajc$tjp_61));
    }

    static final List setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts_aroundBody188(FlowDraftService service,
            FlowDraftEncryptionHelper helper, int siteId, JoinPoint joinPoint) {
        return helper.setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts(siteId);
    }

    static final List setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts_aroundBody190(FlowDraftService service,
            int siteId, JoinPoint joinPoint) {
        // Same three gates as the enforced-encryption path. When one fails, an empty list is
        // returned without calling the helper.
        if (service.m_flowService.isMaestroFlowEditingV1Enabled(siteId) && service.isFlowDraftsEAREnabled()
                && service.isExtractEncryptionEnabled()) {
            FlowDraftEncryptionHelper helper = service.m_flowDraftEncryptionHelper;
            JoinPoint helperJoinPoint = Factory.makeJP(ajc$tjp_62, service, helper, Conversions.intObject(siteId));
            TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
            Object[] closureArgs = new Object[4];
            closureArgs[0] = service;
            closureArgs[1] = helper;
            closureArgs[2] = Conversions.intObject(siteId);
            closureArgs[3] = helperJoinPoint;
            // The tracker returns Object; the raw List cast is unchecked.
            return (List) aspect.trackLongRunningTransaction(
                    new FlowDraftService$AjcClosure189(closureArgs).linkClosureAndJoinPoint(4112));
        }
        // Collections.emptyList is immutable, so callers must not add to this result.
        return Collections.emptyList();
    }

    static final List setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts_aroundBody192(FlowDraftService service,
            int siteId, JoinPoint joinPoint) {
        // Transaction advice around the rekey path; the list result is cast back from Object.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[3];
        closureArgs[0] = service;
        closureArgs[1] = Conversions.intObject(siteId);
        closureArgs[2] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowDraftService$AjcClosure191(closureArgs), ajc$tjp_63);
    }

    static final List findFlowDraftsByExtractEncryptionState_aroundBody194(FlowDraftService service,
            FlowDraftEncryptionHelper helper, int siteId, ExtractEncryptionState extractEncryptionState,
            JoinPoint joinPoint) {
        return helper.findFlowDraftsByExtractEncryptionState(siteId, extractEncryptionState);
    }

    static final List findFlowDraftsByExtractEncryptionState_aroundBody196(FlowDraftService service, int siteId,
            ExtractEncryptionState extractEncryptionState, JoinPoint joinPoint) {
        // Same three gates. Drafts are read through the tracker first. Their flows are then
        // attached in one batch lookup rather than one lookup per draft.
        if (service.m_flowService.isMaestroFlowEditingV1Enabled(siteId) && service.isFlowDraftsEAREnabled()
                && service.isExtractEncryptionEnabled()) {
            FlowDraftEncryptionHelper helper = service.m_flowDraftEncryptionHelper;
            JoinPoint helperJoinPoint = Factory.makeJP(ajc$tjp_64, service, helper, Conversions.intObject(siteId),
                    extractEncryptionState);
            TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = service;
            closureArgs[1] = helper;
            closureArgs[2] = Conversions.intObject(siteId);
            closureArgs[3] = extractEncryptionState;
            closureArgs[4] = helperJoinPoint;
            List<FlowDraftEntity> flowDraftEntities = (List<FlowDraftEntity>) aspect.trackLongRunningTransaction(
                    new FlowDraftService$AjcClosure195(closureArgs).linkClosureAndJoinPoint(4112));
            // Drafts without a flow id are left out of the lookup only; they still appear in the
            // result with a null flow. Ids are not deduplicated, so drafts with flow ids 7, null,
            // 7 send [7, 7] to the lookup. The map below is built with Collectors.toMap, which
            // throws IllegalStateException if two returned flows share an id.
            Collection<Integer> flowIds = flowDraftEntities.stream().map(FlowDraftEntity::getFlowId)
                    .filter(Objects::nonNull).collect(Collectors.toList());
            // Flows are looked up as the service process user and matched to their drafts by id.
            Map flowLookupMap = (Map) service.m_flowService.getFlowsForIds(service.m_authorizationService.getAuthenticatedServiceProcessUser(),
                    flowIds).stream().collect(Collectors.toMap(ISearchServiceItem::getId, Function.identity()));
            // Result order follows the draft list. A draft whose flow id the lookup did not return
            // also gets a null flow, because Map.get yields null. With the ids above the result is
            // flow 7, null, flow 7.
            return flowDraftEntities.stream()
                    .map(flowDraftEntity -> new FlowDraftImpl(flowDraftEntity,
                    flowDraftEntity.getFlowId() == null ? null : (IFlow) flowLookupMap.get(flowDraftEntity.getFlowId())))
                    .collect(Collectors.toList());
        }
        // Immutable empty list; callers must not add to it.
        return Collections.emptyList();
    }

    static final List findFlowDraftsByExtractEncryptionState_aroundBody198(FlowDraftService service, int siteId,
            ExtractEncryptionState extractEncryptionState, JoinPoint joinPoint) {
        // Transaction advice around the lookup by encryption state; extractEncryptionState is
        // passed through unchanged, null included.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = service;
        closureArgs[1] = Conversions.intObject(siteId);
        closureArgs[2] = extractEncryptionState;
        closureArgs[3] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowDraftService$AjcClosure197(closureArgs), ajc$tjp_65);
    }

    static final void transferFlowDraftOwnership_aroundBody200(FlowDraftService service, FlowDraftManager manager,
            IAuthenticatedUser user, int oldUserId, int newUserId, JoinPoint joinPoint) {
        manager.transferFlowDraftOwnership(user, oldUserId, newUserId);
    }

    static final void transferOwnership_aroundBody202(FlowDraftService service, IAuthenticatedUser authenticatedUser,
            int oldUserId, int newUserId, JoinPoint joinPoint) {
        // Ownership transfer needs only flow editing for the caller, not EAR or extract
        // encryption. When editing is off it returns without logging.
        if (service.isEditingFlowsEnabled(authenticatedUser)) {
            FlowDraftManager manager = service.m_flowDraftManager;
            Object[] callArgs = new Object[3];
            callArgs[0] = authenticatedUser;
            callArgs[1] = Conversions.intObject(oldUserId);
            callArgs[2] = Conversions.intObject(newUserId);
            // Call arguments are the user and the two boxed user ids, in that order.
            JoinPoint managerJoinPoint = Factory.makeJP(ajc$tjp_66, service, manager, callArgs);
            TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
            Object[] closureArgs = new Object[6];
            closureArgs[0] = service;
            closureArgs[1] = manager;
            closureArgs[2] = authenticatedUser;
            closureArgs[3] = Conversions.intObject(oldUserId);
            closureArgs[4] = Conversions.intObject(newUserId);
            closureArgs[5] = managerJoinPoint;
            aspect.trackLongRunningTransaction(
                    new FlowDraftService$AjcClosure201(closureArgs).linkClosureAndJoinPoint(4112));
        }
    }

    static final void transferOwnership_aroundBody204(FlowDraftService service, IAuthenticatedUser user,
            int oldUserId, int newUserId, JoinPoint joinPoint) {
        // Transaction advice around ownership transfer; both user ids are boxed for the Object[]
        // slots.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[5];
        closureArgs[0] = service;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(oldUserId);
        closureArgs[3] = Conversions.intObject(newUserId);
        closureArgs[4] = joinPoint;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowDraftService$AjcClosure203(closureArgs), ajc$tjp_67);
    }

    static final void sessionCreatedForDraft_aroundBody206(FlowDraftService service, FlowDraftManager manager,
            IAuthenticatedUser user, int draftId, String sessionId, JoinPoint joinPoint) {
        manager.sessionCreatedForDraft(user, draftId, sessionId);
    }

    static final void sessionCreatedForDraft_aroundBody208(FlowDraftService service, IAuthenticatedUser user,
            int draftId, String sessionId, JoinPoint joinPoint) {
        // All three conditions must hold. Otherwise nothing is recorded, only a debug line is
        // written, and no exception is thrown.
        if (service.isEditingFlowsEnabled(user) && service.isFlowDraftsEAREnabled()
                && service.isExtractEncryptionEnabled()) {
            FlowDraftManager manager = service.m_flowDraftManager;
            Object[] callArgs = new Object[3];
            callArgs[0] = user;
            callArgs[1] = Conversions.intObject(draftId);
            callArgs[2] = sessionId;
            // The join point carries the user, the boxed draftId and the sessionId as the call's
            // arguments.
            JoinPoint managerJoinPoint = Factory.makeJP(ajc$tjp_68, service, manager, callArgs);
            TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
            Object[] closureArgs = new Object[6];
            closureArgs[0] = service;
            closureArgs[1] = manager;
            closureArgs[2] = user;
            closureArgs[3] = Conversions.intObject(draftId);
            closureArgs[4] = sessionId;
            closureArgs[5] = managerJoinPoint;
            aspect.trackLongRunningTransaction(
                    new FlowDraftService$AjcClosure207(closureArgs).linkClosureAndJoinPoint(4112));
            return;
        }
        // Logged at debug only; the call returns normally.
        LOGGER.debug("Flow drafts not available because web editing or EAR is not enabled for user {} on site {}. ",
                Integer.valueOf(user.getUserId()), Integer.valueOf(user.getSiteId()));
    }

    static final void sessionCreatedForDraft_aroundBody210(FlowDraftService service, IAuthenticatedUser user,
            int draftId, String sessionId, JoinPoint joinPoint) {
        // Transaction advice around session creation; draftId is boxed and sessionId passed as
        // given.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[5];
        closureArgs[0] = service;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(draftId);
        closureArgs[3] = sessionId;
        closureArgs[4] = joinPoint;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowDraftService$AjcClosure209(closureArgs), ajc$tjp_69);
    }

    static final void sessionRemovedForDraft_aroundBody212(FlowDraftService service, FlowDraftManager manager,
            FlowDraftEntity flowDraft, JoinPoint joinPoint) {
        manager.sessionRemovedForDraft(flowDraft);
    }

    static final void sessionRemovedForDraft_aroundBody214(FlowDraftService service, IAuthenticatedUser user,
            int draftId, String sessionId, JoinPoint joinPoint) {
        // Same three conditions as session creation, checked before the caller or the draft is
        // looked at.
        if (service.isEditingFlowsEnabled(user) && service.isFlowDraftsEAREnabled()
                && service.isExtractEncryptionEnabled()) {
            // The caller must be the service process user. This check and the WRITE lookup both
            // run before any log line reads the draft.
            service.m_flowDraftPermissionsManager.verifyUserIsServiceProcessUser(user);
            FlowDraftEntity flowDraft = service.m_flowDraftManager.tryGetFlowDraft(user, draftId, FlowDraftAction.WRITE);
            // Logged before the comparison, so a skipped removal still leaves both session ids in
            // the log.
            LOGGER.info("Comparing session for draft id {}, draft luid {} with last session id of {} and removed session id of {}",
                    new Object[]{Integer.valueOf(draftId), flowDraft.getLuid(), flowDraft.getLastSessionId(), sessionId});
            // Only the draft's last session (or none recorded) is removed; other sessions are ignored.
            if (flowDraft.getLastSessionId() == null || flowDraft.getLastSessionId().equals(sessionId)) {
                LOGGER.info("Removing session for draft id {}, draft luid {} with last session id of {}",
                        new Object[]{Integer.valueOf(draftId), flowDraft.getLuid(), sessionId});
                FlowDraftManager manager = service.m_flowDraftManager;
                // The join point carries the draft entity already loaded above, so the manager
                // receives the same object that was compared.
                JoinPoint managerJoinPoint = Factory.makeJP(ajc$tjp_70, service, manager, flowDraft);
                TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
                Object[] closureArgs = new Object[4];
                closureArgs[0] = service;
                closureArgs[1] = manager;
                closureArgs[2] = flowDraft;
                closureArgs[3] = managerJoinPoint;
                aspect.trackLongRunningTransaction(
                        new FlowDraftService$AjcClosure213(closureArgs).linkClosureAndJoinPoint(4112));
                // Queued only after the session is cleared, and only when the removed session
                // matched the draft's last one or none was recorded. A stale session id neither
                // clears the session nor queues a job.
                service.queueEndOfSessionExtractJobIfNeeded(user, flowDraft);
            }
            return;
        }
        LOGGER.debug("Flow drafts not available because web editing or EAR is not enabled for user {} on site {}. ",
                Integer.valueOf(user.getUserId()), Integer.valueOf(user.getSiteId()));
    }

    static final void sessionRemovedForDraft_aroundBody216(FlowDraftService service, IAuthenticatedUser user,
            int draftId, String sessionId, JoinPoint joinPoint) {
        // Transaction advice around session removal. The draft lookup, the session clearing and
        // the extract job queueing all happen inside this call.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[5];
        closureArgs[0] = service;
        closureArgs[1] = user;
        closureArgs[2] = Conversions.intObject(draftId);
        closureArgs[3] = sessionId;
        closureArgs[4] = joinPoint;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowDraftService$AjcClosure215(closureArgs), ajc$tjp_71);
    }

    static final List getFlowDraftsForInternalOperation_aroundBody218(FlowDraftService service,
            IAuthenticatedUser user, Collection<Integer> projectIds, int startId, int maxItems, JoinPoint joinPoint) {
        // Only the global editing flag is checked here. EAR and extract encryption are not
        // required, unlike the session and encryption methods.
        if (!service.isMaestroFlowEditingV1Enabled()) {
            LOGGER.info("MaestroFlowEditingV1 feature flag disabled, returning empty list of draft ids.");
            return Collections.emptyList();
        }
        // Drafts are wrapped with a null flow, and no flow lookup is made. startId and maxItems
        // are passed through unchanged.
        return service.m_flowDraftManager.getFlowDraftsForProjects(user, projectIds, startId, maxItems).stream()
                .map(flowDraftEntity -> new FlowDraftImpl(flowDraftEntity, null)).collect(Collectors.toList());
    }

    static final List getFlowDraftsForInternalOperation_aroundBody220(FlowDraftService service, IAuthenticatedUser user,
            Collection projectIds, int startId, int maxItems, JoinPoint joinPoint) {
        // Transaction advice around the internal draft listing; projectIds is passed through as
        // given.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[6];
        closureArgs[0] = service;
        closureArgs[1] = user;
        closureArgs[2] = projectIds;
        closureArgs[3] = Conversions.intObject(startId);
        closureArgs[4] = Conversions.intObject(maxItems);
        closureArgs[5] = joinPoint;
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowDraftService$AjcClosure219(closureArgs), ajc$tjp_72);
    }

    static final FlowDraftImpl refreshDraftIfVirtualAndCreateImpl_aroundBody222(FlowDraftService service,
            FlowDraftManager manager, FlowDraftEntity flowDraftEntity, IFlow flow, JoinPoint joinPoint) {
        return manager.refreshDraftIfVirtualAndCreateImpl(flowDraftEntity, flow);
    }

    static final FlowDraftImpl refreshDraftIfVirtualAndCreateImpl_aroundBody224(FlowDraftService service,
            FlowDraftManager manager, FlowDraftEntity flowDraftEntity, IFlow flow, JoinPoint joinPoint) {
        return manager.refreshDraftIfVirtualAndCreateImpl(flowDraftEntity, flow);
    }
}
