package com.elverel.domain.content.flows.drafts;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.flows.FlowKeychainHelper;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Service for flow drafts. Each public operation has a body method holding the logic and a wrapper
 * that runs that body through AnnotationTransactionAspect around advice, so the logic executes
 * inside a transaction. Manager calls that may take long are also routed through
 * TransactionLoggerAspect.trackLongRunningTransaction.
 */
@Component
public class FlowDraftService implements IFlowDraftService, IContentProvider, IContentPermissionProvider {

    private static final Logger LOGGER;

    private final IFlowService m_flowService;
    private final FlowDraftParamValidator m_flowDraftParamValidator;
    private final FlowDraftPublishHelper m_flowDraftPublishHelper;
    private final FlowDraftManager m_flowDraftManager;
    private final FlowKeychainHelper m_flowKeychainHelper;
    private final FlowDraftFileHandler m_flowDraftFileHandler;

    // Join point descriptors used by the woven transaction and long-running-transaction advice
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;

    /**
     * Logic of getDraftsByIdsInternal. It runs inside the transaction opened by
     * getDraftsByIdsInternal_aroundBody34.
     */
    static final List getDraftsByIdsInternal_aroundBody32(FlowDraftService flowDraftService, IAuthenticatedUser user, Collection collection, JoinPoint joinPoint) {
        LOGGER.info("Getting flow drafts. Draft ID = {}; user ID = {}.", collection, Integer.valueOf(user.getUserId()));
        // When the flag is off this returns an empty list instead of calling
        // verifyWebEditingEnabled, so callers get no drafts rather than an error.
        if (!flowDraftService.isMaestroFlowEditingV1Enabled()) {
            LOGGER.info("MaestroFlowEditingV1 feature flag disabled, returning empty list of draft ids.");
            return Collections.emptyList();
        }
        List flowDraftsByIds = flowDraftService.m_flowDraftManager.getFlowDraftsByIds(user, collection);
        // Drafts without a flow ID are left out of this lookup list but still appear in the
        // result. For them the lambda finds no entry in the map.
        Collection collection2 = (Collection) flowDraftsByIds.stream().map(FlowDraftEntity::getFlowId).filter(Objects::nonNull).collect(Collectors.toList());
        // Collectors.toMap throws IllegalStateException if getFlowsForIds returns two items with
        // the same ID. It throws NullPointerException if an item maps to a null value.
        Map map = (Map) flowDraftService.m_flowService.getFlowsForIds(user, collection2).stream().collect(Collectors.toMap(ISearchServiceItem::getId, Function.identity()));
        return (List) flowDraftsByIds.stream().map(flowDraftEntity -> {
            return flowDraftService._lambda$getDraftsByIdsInternal$1(map, (FlowDraftEntity) flowDraftEntity);
        }).collect(Collectors.toList());
    }

    static final List getDraftsByIdsInternal_aroundBody34(FlowDraftService flowDraftService, IAuthenticatedUser user, Collection collection, JoinPoint joinPoint) {
        // ajc$tjp_10 identifies this join point to the transaction advice. The closure carries the
        // arguments on to the body method.
        return (List) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(flowDraftService, new FlowDraftService$AjcClosure33(new Object[]{flowDraftService, user, collection, joinPoint}), ajc$tjp_10);
    }

    /**
     * Same call as at the other refreshDraftIfVirtualAndCreateImpl bodies. It is run only under
     * long-running-transaction tracking.
     */
    static final FlowDraftImpl refreshDraftIfVirtualAndCreateImpl_aroundBody36(FlowDraftService flowDraftService, FlowDraftManager flowDraftManager, FlowDraftEntity flowDraftEntity, IFlow iFlow, JoinPoint joinPoint) {
        return flowDraftManager.refreshDraftIfVirtualAndCreateImpl(flowDraftEntity, iFlow);
    }

    /**
     * Web editing is checked before the draft is looked up, so a disabled user never reaches the
     * manager.
     */
    static final IFlowDraft getDraftByLuid_aroundBody38(FlowDraftService flowDraftService, IAuthenticatedUser user, String draftLuid, FlowDraftAction draftAction, JoinPoint joinPoint) {
        LOGGER.info("Getting flow draft. Draft LUID = {}; user ID = {}; action = {}.", draftLuid, Integer.valueOf(user.getUserId()), draftAction);
        flowDraftService.verifyWebEditingEnabled(user);
        FlowDraftEntity tryGetFlowDraft = flowDraftService.m_flowDraftManager.tryGetFlowDraft(user, draftLuid, draftAction);
        IFlow flow = tryGetFlowDraft.getFlowId() == null ? null : flowDraftService.m_flowService.getFlow(user, tryGetFlowDraft.getFlowId().intValue());
        // The flow is null when the draft has no flow ID, so refreshDraftIfVirtualAndCreateImpl
        // must accept a null flow. The refresh runs under long-running-transaction tracking,
        // inside the transaction opened by getDraftByLuid_aroundBody40.
        return (FlowDraftImpl) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftService$AjcClosure37(new Object[]{flowDraftService, flowDraftService.m_flowDraftManager, tryGetFlowDraft, flow, Factory.makeJP(ajc$tjp_11, flowDraftService, flowDraftService.m_flowDraftManager, tryGetFlowDraft, flow)}).linkClosureAndJoinPoint(4112));
    }

    static final IFlowDraft getDraftByLuid_aroundBody40(FlowDraftService flowDraftService, IAuthenticatedUser user, String draftLuid, FlowDraftAction draftAction, JoinPoint joinPoint) {
        return (IFlowDraft) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(flowDraftService, new FlowDraftService$AjcClosure39(new Object[]{flowDraftService, user, draftLuid, draftAction, joinPoint}), ajc$tjp_12);
    }

    static final IFlowDraft getDraftByLuid_aroundBody42(FlowDraftService flowDraftService, FlowDraftService flowDraftService2, IAuthenticatedUser user, String draftLuid, FlowDraftAction draftAction, JoinPoint joinPoint) {
        // Delegates to the three-argument overload with the action supplied by the caller.
        return flowDraftService2.getDraftByLuid(user, draftLuid, draftAction);
    }

    static final IFlowDraft getDraftByLuid_aroundBody44(FlowDraftService flowDraftService, IAuthenticatedUser user, String draftLuid, JoinPoint joinPoint) {
        // This overload without an action reads the draft with FlowDraftAction.READ.
        FlowDraftAction flowDraftAction = FlowDraftAction.READ;
        FlowDraftService flowDraftService2 = flowDraftService;
        IAuthenticatedUser authenticatedUser = user;
        String str = draftLuid;
        return (IFlowDraft) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftService$AjcClosure43(new Object[]{flowDraftService, flowDraftService2, user, draftLuid, flowDraftAction, Factory.makeJP(ajc$tjp_13, (Object) flowDraftService2, (Object) flowDraftService2, new Object[]{authenticatedUser, str, flowDraftAction})}).linkClosureAndJoinPoint(4112));
    }

    static final IFlowDraft getDraftByLuid_aroundBody46(FlowDraftService flowDraftService, IAuthenticatedUser user, String draftLuid, JoinPoint joinPoint) {
        return (IFlowDraft) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(flowDraftService, new FlowDraftService$AjcClosure45(new Object[]{flowDraftService, user, draftLuid, joinPoint}), ajc$tjp_14);
    }

    static final FlowDraftImpl refreshDraftIfVirtualAndCreateImpl_aroundBody48(FlowDraftService flowDraftService, FlowDraftManager flowDraftManager, FlowDraftEntity flowDraftEntity, IFlow iFlow, JoinPoint joinPoint) {
        return flowDraftManager.refreshDraftIfVirtualAndCreateImpl(flowDraftEntity, iFlow);
    }

    /**
     * intValue is the flow ID.
     */
    static final IFlowDraft getOrCreateDraftForFlow_aroundBody50(FlowDraftService flowDraftService, IAuthenticatedUser user, int intValue, JoinPoint joinPoint) {
        FlowDraftEntity createFlowDraft;
        LOGGER.info("Getting or creating draft for flow. Flow ID = {}; user ID = {}.", Integer.valueOf(intValue), Integer.valueOf(user.getUserId()));
        flowDraftService.verifyWebEditingEnabled(user);
        // The flow is loaded first because unpacking a new draft needs its data ID and the refresh
        // below needs the flow itself.
        IFlow flow = flowDraftService.m_flowService.getFlow(user, intValue);
        // An existing draft for this user and flow is reused, so repeated calls return the same
        // draft instead of unpacking the flow again.
        Optional tryGetOptionalDraftForUserAndFlow = flowDraftService.m_flowDraftManager.tryGetOptionalDraftForUserAndFlow(user, intValue, FlowDraftAction.READ);
        if (tryGetOptionalDraftForUserAndFlow.isPresent()) {
            createFlowDraft = (FlowDraftEntity) tryGetOptionalDraftForUserAndFlow.get();
        } else {
            // No draft yet: unpack the flow's files and create a new draft from them
            com.elverel.utils.Pair unpackFlowForDraft = flowDraftService.m_flowDraftFileHandler.unpackFlowForDraft(user.getSiteId(), flow.getDataId());
            // The pair's first element is the document data ID and the second is the
            // packaged-files data ID. The new draft is tied to the flow and saved in INTERNAL
            // mode.
            createFlowDraft = flowDraftService.m_flowDraftManager.createFlowDraft(user, new FlowDraftEntity(), new FlowDraftSaveParams.Builder().setFlowId(intValue).setSaveMode(FlowDraftSaveMode.INTERNAL).setDocumentDataId((String) unpackFlowForDraft.first).setPackagedFilesDataId((String) unpackFlowForDraft.second).build());
        }
        return (FlowDraftImpl) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftService$AjcClosure49(new Object[]{flowDraftService, flowDraftService.m_flowDraftManager, createFlowDraft, flow, Factory.makeJP(ajc$tjp_15, flowDraftService, flowDraftService.m_flowDraftManager, createFlowDraft, flow)}).linkClosureAndJoinPoint(4112));
    }

    static final IFlowDraft getOrCreateDraftForFlow_aroundBody52(FlowDraftService flowDraftService, IAuthenticatedUser user, int intValue, JoinPoint joinPoint) {
        return (IFlowDraft) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(flowDraftService, new FlowDraftService$AjcClosure51(new Object[]{flowDraftService, user, Conversions.intObject(intValue), joinPoint}), ajc$tjp_16);
    }

    static final void updateDraftAfterPublish_aroundBody54(FlowDraftService flowDraftService, FlowDraftManager flowDraftManager, IAuthenticatedUser user, FlowDraftEntity flowDraftEntity, IFlow iFlow, JoinPoint joinPoint) {
        flowDraftManager.updateDraftAfterPublish(user, flowDraftEntity, iFlow);
    }

    /**
     * Publishes a draft as a flow. All checks run before publishFlow, so a rejected request writes
     * nothing.
     */
    static final IFlow publish_aroundBody56(FlowDraftService flowDraftService, IAuthenticatedUser user, FlowDraftPublishParams flowDraftPublishParams, JoinPoint joinPoint) {
        LOGGER.info("Publishing flow draft. Draft ID = {}; user ID = {}.", flowDraftPublishParams.getDraftId(), Integer.valueOf(user.getUserId()));
        flowDraftService.verifyWebEditingEnabled(user);
        flowDraftService.m_flowDraftParamValidator.verifyPublishParams(flowDraftPublishParams);
        // getDraftId() is unboxed here, so a null draft ID fails with NullPointerException unless
        // verifyPublishParams has already rejected it.
        FlowDraftEntity tryGetFlowDraft = flowDraftService.m_flowDraftManager.tryGetFlowDraft(user, flowDraftPublishParams.getDraftId().intValue(), FlowDraftAction.READ);
        // A mismatched content version stops the publish before any keychain is created or any
        // flow is written.
        flowDraftService.m_flowDraftParamValidator.verifyContentVersion(tryGetFlowDraft, flowDraftPublishParams.getContentVersion());
        Integer flowId = tryGetFlowDraft.getFlowId();
        IFlow flow = flowId == null ? null : flowDraftService.m_flowService.getFlow(user, flowId.intValue());
        flowDraftService.m_flowDraftParamValidator.verifyCanPerformPublish(tryGetFlowDraft, flowDraftPublishParams, flow);
        // The embedding choice is resolved once and used both for the keychain and for the stored
        // embed mode, so the two always agree.
        boolean credentialsEmbeddingSelection = flowDraftService.m_flowDraftPublishHelper.getCredentialsEmbeddingSelection(user, flowDraftPublishParams, flow);
        int projectIdToPublish = flowDraftService.m_flowDraftPublishHelper.getProjectIdToPublish(user, flowDraftPublishParams, tryGetFlowDraft, flow);
        String flowNameToPublish = flowDraftService.m_flowDraftPublishHelper.getFlowNameToPublish(flowDraftPublishParams, tryGetFlowDraft, flow);
        String flowDescriptionToPublish = flowDraftService.m_flowDraftPublishHelper.getFlowDescriptionToPublish(flowDraftPublishParams, flow);
        // A keychain is built only when credentials are to be embedded. Otherwise publishFlow
        // receives null.
        String createKeychainFromFlowConnections = credentialsEmbeddingSelection ? flowDraftService.m_flowKeychainHelper.createKeychainFromFlowConnections(flowDraftPublishParams.getConnections(), user.getUserId()) : null;
        IFlow publishFlow = flowDraftService.m_flowDraftPublishHelper.publishFlow(user, tryGetFlowDraft.getDocumentDataId(), tryGetFlowDraft.getPackagedFilesDataId(), projectIdToPublish, flowNameToPublish, flowDescriptionToPublish, flowDraftPublishParams.getAllowOverwrite(), createKeychainFromFlowConnections, flowDraftService.m_flowDraftPublishHelper.getFlowEncryptionProperties(tryGetFlowDraft), tryGetFlowDraft.getHidden(), tryGetFlowDraft.getKind());
        // The embed mode is stored explicitly unless the embedding choice is implicit
        if (!FlowDraftPublishParams.PublishDraftCredentialsEmbeddingMode.Implicit.equals(flowDraftPublishParams.shouldEmbedCredentials())) {
            // This needs the LUID of the flow that was just published, so it must run after
            // publishFlow.
            flowDraftService.m_flowService.setFlowUserSettingEmbedMode(user, publishFlow.getLuid(), credentialsEmbeddingSelection);
        }
        // The draft is updated with the published flow inside the same transaction as the publish,
        // so a failure here also rolls back that transaction's work.
        TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftService$AjcClosure55(new Object[]{flowDraftService, flowDraftService.m_flowDraftManager, user, tryGetFlowDraft, publishFlow, Factory.makeJP(ajc$tjp_17, (Object) flowDraftService, (Object) flowDraftService.m_flowDraftManager, new Object[]{user, tryGetFlowDraft, publishFlow})}).linkClosureAndJoinPoint(4112));
        return publishFlow;
    }

    static final IFlow publish_aroundBody58(FlowDraftService flowDraftService, IAuthenticatedUser user, FlowDraftPublishParams flowDraftPublishParams, JoinPoint joinPoint) {
        return (IFlow) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(flowDraftService, new FlowDraftService$AjcClosure57(new Object[]{flowDraftService, user, flowDraftPublishParams, joinPoint}), ajc$tjp_18);
    }

    static final int reapFlowDrafts_aroundBody60(FlowDraftService flowDraftService, IAuthenticatedUser user, Date date, Date date2, JoinPoint joinPoint) {
        // The first date is the cutoff for all drafts and the second is the cutoff for virtual
        // drafts. The count returned is the manager's result.
        LOGGER.info("Reaping drafts older than {}, or virtual drafts older than {}", date, date2);
        return flowDraftService.m_flowDraftManager.reapFlowDrafts(user, date, date2);
    }

    static final int reapFlowDrafts_aroundBody62(FlowDraftService flowDraftService, IAuthenticatedUser user, Date date, Date date2, JoinPoint joinPoint) {
        // The around advice returns an Object, so the count is unboxed here.
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(flowDraftService, new FlowDraftService$AjcClosure61(new Object[]{flowDraftService, user, date, date2, joinPoint}), ajc$tjp_19));
    }

    static final int removeOldSessionIds_aroundBody64(FlowDraftService flowDraftService, FlowDraftManager flowDraftManager, IAuthenticatedUser user, Date date, int i, JoinPoint joinPoint) {
        return flowDraftManager.removeOldSessionIds(user, date, i);
    }

    /**
     * Removes session IDs from old drafts, in batches of the size passed to the manager.
     */
    static final int removeOldSessionIds_aroundBody66(FlowDraftService flowDraftService, IAuthenticatedUser user, Date date, JoinPoint joinPoint) {
        // Both flags must be on. Otherwise nothing is removed and 0 is reported.
        if (!flowDraftService.isFlowDraftsEAREnabled() || !flowDraftService.isExtractEncryptionEnabled()) {
            LOGGER.info("EAR not enabled, not removing old session ids.");
            return 0;
        }
        LOGGER.info("Removing session ids for drafts older than {}", date);
        // 1000 is the batch size handed to the manager
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(new FlowDraftService$AjcClosure65(new Object[]{flowDraftService, flowDraftService.m_flowDraftManager, user, date, Conversions.intObject(1000), Factory.makeJP(ajc$tjp_20, flowDraftService, flowDraftService.m_flowDraftManager, new Object[]{user, date, Conversions.intObject(1000)})}).linkClosureAndJoinPoint(4112)));
    }

    static final int removeOldSessionIds_aroundBody68(FlowDraftService flowDraftService, IAuthenticatedUser user, Date date, JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(flowDraftService, new FlowDraftService$AjcClosure67(new Object[]{flowDraftService, user, date, joinPoint}), ajc$tjp_21));
    }

    /**
     * Rename body, meant to be run under long-running-transaction tracking.
     */
    static final FlowDraftEntity renameDraft_aroundBody70(FlowDraftService flowDraftService, FlowDraftManager flowDraftManager, IAuthenticatedUser user, FlowDraftEntity flowDraftEntity, String str, JoinPoint joinPoint) {
        return flowDraftManager.renameDraft(user, flowDraftEntity, str);
    }

    static final FlowDraftImpl refreshDraftIfVirtualAndCreateImpl_aroundBody72(FlowDraftService flowDraftService, FlowDraftManager flowDraftManager, FlowDraftEntity flowDraftEntity, IFlow iFlow, JoinPoint joinPoint) {
        return flowDraftManager.refreshDraftIfVirtualAndCreateImpl(flowDraftEntity, iFlow);
    }
}
