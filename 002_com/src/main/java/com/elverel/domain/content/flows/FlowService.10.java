package com.elverel.domain.content.flows;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.authorization.PermissionSetParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.ProjectContainer;
import com.elverel.domain.content.util.PermissionsUtils;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.HistoricalEventType;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Flow service: runs extract encryption actions, reports permission data, and marks or clears
 * pending extract encryption state, scheduling search reindexing when rows change. It is marked
 * for delayed instantiation because of circular dependencies among services.
 */
@Component("VizPortalFlowService")
@UseDelayedInstantiationProxy(justification = "Unavoidable circular dependencies")
public class FlowService extends PublishedResourceService<Flow> implements IFlowService, IContentPermissionProvider, IContentProvider {

    protected Logger m_logger = LoggerFactory.getLogger(FlowService.class);

    private final IAuthorizationService m_authorizationService;
    private final IFlowDao m_flowDao;
    private final ISchedulingService m_schedulingService;
    private final ILocalizedStrings m_localizedStrings;
    private final FlowModelManager m_flowModelManager;
    private IPendingItemsTrackerFactory m_trackerFactory;
    private final ILocationService m_locationService;
    private final IFeatureFlagService m_featureFlagService;
    private boolean m_isMaestroServerV1Enabled;

    /**
     * Moves the flow's extracts to Unencrypted. A historical event is recorded on success and on
     * any runtime failure, so the audit trail gets an entry either way, and the failure is
     * rethrown.
     */
    public void decryptFlow(IAuthenticatedUser user, int flowId) {
        m_logger.info("decryptFlow flow {}", flowId);
        try {
            runFlowEncryptionAction(user, flowId, ExtractEncryptionState.Unencrypted);
            // The message uses the server's default locale, not the user's, with the flow id as
            // its only argument.
            String detail = m_localizedStrings.get("extracts.status.finished.decrypt.flow",
                    new LanguageCode(Locale.getDefault()), new Object[]{flowId});
            recordHistoricalEvent(flowId, detail, HistoricalEventType.DECRYPT_FLOW_EXTRACTS);
        } catch (RuntimeException rex) {
            m_logger.debug("decrypt failed.", rex);
            recordHistoricalEvent(flowId, rex, HistoricalEventType.DECRYPT_FLOW_EXTRACTS);
            throw rex;
        }
        m_logger.info("decryptFlow complete {}", flowId);
    }

    /**
     * Same shape as decryptFlow, targeting Encrypted and recording the deep rekey event.
     */
    public void rekeyFlow(IAuthenticatedUser user, int flowId) {
        m_logger.info("rekeyFlow flow {}", flowId);
        try {
            runFlowEncryptionAction(user, flowId, ExtractEncryptionState.Encrypted);
            String detail = m_localizedStrings.get("extracts.status.finished.rekey.flow",
                    new LanguageCode(Locale.getDefault()), new Object[]{flowId});
            recordHistoricalEvent(flowId, detail, HistoricalEventType.DEEP_REKEY_FLOW_EXTRACTS);
        } catch (RuntimeException rex) {
            m_logger.debug("rekey failed.", rex);
            recordHistoricalEvent(flowId, rex, HistoricalEventType.DEEP_REKEY_FLOW_EXTRACTS);
            throw rex;
        }
        m_logger.info("rekeyFlow complete {}", flowId);
    }

    /**
     * Direct permission set ids cover both the flow and its container. Role ids are added only
     * when optionalParams is non-null and asks for them: the flow owner plus the container owner.
     * For example, flow owner 7 in a project owned by 12 gives {7, 12}. For a non-project
     * container the flow owner is used twice, giving {7}.
     */
    @Override
    public PermissionData getPermissionDataByLuid(IAuthenticatedUser authUser, ContentType contentType, UUID contentLuid, PermissionDataParams optionalParams) {
        IContentItem flow = getFlowByLuid(authUser, contentLuid.toString());
        IContainer container = m_locationService.getContainerForContent(authUser,
                new ContentParams(flow.getId(), ContentType.FLOW));
        ContainerType containerType = m_locationService.getAuthorizationContainerType(container.getContainerType());
        Set<Integer> directPermissionSetIds = m_authorizationService.getPermissionSetIdsForAuthorizables(authUser,
                PermissionsUtils.getPermissionSetParamsForContentAndContainer(AuthorizableType.FLOW,
                        flow.getId(), container.getId(), containerType));
        PermissionData permissionData = new PermissionData();
        permissionData.setDirectPermissionIds(directPermissionSetIds);

        // Determine if we need to include role data and do so if requested.
        if (optionalParams != null && optionalParams.includeRoleData) {
            int containerOwnerId;
            if (container.getContainerType() == com.elverel.domain.containerservice.ContainerType.PROJECT) {
                // The cast relies on the PROJECT check just above.
                containerOwnerId = ((ProjectContainer) container).getOwnerId();
            } else {
                containerOwnerId = flow.getOwnerId();
            }
            permissionData.setDirectRoleIds(Sets.newHashSet(flow.getOwnerId(), containerOwnerId));
        }
        return permissionData;
    }

    /**
     * Batch form of the lookup above. Container and role data are gathered per flow, then
     * permission sets are fetched in one call for all flows. When role data is not requested, the
     * role map stays empty. A repeated flow id overwrites its earlier entries.
     */
    @Override
    public Map<String, PermissionData> getPermissionDataByLuids(IAuthenticatedUser authUser, ContentType contentType, List<UUID> contentLuids, PermissionDataParams optionalParams) {
        List<IFlow> flows = getFlowsByLuids(authUser, contentLuids);
        Map<Integer, String> idToLuidMap = new HashMap<Integer, String>();
        Map<Integer, List<PermissionSetParams>> permissionSetsParams = new HashMap<Integer, List<PermissionSetParams>>();
        // Only used if optional param indicates this should be included.
        Map<Integer, Set<Integer>> contentToRoleIdMap = new HashMap<Integer, Set<Integer>>();

        final boolean includeRoleData = (optionalParams != null && optionalParams.includeRoleData);


        for (IFlow flow : flows) {
            idToLuidMap.put(flow.getId(), flow.getLuid());
            IContainer container = m_locationService.getContainerForContent(authUser, new ContentParams(flow.getId(), ContentType.FLOW));
            ContainerType containerType = m_locationService.getAuthorizationContainerType(container.getContainerType());
            permissionSetsParams.put(flow.getId(),
                    PermissionsUtils.getPermissionSetParamsForContentAndContainer(AuthorizableType.FLOW,
                            flow.getId(), container.getId(), containerType));
            if (includeRoleData) {
                int containerOwnerId;
                // Here the test uses the authorization container type mapped a few lines earlier.
                if (containerType == ContainerType.Project) {
                    containerOwnerId = ((ProjectContainer) container).getOwnerId();
                } else {
                    containerOwnerId = flow.getOwnerId();
                }
                contentToRoleIdMap.put(flow.getId(), Sets.newHashSet(flow.getOwnerId(), containerOwnerId));
            }
        }
        Map<Integer, Set<Integer>> permissionSetIds = m_authorizationService.getPermissionSetsForAuthorizables(authUser, AuthorizableType.FLOW, permissionSetsParams);
        Map<String, PermissionData> luidToPermissionData = PermissionsUtils.constructPermissionDataForContent(
                idToLuidMap, permissionSetIds, contentToRoleIdMap);

        return luidToPermissionData;
    }

    /**
     * Returns an empty map, without checking the caller, while the PermissionSets flag is off.
     * Otherwise it returns three keys: VIEW on the flow, and INHERITED_PROJECT_LEADER and
     * PROJECT_LEADER on its parent project.
     */
    public Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForFlow(IAuthenticatedUser user, int flowId) {
        if (!m_featureFlagService.isEnabledForServer("PermissionSets")) {
            return new HashMap<>();
        }

        // Just make sure this came from a service process user.
        checkServiceProcessUserPermissions(user);

        // Leader sets are looked up on the flow's parent project, not on the flow.
        final IProject project = m_projectService.getParentProjectForContentItem(user, getFlow(user, flowId));
        final int projectId = project.getId();

        final Map<PermissionSetClass, Set<Integer>> permissionSetIds = new HashMap<>();

        permissionSetIds.put(PermissionSetClass.VIEW,
                m_authorizationService.getPermissionSetIdsForAuthorizables(user, Collections.singletonList(
                        new PermissionSetParams(AuthorizableType.FLOW, flowId, PermissionSetClass.VIEW))));

        permissionSetIds.put(PermissionSetClass.INHERITED_PROJECT_LEADER,
                m_authorizationService.getPermissionSetIdsForAuthorizables(user, Collections.singletonList(
                        new PermissionSetParams(AuthorizableType.PROJECT, projectId, PermissionSetClass.INHERITED_PROJECT_LEADER))));

        permissionSetIds.put(PermissionSetClass.PROJECT_LEADER,
                m_authorizationService.getPermissionSetIdsForAuthorizables(user, Collections.singletonList(
                        new PermissionSetParams(AuthorizableType.PROJECT, projectId, PermissionSetClass.PROJECT_LEADER))));

        return permissionSetIds;
    }

    public IFlowModel getFlowModelForFlow(IAuthenticatedUser user, int flowId) {
        checkServiceProcessUserPermissions(user);

        return m_flowModelManager.getFlowModelForFlow(flowId);
    }

    /**
     * MANDATORY: the caller must already hold a transaction. Flows are reindexed only when at
     * least one row changed; the returned value is the updated row count.
     */
    @Override
    @Transactional(propagation=Propagation.MANDATORY)
    public int setPendingExtractEncryptionStateForEnforcedEncryption(int siteId){
        int flowsUpdated = m_flowDao.setPendingExtractEncryptionStateForEnforcedEncryption(siteId);
        if (flowsUpdated > 0) {
            // The reindex request is keyed by the site id, not by individual flows.
            m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, siteId);
            m_logger.debug("Set pending extract encryption state in flows");
        }

        return flowsUpdated;
    }

    @Override
    @Transactional(propagation=Propagation.MANDATORY)
    public int setPendingExtractEncryptionStateForDisabledEncryption(int siteId){
        int flowsUpdated = m_flowDao.setPendingExtractEncryptionStateForDisabledEncryption(siteId);
        if (flowsUpdated > 0) {
            m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, siteId);
            m_logger.debug("Set pending extract encryption state in flows");
        }

        return flowsUpdated;
    }

    @Override
    @Transactional(propagation=Propagation.MANDATORY)
    public int unsetPendingExtractEncryptionStateOnSite(int siteId, ExtractEncryptionState state) {
        int flowsUpdated = m_flowDao.unsetPendingExtractEncryptionStateOnSite(siteId, state);
        if (flowsUpdated > 0) {
            m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, siteId);
            m_logger.debug("Unset pending extract encryption state in flows");
        }

        return flowsUpdated;
    }

    /**
     * Returns an empty list, never null, when either gate is off. Callers cannot tell "disabled"
     * from "no matches".
     */
    @Override
    public List<IFlow> findFlowsByExtractEncryptionState(int siteId, ExtractEncryptionState state) {
        if (m_isMaestroServerV1Enabled && isMaestroEaREnabled()) {
            return m_flowDao.findFlowsByExtractEncryptionState(siteId, state)
                    .stream()
                    .map(it -> new FlowImpl(it))
                    .collect(Collectors.toList());
        } else {
            m_logger.debug("maestroV1, HyperEar or MaestroEar FF is disabled");
            return Collections.emptyList();
        }
    }

    /**
     * The null checks run before the gate, so null arguments throw even when the feature is off.
     * Returns null when disabled.
     */
    @Override
    public IBackgroundJob queueFlowExtractBackgroundJob(final IAuthenticatedUser authUser, IFlow flow, BackgroundJobType jobType) {
        Preconditions.checkNotNull(authUser, "authUser can't be null");
        Preconditions.checkNotNull(flow, "flow can't be null");
        Preconditions.checkNotNull(jobType, "job type can't be null");
        if (m_isMaestroServerV1Enabled && isMaestroEaREnabled()) {
            return m_schedulingService.queueFlowEncryptionJob(
                    authUser,
                    new Object[]{flow.getId(), FlowEncryptionType.FLOW.value()},
                    jobType,
                    flow.getName());
        } else {
            m_logger.debug("maestroV1, HyperEar or MaestroEar FF is disabled");
            return null;
        }
    }

    /**
     * Returns null both when disabled and when no flow has this id. The overload it delegates to
     * checks the gate again.
     */
    @Override
    public IBackgroundJob queueFlowExtractBackgroundJob(IAuthenticatedUser authUser, int flowId, BackgroundJobType jobType) {
        if (m_isMaestroServerV1Enabled && isMaestroEaREnabled()) {
            Flow byId = m_flowDao.findById(flowId);
            if (byId == null) {
                return null;
            }
            return queueFlowExtractBackgroundJob(authUser, new FlowImpl(byId), jobType);
        } else {
            m_logger.debug("maestroV1, HyperEar or MaestroEar FF is disabled");
            return null;
        }
    }

    @Override
    public boolean unsetPendingExtractEncryptionStateForFlow(int flowId, ExtractEncryptionState state) {
        if (m_isMaestroServerV1Enabled && isMaestroEaREnabled()) {
            // Reindexes only when the DAO reports a change. Unlike the site-wide methods, the
            // reindex here is keyed by flow id.
            if (m_flowDao.unsetPendingExtractEncryptionStateForFlow(flowId, state)) {
                m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, flowId);
                return true;
            }
            return false;
        } else {
            m_logger.debug("maestroV1, HyperEar or MaestroEar FF is disabled");
            return false;
        }
    }

    public Map<String, Integer> getExtractEncryptionStats(int siteId){
        return m_flowDao.getExtractEncryptionStats(siteId);
    }

    @Transactional(propagation=Propagation.REQUIRED)
    public List<String> getAllThumbnailDataIds() {
        return m_flowDao.getAllThumbnailDataIds();
    }

    @Transactional(propagation=Propagation.REQUIRED)
    public List<String> getAllGraphImageDataIds() {
        return m_flowDao.getAllGraphImageDataIds();
    }

    /**
     * Returns an empty list when the gate is off. Arguments are passed to the DAO unchanged.
     */
    @Override
    public List<IFlow> findSubsetOfFlowsWithPendingEncryptionState(int limit, int offsetId, List<Integer> excluding) {
        if (m_isMaestroServerV1Enabled && isMaestroEaREnabled()) {
            return m_flowDao.findSubsetOfFlowsWithPendingEncryptionState(limit, offsetId, excluding).stream()
                    .map(FlowImpl::new).collect(Collectors.toList());
        } else {
            m_logger.debug("maestroV1, HyperEaR or MaestroEaR FF is disabled");
            return Collections.emptyList();
        }
    }

    /**
     * Needs an existing transaction. Returns the ids of flows marked for rekey; the site is
     * reindexed once if any flow was marked.
     */
    @Override
    @Transactional(propagation = Propagation.MANDATORY)
    public List<Integer> setPendingRekeyEncryptionStateForEncryptedFlowExtracts(int siteId) {
        List<Integer> encryptedExtractFlowIds = m_flowDao.setPendingRekeyEncryptionStateForEncryptedFlowExtracts(siteId);
        if (encryptedExtractFlowIds.size() > 0) {
            m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, siteId);
        }
        return encryptedExtractFlowIds;
    }

    /**
     * Clears the key chain and persists it, then replaces all incoming connections. Existing
     * connections are removed before the null check, so a null map leaves the flow with no
     * incoming connections and skips the version refresh.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    private void updateKeyChainAndConnectionInformation(Flow flow, Map<String, String> connIdsToDbnameMap) {
        flow.setKeyChain(null);
        m_flowDao.update(flow);
        m_flowDao.removeIncomingConnections(flow.getId());

        if (connIdsToDbnameMap == null) {
            return;
        }
        for (String connection : connIdsToDbnameMap.keySet()) {
            IncomingConnection inConn = new IncomingConnection();
            inConn.setIncomingConnectionId(connection);
            inConn.setFlowId(flow.getId());
            inConn.setName(connIdsToDbnameMap.get(connection));
            m_flowDao.insertIncomingConnection(inConn);
        }
        // Read after the inserts so the in-memory flow carries the version now stored.
        flow.setVersion(m_flowDao.getFlowVersion(flow.getId()));
    }

}
