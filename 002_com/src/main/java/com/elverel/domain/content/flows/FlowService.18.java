package com.elverel.domain.content.flows;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.lock.ILockService;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.dao.IFlowVersionDao;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.FlowVersion;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.UnencryptedAttribute;
import com.elverel.keychain.Keychain;
import com.elverel.model.auditing.HistoricalEventType;
import com.elverel.model.auditing.IAuditService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.Pair;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Component("VizPortalFlowService")
@UseDelayedInstantiationProxy(justification = "Unavoidable circular dependencies")
public class FlowService extends PublishedResourceService<Flow> implements IFlowService, IContentPermissionProvider, IContentProvider
{
    protected Logger m_logger = LoggerFactory.getLogger( FlowService.class );
    
    private final ILockService m_lockService;
    private final IAuthorizationService m_authorizationService;
    private final IFlowDao m_flowDao;
    private final IFlowVersionDao m_flowVersionDao;
    private final IDataConnectionDao m_dataConnectionDao;
    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final IAuditService m_auditService;
    private IPendingItemsTrackerFactory m_trackerFactory;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final IFlowDraftService m_flowDraftService;
    private final FlowEncryptionHelper m_flowEncryptionHelper;

    // Whether Maestro V1 features are enabled; checked together with the MaestroEaR feature flags.
    private boolean m_isMaestroServerV1Enabled;

    private static JoinPoint.StaticPart ajc$tjp_59;
    private static JoinPoint.StaticPart ajc$tjp_60;
    private static JoinPoint.StaticPart ajc$tjp_61;
    private static JoinPoint.StaticPart ajc$tjp_62;
    private static JoinPoint.StaticPart ajc$tjp_64;
    private static JoinPoint.StaticPart ajc$tjp_65;
    private static JoinPoint.StaticPart ajc$tjp_66;
    private static JoinPoint.StaticPart ajc$tjp_67;
    private static JoinPoint.StaticPart ajc$tjp_68;
    private static JoinPoint.StaticPart ajc$tjp_69;
    private static JoinPoint.StaticPart ajc$tjp_70;
    private static JoinPoint.StaticPart ajc$tjp_71;

    static final List getAllThumbnailDataIds_aroundBody182(FlowService service, JoinPoint point)
    {
        // The thumbnail id lookup runs inside Spring's transaction around advice, with the closure
        // carrying the body.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = { service, point };
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowService$AjcClosure181(args), ajc$tjp_59);
    }

    static final List getAllGraphImageDataIds_aroundBody184(FlowService service, JoinPoint point)
    {
        return service.m_flowDao.getAllGraphImageIds();
    }

    /**
     * This runs the plain body of getAllGraphImageDataIds inside Spring's transaction around
     * advice.
     */
    static final List getAllGraphImageDataIds_aroundBody186(FlowService service, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = { service, point };
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowService$AjcClosure185(args), ajc$tjp_60);
    }

    /**
     * Sets the encryption state of all encrypted flow extracts of the site to pending rekey
     * and schedules the affected flows for search indexing.
     */
    static final List setPendingRekeyEncryptionStateForEncryptedFlowExtracts_aroundBody188(FlowService service,
            int siteId, JoinPoint point)
    {
        // With either flag off, no extract is marked and an empty list is returned, so callers see
        // no affected flows.
        if (!service.m_isMaestroServerV1Enabled || !service.isMaestroEaREnabled()) {
            service.m_logger.debug("maestroV1, HyperEaR or MaestroEaR FF is disabled");
            return Collections.emptyList();
        }
        // Set the encrypted flow extracts to pending rekey
        List<Integer> flowExtractIds =
                service.m_flowDao.setPendingRekeyEncryptionStateForEncryptedFlowExtracts(siteId);

        // Schedule the affected flows for search indexing
        IPendingItemsTracker pendingItemsTracker = service.m_trackerFactory.getPendingItemsTracker();
        // Each returned id is scheduled as a FLOW entity, so the DAO result has to be usable as
        // flow ids for indexing.
        flowExtractIds.forEach((id) -> pendingItemsTracker.scheduleForIndexing(SearchIndexEntityType.FLOW,
                IPendingSearchUpdate.IndexOperation.UPDATE, id));

        // These are the same ids that were just scheduled for indexing.
        return flowExtractIds;
    }

    /**
     * This runs the pending-rekey body inside Spring's transaction around advice. The indexing
     * schedule is made within that same call.
     */
    static final List setPendingRekeyEncryptionStateForEncryptedFlowExtracts_aroundBody190(FlowService service,
            int siteId, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // The site id is boxed because the closure takes its arguments as an Object[].
        Object[] args = { service, Conversions.intObject(siteId), point };
        return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowService$AjcClosure189(args), ajc$tjp_61);
    }

    /**
     * Sets the class to hyper and the given database names for the matching connections in the
     * flow's keychain and data connections.
     *
     * @param flow          the {@link Flow} being re-keyed
     * @param dataIdMap     map of connection to new database name
     */
    static final void updateKeyChainAndConnectionInformation_aroundBody192(FlowService service, Flow flow,
            Map<String, String> dataIdMap, JoinPoint point)
    {
        // An empty map does nothing: no decrypt, no re-encrypt and no FLOW_UPDATED notification. A
        // null map throws here.
        if (dataIdMap.size() > 0)
        {
            // Decrypt the embedded and asset keys of the flow
            UnencryptedAttribute decryptedAttribute =
                    service.m_encryptedAttributesService.decryptAttribute(flow.getEmbeddedAndAssetKey());

            Keychain keychain = new Keychain(decryptedAttribute.getPlainText());
            List<Keychain.KeychainItem> keychainItems = keychain.getConnections();
            // Every matching item is updated, not just the first. The cost is map size times item
            // count.
            for (Map.Entry<String, String> dataMap: dataIdMap.entrySet()) {
                for (Keychain.KeychainItem ki:keychainItems) {
                    // Keychain items are matched on their "connectionId" attribute, while data
                    // connections below are matched on their name. The same map key must equal
                    // both for the two stores to stay in step.
                    if (ki.getConnectionAttribute("connectionId").equals(dataMap.getKey())) {
                        ki.setConnectionAttribute("class", "hyper");
                        String dataId = dataMap.getValue();
                        ki.setConnectionAttribute("dbname", dataId);
                    }
                }
            }
            // Data connections are loaded by flow id and changed in place. This method makes no
            // separate save call for them.
            List<DataConnection> dcs = service.m_dataConnectionDao.findByFlowId(flow.getId());
            for (Map.Entry<String, String> entry : dataIdMap.entrySet()) {
                for (DataConnection dc : dcs) {
                    if( dc.getName().equals(entry.getKey())) {
                        dc.setDBClass("hyper");
                        String newDataId = entry.getValue();
                        dc.setDBName(newDataId);
                    }
                }
            }
            // The edited keychain exists only in memory until it is re-encrypted and set back on
            // the flow. Dropping this step would lose the class and dbname changes.
            String encryptedKeychain = service.m_encryptedAttributesService.encryptAttribute(keychain.getString());
            flow.setEmbeddedAndAssetKey(encryptedKeychain);

            // Publish that the flow was updated
            service.m_vizportalNotificationService.publish(Topic.FLOW_UPDATED, new FlowEventParams(flow.getId(), flow.getSiteId()));
        }
    }

    /**
     * The whole keychain and connection update runs inside one transaction advice call.
     */
    static final void updateKeyChainAndConnectionInformation_aroundBody194(FlowService service, Flow flow,
            Map<String, String> dataIdMap, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = { service, flow, dataIdMap, point };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowService$AjcClosure193(args), ajc$tjp_62);
    }

    /**
     * This delegates to the public method on target with the same arguments; service is not used.
     */
    static final void updateFlowEncryptionStatus_aroundBody196(FlowService service, FlowService target, int flowId,
            int siteId, String keyId, String dataId, ExtractEncryptionState requestedExtractEncryptionState,
            int contentVersion, Map dataConnectionDataIds, Map flowVersionDataIds,
            ExtractEncryptionActionType encryptionActionType, JoinPoint point)
    {
        target.updateFlowEncryptionStatus(flowId, siteId, keyId, dataId, requestedExtractEncryptionState, contentVersion,
                dataConnectionDataIds, flowVersionDataIds, encryptionActionType);
    }

    /**
     * This delegates to the public method on target; its result is the site's encryption mode.
     */
    static final ExtractEncryptionMode lockSiteAndFlowForEncryptionSetting_aroundBody198(FlowService service,
            FlowService target, int siteId, Flow flow, JoinPoint point)
    {
        return target.lockSiteAndFlowForEncryptionSetting(siteId, flow);
    }

    static final void updateKeyChainAndConnectionInformation_aroundBody200(FlowService service, FlowService target,
            Flow flow, Map dataIdMap, JoinPoint point)
    {
        target.updateKeyChainAndConnectionInformation(flow, dataIdMap);
    }

    static final void updateFlowVersions_aroundBody202(FlowService service, FlowService target, int flowId, int siteId,
            Map dataIdToKeyIdMap, ExtractEncryptionState requestedExtractEncryptionState, JoinPoint point)
    {
        target.updateFlowVersions(flowId, siteId, dataIdToKeyIdMap, requestedExtractEncryptionState);
    }

    static final void updateFlowEncryptionStatus_aroundBody204(FlowService service,
                                       int flowId,
                                       int siteId,
                                       String keyId,
                                       String dataId,
                                       ExtractEncryptionState requestedExtractEncryptionState,
                                       int contentVersion,
                                       Map<String, String> dataConnectionDataIds,
                                       Map<String,Pair<String,String>> flowVersionDataIds,
                                       ExtractEncryptionActionType encryptionActionType,
                                       JoinPoint point)
    {
        // A missing flow throws before any lock is taken.
        Flow flow = (Flow) service.m_flowDao.findById( flowId );
        if (flow == null) {
            service.m_logger.debug( "encryptFlow: flow {} not found", flowId );
            throw new NotFoundException( CommonErrorCode.FLOW_NOT_FOUND, "Flow with luid " + flowId + " could not be found." );
        }

        // Lock the site and the flow, tracked as a long running transaction
        JoinPoint lockPoint = Factory.makeJP(ajc$tjp_64, service, service, Conversions.intObject(siteId), flow);
        Object[] lockArgs = { service, service, Conversions.intObject(siteId), flow, lockPoint };
        // The site and flow lock runs under long-running transaction tracking. Its result is the
        // site's encryption mode, used right below.
        ExtractEncryptionMode siteEcnrMode = (ExtractEncryptionMode) TransactionLoggerAspect.aspectOf()
                .trackLongRunningTransaction(new FlowService$AjcClosure199(lockArgs).linkClosureAndJoinPoint(4112));
        // This runs before any field of the flow is set, so a rejected state leaves the loaded
        // flow unchanged.
        service.m_flowEncryptionHelper.checkStateIsCompatibleWithSite(siteEcnrMode, requestedExtractEncryptionState);

        // Check to make sure the flow wasn't updated while it was being encrypted/decrypted.
        if (contentVersion != flow.getContentVersion ())
        {
            throw new TableauRuntimeException("flow " + flowId + " updated while it was being encrypted.",
                    new ServerStatusInfo(new TableauErrorCode(-960509888), TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }

        // A data id is only given when the flow itself was updated
        if(dataId != null)
        {
            flow.setEncryptionKeyId(keyId);
            flow.setDataId(dataId);

            // Update keys and dataConnections tables appropriately
            service.m_logger.debug("updating flow {} in keychain and dc tables", flowId);
            JoinPoint keychainPoint = Factory.makeJP(ajc$tjp_65, service, service, flow, dataConnectionDataIds);
            Object[] keychainArgs = { service, service, flow, dataConnectionDataIds, keychainPoint };
            // The keychain and data connection update runs under the same long-running tracking as
            // the lock.
            TransactionLoggerAspect.aspectOf()
                    .trackLongRunningTransaction(new FlowService$AjcClosure201(keychainArgs).linkClosureAndJoinPoint(4112));
            service.m_logger.debug( "updated flow {} in keychain and dc tables", flowId );
        }
        else
        {
            service.m_logger.debug( "flow {} not updated, some flow versions might have been updated", flowId );
        }

        // Update the data ids, key ids and encryption state of the flow's versions
        Object[] versionJoinPointArgs = { Conversions.intObject(flowId), Conversions.intObject(siteId),
                flowVersionDataIds, requestedExtractEncryptionState };
        JoinPoint versionsPoint = Factory.makeJP(ajc$tjp_66, service, service, versionJoinPointArgs);
        Object[] versionArgs = { service, service, Conversions.intObject(flowId), Conversions.intObject(siteId),
                flowVersionDataIds, requestedExtractEncryptionState, versionsPoint };
        // The versions are updated whether or not the flow itself was, since a rekey can touch
        // only some versions.
        TransactionLoggerAspect.aspectOf()
                .trackLongRunningTransaction(new FlowService$AjcClosure203(versionArgs).linkClosureAndJoinPoint(4112));

        // Drafts are processed only when an action type is given, and they are processed as the
        // site's service process user.
        if (encryptionActionType != null) {
            service.m_flowDraftService.runEncryptionActionOnFlowDrafts(
                    service.m_authorizationService.getAuthenticatedServiceProcessUser( siteId ), flowId, encryptionActionType);
        }

        // The flow's own state is set last, after its versions and drafts. An exception in any
        // earlier step leaves it unchanged.
        flow.setExtractEncryptionState(requestedExtractEncryptionState.value());
    }

    /**
     * The encryption status update, including its nested tracked steps, runs inside one
     * transaction advice call.
     */
    static final void updateFlowEncryptionStatus_aroundBody206(FlowService service, int flowId, int siteId, String keyId,
            String dataId, ExtractEncryptionState requestedExtractEncryptionState, int contentVersion,
            Map dataConnectionDataIds, Map flowVersionDataIds, ExtractEncryptionActionType encryptionActionType,
            JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = { service, Conversions.intObject(flowId), Conversions.intObject(siteId), keyId, dataId,
                requestedExtractEncryptionState, Conversions.intObject(contentVersion), dataConnectionDataIds,
                flowVersionDataIds, encryptionActionType, point };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowService$AjcClosure205(args), ajc$tjp_67);
    }

    /**
     * Updates the encryption status and content pointer of all flow versions with the given list of
     * flow version data ids.
     * @param dataIdToKeyIdMap map of old data ids to the new data ids and their key ids of the flow version data files.
     */
    static final void updateFlowVersions_aroundBody208( FlowService service, int flowId, int siteId,
                                    Map<String,Pair<String,String>> dataIdToKeyIdMap,
                                    ExtractEncryptionState requestedExtractEncryptionState, JoinPoint point )
    {
        List<FlowVersion> flowVersions = service.m_flowVersionDao.findVersionsByResourceId( siteId, flowId, false );
        
        service.m_logger.debug( "updating data ids for {} flow versions", flowVersions.size() );

        for (final FlowVersion fVersion : flowVersions)
        {
            final String oldDataId = fVersion.getContentKey();
            // Only an explicit FALSE skips a version. A null flag is not equal to Boolean.FALSE,
            // so such a version is still checked against the map below.
            if (Boolean.FALSE.equals(fVersion.getDataEngineExtracts())) {
                continue;
            }
            // Versions whose old content key is not in the map get no new data. They pass only if
            // they are already in the requested state, so a version added or changed during the
            // action fails the whole call.
            if(!dataIdToKeyIdMap.containsKey(oldDataId))
            {
                // A version without new data must already be in the requested state;
                // otherwise its content changed during the encryption action.
                ExtractEncryptionState state = ExtractEncryptionState.fromValue(fVersion.getExtractEncryptionState());
                if (!state.equals(requestedExtractEncryptionState)) {
                    final String versionHasChangedMsg = String.format("encryption action failed because the flow's versions content have changed. " +
                            "Can not find data with id %s for version.", oldDataId);
                    throw new TableauRuntimeException(versionHasChangedMsg,
                        new ServerStatusInfo(new TableauErrorCode(1654445386), TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
                }
                continue;
            }
            // Get the new data id and key id to set to the flow version
            Pair<String,String> dataIdKeyIdPair = dataIdToKeyIdMap.get(oldDataId);
            fVersion.setContentKey(dataIdKeyIdPair.first);
            fVersion.setEncryptionKeyId(dataIdKeyIdPair.second);
            
            // The state is set only for versions that got new data; versions that passed the check
            // above already hold it.
            fVersion.setExtractEncryptionState( requestedExtractEncryptionState.value() );
        }
    }

    /**
     * The version update runs inside Spring's transaction around advice.
     */
    static final void updateFlowVersions_aroundBody210(FlowService service, int flowId, int siteId,
            Map dataIdToKeyIdMap, ExtractEncryptionState requestedExtractEncryptionState, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = { service, Conversions.intObject(flowId), Conversions.intObject(siteId), dataIdToKeyIdMap,
                requestedExtractEncryptionState, point };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowService$AjcClosure209(args), ajc$tjp_68);
    }

    /**
     * Locks the given site and flow so that the flow is not modified during
     * concurrent encryption/decryption/rekey actions.
     *
     * @return the site's encryption mode
     */
    static final ExtractEncryptionMode lockSiteAndFlowForEncryptionSetting_aroundBody212(FlowService service,
            int siteId, Flow flow, JoinPoint point)
    {
        // The site's encryption mode is read with the locked variant before the flow is locked.
        // This keeps the order site first, then flow.
        ExtractEncryptionMode siteEcnrMode = service.m_siteService.getExtractEncryptionModeLocked(siteId, false);
        IAuthenticatedUser serviceProcessUser = service.m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // The project id is resolved as the site's service process user, so the lock does not
        // depend on the calling user's rights.
        int projectId = service.getProjectIdForPublishedResource(serviceProcessUser, flow);
        // The flow lock is keyed by site, project and flow name, not by flow id.
        service.m_lockService.lockOnFlowWithoutBlocking(siteId, projectId, flow.getName());
        return siteEcnrMode;
    }

    /**
     * The lock and the mode read run inside Spring's transaction around advice.
     */
    static final ExtractEncryptionMode lockSiteAndFlowForEncryptionSetting_aroundBody214(FlowService service,
            int siteId, Flow flow, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = { service, Conversions.intObject(siteId), flow, point };
        return (ExtractEncryptionMode) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowService$AjcClosure213(args), ajc$tjp_69);
    }

    /**
     * Audits a failure during an action such as encrypting or decrypting a flow.
     */
    static final void auditExtractEncryptionActionFailure_aroundBody216(FlowService service, int flowId,
            RuntimeException auditException, HistoricalEventType eventType, JoinPoint point)
    {
        // The failure is audited with the fixed type "Flow" and the event type's id.
        service.m_auditService.auditExtractEncryptionFailure("Flow", flowId, eventType.id, auditException);
    }

    static final void auditExtractEncryptionActionFailure_aroundBody218(FlowService service, int flowId,
            RuntimeException auditException, HistoricalEventType eventType, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = { service, Conversions.intObject(flowId), auditException, eventType, point };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowService$AjcClosure217(args), ajc$tjp_70);
    }

    /**
     * Audits an extract encryption action performed on a flow.
     *
     * @param flowId - the id of the flow that encryption was enabled or disabled on
     * @param details - the type of encryption option being enabled or disabled
     * @param eventType - whether the encryption has been enabled or disabled
     */
    static final void auditExtractEncryptionAction_aroundBody220(FlowService service, int flowId, String details,
            HistoricalEventType eventType, JoinPoint point)
    {
        // The success is audited with the fixed type "Flow", the event type's id and the caller's
        // details.
        service.m_auditService.auditExtractEncryptionSuccess("Flow", flowId, eventType.id, details);
    }

    static final void auditExtractEncryptionAction_aroundBody222(FlowService service, int flowId, String details,
            HistoricalEventType eventType, JoinPoint point)
    {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = { service, Conversions.intObject(flowId), details, eventType, point };
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service,
                new FlowService$AjcClosure221(args), ajc$tjp_71);
    }

    /**
     * This delegates to target; service is not used.
     */
    static final void transferFlowsOwnership_aroundBody224(FlowService service, FlowService target,
            IAuthenticatedUser user, int fromUserId, int toUserId, JoinPoint point)
    {
        target.transferFlowsOwnership(user, fromUserId, toUserId);
    }

    /**
     * This delegates to the helper with the flag and output steps passed unchanged.
     */
    static final void updateFlowRuntimeOwnersFromFlowRun_aroundBody226(FlowService service,
            FlowRuntimeOwnerHelper helper, int flowId, int siteId, int userId, boolean flag, List outputSteps,
            JoinPoint point)
    {
        helper.updateFlowRuntimeOwnersFromFlowRun(flowId, siteId, userId, flag, outputSteps);
    }

    static final void linkFlowOutputStepToTable_aroundBody228(FlowService service, FlowRuntimeOwnerHelper helper,
            int firstId, int secondId, String name, int thirdId, JoinPoint point)
    {
        helper.linkFlowOutputStepToTable(firstId, secondId, name, thirdId);
    }

    /**
     * This delegates to target and returns its flow run.
     */
    static final IFlowRun createOrUpdateFlowRun_aroundBody230(FlowService service, FlowService target,
            IAuthenticatedUser user, FlowRunParams flowRunParams, List flowOutputStepRunParamsList, JoinPoint point)
    {
        return target.createOrUpdateFlowRun(user, flowRunParams, flowOutputStepRunParamsList);
    }

    /**
     * This delegates to target; service is not used.
     */
    static final void createFlowRunErrors_aroundBody232(FlowService service, FlowService target,
            IAuthenticatedUser user, FlowRunParams flowRunParams, List flowRunErrorParams, JoinPoint point)
    {
        target.createFlowRunErrors(user, flowRunParams, flowRunErrorParams);
    }

}
