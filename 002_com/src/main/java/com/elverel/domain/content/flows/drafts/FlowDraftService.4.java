package com.elverel.domain.content.flows.drafts;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.UpdateContentParams;
import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring component that serves flow drafts as content of type FLOW_DRAFT only. Most work is
 * delegated to the manager, permissions manager and encryption helper. Most IContentProvider
 * lookup and mutation methods throw NotImplementedException.
 */
@Component
public class FlowDraftService implements IFlowDraftService, IContentProvider, IContentPermissionProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(FlowDraftService.class.getSimpleName());

    private final IFlowService m_flowService;
    private final FlowDraftManager m_flowDraftManager;
    private final FlowDraftPermissionsManager m_flowDraftPermissionsManager;
    private final IAdminService m_adminService;
    private final FlowDraftEncryptionHelper m_flowDraftEncryptionHelper;
    private final IAppConfig m_app;

    @Override
    public void runEncryptionActionOnFlowDrafts(IAuthenticatedUser user, int flowId, ExtractEncryptionActionType type) {
        // Only act when flow draft encryption at rest, extract encryption and web editing are enabled
        if (!isFlowDraftsEAREnabled() || !isExtractEncryptionEnabled() || !isEditingFlowsEnabled(user)) {
            return;
        }

        // An empty list makes this a no-op, so an unsupported action type goes unreported when the
        // flow has no drafts.
        List<Integer> flowDraftIds = m_flowDraftManager.getFlowDraftIdsByFlowId(user, flowId);
        flowDraftIds.forEach((flowDraftId) -> {
            switch (type) {
                case Encrypt:
                    encryptFlowDraft(user, flowDraftId);
                    break;
                case Decrypt:
                    decryptFlowDraft(user, flowDraftId);
                    break;
                case Rekey:
                    rekeyFlowDraft(user, flowDraftId);
                    break;
                default:
                    // Thrown while handling the first draft, before any draft of the flow has been
                    // acted on.
                    throw new TableauRuntimeException("Invalid encryption action: " + type, new ServerStatusInfo(new TableauErrorCode(-1591284491), TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
            }
        });
    }

    /**
     * rollbackFor = Exception.class makes these transactions roll back on checked exceptions as
     * well, not only on runtime ones.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public int unsetPendingExtractEncryptionStateOnSite(int siteId, ExtractEncryptionState desiredState) {
        return m_flowDraftManager.unsetPendingExtractEncryptionStateOnSite(siteId, desiredState);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public int setPendingExtractEncryptionStateForDisabledEncryption(int siteId) {
        return m_flowDraftManager.setPendingExtractEncryptionStateForDisabledEncryption(siteId);
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public EncryptFlowDraftExtractResult encryptFlowDraftExtract(IAuthenticatedUser authenticatedUser, String draftLuid,
            String dataId, String sosType) {
        return m_flowDraftEncryptionHelper.encryptFlowDraftExtract(authenticatedUser, draftLuid, dataId, sosType);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public int setPendingExtractEncryptionStateForEnforcedEncryption(int siteId) {
        return m_flowDraftManager.setPendingExtractEncryptionStateForEnforcedEncryption(siteId);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public List<Integer> setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts(int siteId) {
        return m_flowDraftManager.setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts(siteId);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public List<IFlowDraft> findFlowDraftsByExtractEncryptionState(int siteId, ExtractEncryptionState extractEncryptionState) {
        return m_flowDraftManager.findFlowDraftsByExtractEncryptionState(siteId, extractEncryptionState);
    }

    @Override
    public Pair<String, String> getDecryptedFilesForExport(IAuthenticatedUser svcUser, int flowDraftId) {
        // The checks run in this order: web editing (Forbidden), then the encryption-at-rest flag
        // (UnsupportedOperation), then the service process user requirement. Only after all three
        // pass is the draft loaded.
        verifyWebEditingEnabled(svcUser);
        checkFlowDraftsEARFlag();
        m_flowDraftPermissionsManager.verifyUserIsServiceProcessUser(svcUser);

        FlowDraftEntity flowDraftEntity = m_flowDraftManager.tryGetFlowDraft(svcUser, flowDraftId, FlowDraftAction.ENCRYPTION_AT_REST);
        // A null data engine extracts flag counts as false. Any draft that lacks extracts or is
        // not in an encrypted state falls through to the exception below.
        if (Boolean.TRUE.equals(flowDraftEntity.getDataEngineExtracts()) && ExtractEncryptionState.fromValue(flowDraftEntity.getExtractEncryptionState()).isEncrypted()) {
            com.elverel.utils.Pair decryptedDataIds = m_flowDraftEncryptionHelper.decryptAndUnpackFilesForExport(svcUser, flowDraftEntity);
            // Converts the utils Pair into a commons-lang3 Pair, keeping the first/second order
            // and casting both elements to String.
            return Pair.of((String) decryptedDataIds.first, (String) decryptedDataIds.second);
        }

        throw new TableauRuntimeException("Cannot decrypt flow draft files for export, they are already decrypted",
                new ServerStatusInfo(new TableauErrorCode(726885651), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }

    public boolean isUserOwner(IAuthenticatedUser authenticatedUser, int userId) {
        // Short-circuits to false without querying ownership when web editing is off for the
        // caller.
        return isEditingFlowsEnabled(authenticatedUser) && m_flowDraftManager.isUserOwnerOfAnyNonVirtualFlowDrafts(authenticatedUser, userId);
    }

    public int getUnparentedFlowDraftCountInternal(IAuthenticatedUser authenticatedUser) {
        return m_flowDraftManager.getUnparentedFlowDraftCountInternal(authenticatedUser);
    }

    public int getUnparentedFlowDraftCountBySiteInternal(IAuthenticatedUser authenticatedUser, int siteId) {
        return m_flowDraftManager.getUnparentedFlowDraftCountBySiteInternal(authenticatedUser, siteId);
    }

    public List<IFlowDraft> getUnparentedFlowDraftsPagedInternal(IAuthenticatedUser authenticatedUser, int siteId, int startId, int maxItems) {
        return m_flowDraftManager.getUnparentedFlowDraftsPagedInternal(authenticatedUser, siteId, startId, maxItems);
    }

    public List<Integer> getExistingUnparentedFlowDraftIdsInternal(IAuthenticatedUser authenticatedUser, List<Integer> flowDraftIds) {
        return m_flowDraftManager.getExistingUnparentedFlowDraftIdsInternal(authenticatedUser, flowDraftIds);
    }

    public List<ContentType> handledContentTypes() {
        return Collections.singletonList(ContentType.FLOW_DRAFT);
    }

    /**
     * Flow drafts cannot be fetched, created, updated or deleted through the generic content
     * provider. Each of these methods throws.
     */
    public IContentItem getItemById(IAuthenticatedUser authenticatedUser, ContentType contentType, int id) {
        throw new NotImplementedException("Not implemented");
    }

    public IContentItem getByLuid(IAuthenticatedUser authenticatedUser, ContentType contentType, UUID luid) {
        throw new NotImplementedException("Not implemented");
    }

    public IContentItem createContent(IAuthenticatedUser authenticatedUser, String defaultName, IContentItem parent, UUID luid) {
        throw new NotImplementedException("Not implemented");
    }

    public Collection<IContentItem> getContentItems(IAuthenticatedUser authenticatedUser, ContentType contentType, Collection<UUID> luids) {
        throw new NotImplementedException("Not implemented");
    }

    public IContentItem updateContent(IAuthenticatedUser authenticatedUser, UUID luid, UpdateContentParams updateParams) {
        throw new NotImplementedException("Not implemented");
    }

    public void deleteContent(IAuthenticatedUser authenticatedUser, UUID luid) {
        throw new NotImplementedException("Not implemented");
    }

    public List<Integer> getContentIdsForProjects(IAuthenticatedUser authenticatedUser, Collection<Integer> projectIds, int siteId, int startId, int maxItems) {
        throw new NotImplementedException("Not implemented");
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void transferOwnership(IAuthenticatedUser authenticatedUser, int fromUserId, int toUserId) {
        m_flowDraftManager.transferOwnership(authenticatedUser, fromUserId, toUserId);
    }

    public boolean isMaestroFlowEditingV1Enabled() {
        return m_flowService.isMaestroFlowEditingV1Enabled();
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void sessionCreatedForDraft(IAuthenticatedUser authenticatedUser, int flowDraftId, String sessionId) {
        m_flowDraftManager.sessionCreatedForDraft(authenticatedUser, flowDraftId, sessionId);
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void sessionRemovedForDraft(IAuthenticatedUser authenticatedUser, int flowDraftId, String sessionId) {
        // An extract job is considered only when the manager returns true. The draft is then
        // reloaded with READ access inside the same transaction.
        if (m_flowDraftManager.sessionRemovedForDraft(authenticatedUser, flowDraftId, sessionId)) {
            queueEndOfSessionExtractJobIfNeeded(authenticatedUser, m_flowDraftManager.tryGetFlowDraft(authenticatedUser, flowDraftId, FlowDraftAction.READ));
        }
    }

    /**
     * Once a flow draft has no more editing sessions, queues an extract job to reconcile a pending
     * extract encryption state of the flow draft, if it has one.
     *
     * @param authenticatedUser the user initiating the request
     * @param flowDraftEntity the flow draft entity
     */
    private void queueEndOfSessionExtractJobIfNeeded(IAuthenticatedUser authenticatedUser, FlowDraftEntity flowDraftEntity) {
        // Only drafts with data engine extracts can carry a pending encryption state worth
        // reconciling. A null flag counts as false.
        if (Boolean.TRUE.equals(flowDraftEntity.getDataEngineExtracts())) {
            // Collects the stored values of every pending state, so they can be compared directly
            // with the raw value kept on the entity.
            Set<?> pendingEncryptionStates = Stream.of(ExtractEncryptionState.values())
                    .filter(ExtractEncryptionState::isPendingState)
                    .map(ExtractEncryptionState::value)
                    .collect(Collectors.toSet());
            if (pendingEncryptionStates.contains(flowDraftEntity.getExtractEncryptionState())) {
                // fromValue runs only after the raw value is known to be a pending state.
                ExtractEncryptionState pendingEncryptionState = ExtractEncryptionState.fromValue(flowDraftEntity.getExtractEncryptionState());
                LOGGER.info("Flow draft {} has no more editing sessions. Queuing extract job to reconcile {} state", flowDraftEntity.getId(), pendingEncryptionState);
                // A draft with no flow id gets a null flow, and FlowDraftImpl is built without a
                // parent flow.
                IFlow flow = flowDraftEntity.getFlowId() == null ? null : m_flowService.getFlow(authenticatedUser, flowDraftEntity.getFlowId());
                // The helper maps the pending state to the job type that resolves it.
                queueFlowDraftExtractJob(authenticatedUser, new FlowDraftImpl(flowDraftEntity, flow), m_flowDraftEncryptionHelper.getEncryptionJobType(pendingEncryptionState));
            }
        }
    }

    private boolean isEditingFlowsEnabled(IAuthenticatedUser authenticatedUser) {
        // A site id below 1 is only logged. The flow service is still asked, with that same site
        // id.
        if (authenticatedUser.getSiteId() < 1) {
            LOGGER.warn("FlowDraftService.isEditingFlowsEnabled called for user {} (isServiceProcessUser: {}) with invalid site id: {}", authenticatedUser.getUserId(),
                    authenticatedUser.isServiceProcessUser(), authenticatedUser.getSiteId());
        }
        return m_flowService.isEditingFlowsEnabledForUser(authenticatedUser, authenticatedUser.getSiteId());
    }

    private void verifyWebEditingEnabled(IAuthenticatedUser authenticatedUser) {
        if (!isEditingFlowsEnabled(authenticatedUser)) {
            LOGGER.debug("Flow drafts not available because web editing is not enabled for user {} on site {}. ", authenticatedUser.getUserId(), authenticatedUser.getSiteId());
            throw new ForbiddenOperationException(FlowErrorCode.FLOW_WEB_EDITING_DISABLED_ON_SITE);
        }
    }

    public boolean isExtractEncryptionEnabled() {
        return m_adminService.isExtractEncryptionEnabled();
    }

    public boolean isFlowDraftsEAREnabled() {
        // The feature flag is read from app config on every call, with no caching here.
        return m_app.getBool("features.FlowDraftsEaR");
    }

    private void checkFlowDraftsEARFlag() {
        // Both the feature flag and site-wide extract encryption must be on. Otherwise this throws
        // UnsupportedOperationException rather than a Forbidden error.
        if (!(isFlowDraftsEAREnabled() && isExtractEncryptionEnabled())) {
            throw new UnsupportedOperationException("Encryption at Rest for flow drafts is not enabled.");
        }
    }

    public Map<Integer, Long> getTotalStorageUsed(IAuthenticatedUser authenticatedUser, Set<Integer> siteIds) {
        return m_flowDraftManager.getTotalStorageUsed(authenticatedUser, siteIds);
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public List<IContentItem> getFlowDraftsForInternalOperation(IAuthenticatedUser authenticatedUser, Collection<Integer> projectIds, int startId, int maxItems) {
        return m_flowDraftManager.getFlowDraftsForInternalOperation(authenticatedUser, projectIds, startId, maxItems);
    }
}
