package com.elverel.domain.content.flows;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.IUsageService;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.dao.IFlowInputStepDao;
import com.elverel.domain.content.flows.dao.IFlowOutputStepDao;
import com.elverel.domain.content.flows.documentservice.ParsedFlowUpload;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.FlowInputStep;
import com.elverel.domain.content.flows.entity.FlowOutputStep;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.publishing.FlowFileStoringHandler;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.keychain.Keychain;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalFlowService")
@UseDelayedInstantiationProxy(justification = "Unavoidable circular dependencies")
public class FlowService
        extends PublishedResourceService<Flow>
        implements IFlowService, IContentPermissionProvider, IContentProvider {

    protected Logger m_logger = LoggerFactory.getLogger(FlowService.class);

    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;
    private final FlowFileStoringHandler m_flowFileStoringHandler;
    private final IFlowInputStepDao m_flowInputStepDao;
    private final IFlowOutputStepDao m_flowOutputStepDao;
    private final IDataConnectionService m_dataConnectionService;
    private final IFlowDocumentService m_flowDocumentService;
    private final IFeatureActivationService m_featureActivationService;
    private final IUsageService m_usageService;
    private final IFeatureFlagService m_featureFlagService;

    private IFlow publishFlowInternal(
            IAuthenticatedUser user,
            PublishFlowParams flowParams,
            boolean setEncryptionProperties
    ) {
        // The checks run cheapest first. Site enablement, parameters, project write and the
        // publish site role all pass before the file is sized, checked against quota or parsed.
        if (!m_siteSettingsService.isFlowsEnabled(user, user.getSiteId())) {
            throw new ForbiddenOperationException(
                    FlowErrorCode.FLOWS_NOT_ENABLED_ON_SITE,
                    "Flows disabled on site."
            );
        }
        processAndVerifyFlowParameters(flowParams);

        verifyPermissions(user.isServiceProcessUser(), user.getUserId(), AuthorizableType.PROJECT, flowParams.getProjectId(), Cap.write);

        if (!m_authorizationService.userSiteRoleAllowsCapability(user, Cap.publish)) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Insufficient permissions.");

        }

        m_logger.info("Publishing flow {}", flowParams.getName());

        // The size taken here is used both for the quota check and for the stored flow, so both
        // see the same file size.
        long documentSize = getDocSize(flowParams.getFilePath());

        m_logger.debug("Checking site storage quota for flow with size: {}", documentSize);
        // The quota is checked before parsing, so an upload over quota is never parsed or
        // persisted.
        m_siteService.verifyStorageQuota(user, documentSize, user.getSiteId(), flowParams.getLanguageCode());

        ParsedFlowUpload parseResult = m_flowDocumentService.parseFlowUpload(user, new File(flowParams.getFilePath()), flowParams.getKeychain());
        // Connections are checked against the keychain from the parse result, not the caller's
        // keychain, because that is the one persisted.
        verifyConnections(parseResult.getKeychain());
        IFlow flow = persistFlow(user, flowParams.getName(), flowParams.getDescription(), flowParams.getAllowOverwrite(), flowParams.getProjectId(),
                parseResult.getFlowDataId(), parseResult.getFlowType(), flowParams.getLanguageCode(), parseResult.getKeychain(), documentSize, parseResult,
                parseResult.getFlowGraphDataId(), parseResult.getDocumentVersion(), parseResult.getFlowThumbnailDataId(), setEncryptionProperties,
                flowParams.getHidden(), flowParams.getFlowKind());
        if (m_featureActivationService.isFeatureActive("FlowsInVizportalRecents", user.getSiteId())) {
            m_usageService.recordUsage(user, ContentType.FLOW, flow.getId(), flow.getName());
        }

        // Resuming tasks is best effort. A failure is only logged, and the published flow is still
        // returned.
        if (autoSuspendFlowsEnabled()) {
            try {
                resumeFlowTasksForFlow(user, flow.getId());
            } catch (Exception e) {
                m_logger.warn("Unable to resumeFlow at publish for flow id {}", flow.getId());
            }
        }

        return flow;
    }


    @VisibleForTesting
    IFlow persistFlow(final IAuthenticatedUser user, final String name, final String description,
            final boolean allowOverwrite, final int projectId, final String dataId, final String flowType,
            final String languageCode, final Keychain fullKeychain, final long documentSize,
            final ParsedFlowUpload parseResult, final String graphImageSosId,
            final String flowDocumentVersion, final String thumbnailId,
            final boolean setEncryptionProperties, final boolean hidden, final FlowKind flowKind) {
        checkMaestroFeatureFlag();
        String checkedDescription = processAndCheckDescription(description, languageCode);

        m_logger.info("Persisting flow metadata for flow {}", name);

        // A system admin flagged as auto is first made a site member, so the persisted flow has an
        // owner on this site.
        if (Boolean.TRUE.equals(user.getUser().getSystemAdminAuto())) {
            m_userService.ensureSiteMembership(user.getUser().getSystemUser().getSystemUserId(), user.getSiteId());
        }
        return updateDatabaseForPersistFlow(user, name, checkedDescription, allowOverwrite, projectId, dataId, flowType, fullKeychain,
                documentSize, parseResult, graphImageSosId, flowDocumentVersion, thumbnailId, setEncryptionProperties, languageCode,
                hidden, flowKind);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private IFlow updateDatabaseForPersistFlow(final IAuthenticatedUser user, final String name, final String description,
            final boolean allowOverwrite, final int projectId, final String dataId, final String flowType,
            final Keychain fullKeychain, final long documentSize, final ParsedFlowUpload parseResult, final String graphImageSosId, final String flowDocumentVersion,
            final String thumbnailId, final boolean setEncryptionProperties, final String languageCode, final boolean hidden, final FlowKind flowKind) {
        final int siteId = user.getSiteId();

        final Flow flow = createAndBootstrapFlow(user, hidden, flowKind, siteId);
        // A non-null result means an existing flow is being overwritten. The trimming, deletion
        // and revision steps below depend on it.
        Flow existingFlow = checkExtantOnPublish(allowOverwrite, siteId, projectId, name, flow);

        setFlowAttributesFromParseResult(siteId, flow, name, projectId, description, flowType, graphImageSosId,
                flowDocumentVersion, thumbnailId, fullKeychain, setEncryptionProperties, documentSize, parseResult, languageCode);

        // If persisting fails, the half-built flow is deleted and the original exception is
        // rethrown to the caller.
        try {
            m_flowPersistenceService.persistObject(user, flow);
        } catch (Exception ex) {
            m_logger.error("Unable to persist flow {} which will now be deleted", name, ex);
            deleteFlow(flow);
            throw ex;
        }

        // With unlinked fields, the flow's own keychain is deleted and then replaced by the full
        // one. Otherwise awaiting keychains are connected to the new flow id.
        if (fullKeychain.hasUnlinkedFields()) {
            m_keychainService.deleteKeychainWithOwnerNoInheritance(user, IKeychain.OwnerType.Flow, flow.getId());
            m_employeeKeychainService.storeKeychainForOwner(user, IKeychain.OwnerType.Flow, flow.getId(), fullKeychain);
        } else {
            m_flowKeychainService.connectAwaitingKeychains(
                    fullKeychain,
                    new Long(flow.getId()).longValue()
            );
        }

        //for overwriting the existing flow, endorsement will be transfer from existing flow to target flow
        m_endorseService.transferEndorsementsFromExistingContent(ContentType.FLOW, flow.getId(), existingFlow);

        // The schedules returned here are needed by the endorsement check on the next line, so
        // task handling must come first.
        Collection<FlowSchedule> fss = handleTaskCreationAndTaskStatus(user, flow.getId(), false);
        handleEndorsementOnPublish(existingFlow, flow, fullKeychain, fss, projectId);
        removeEndorsementOnPreviousVersions(flow, existingFlow);

        createOrUpdateAssociatedEntities(user, flow.getId(),parseResult, allowOverwrite, projectId);

        logOverwritePermissions(user, allowOverwrite, projectId);

        // On overwrite, back-trimming is keyed on the old flow's id. That flow is removed only
        // after its parameters are cleaned.
        if (null != existingFlow) {
            convertFrontTrimmedVersionsToFront(user, flow);
            backTrimFurtherVersions(user, flow, existingFlow.getId());
            cleanExistingFlowParameters(existingFlow);
            deleteExistingFlow(user, allowOverwrite, existingFlow, flow);
        } else {
            // On a first publish, trimming is keyed on the new flow's own id.
            frontTrimVersions(user, flow);
            backTrimFurtherVersions(user, flow, flow.getId());
        }


        setCurrentSheet(parseResult, flow);

        // Older versions are kept in full only when overwriting on a site with version history.
        // Otherwise they are marked minimum-available.
        if (shouldStoreVersion(m_siteService.getCurrentSite(user), existingFlow)) {
            convertAllVersionsToBack(flow);
        } else {
            markOlderVersionsMinimumAvailable(flow.getId(), InternalServerReason.FLOW_HISTORY_NOT_ENABLED_ON_SITE);
        }

        cleanUpEncryptionPropsWithNoPackagedExtracts(flow);

        handleMetadata(user, flow.getId());

        // This runs last so the replaced flow's file is stored as a revision. It is skipped when
        // that flow has no data id.
        handleFlowRevision(m_siteService.getCurrentSite(user), existingFlow);
        return flow;
    }

    private Flow createAndBootstrapFlow(IAuthenticatedUser user, boolean hidden, FlowKind flowKind, int siteId) {
        final Flow flow = new Flow();
        flow.setSiteId(siteId);
        // Every publish gets a fresh luid and starts at content version 1, even when it overwrites
        // an existing flow.
        flow.setLuid(UUID.randomUUID().toString());
        flow.setContentVersion(1);

        // Hidden and kind are applied only under the PrometheusFlows flag. A null kind leaves the
        // Flow default in place.
        if (isPrometheusFlowsEnabled(user.getSiteLuid())) {
            flow.setHidden(hidden);
            if (flowKind != null) {
                flow.setKind(flowKind);
            }
        }
        return flow;
    }

    private void setEncryptionProperties(Keychain fullKeychain, int siteId, Flow flow) {
        ExtractEncryptionMode siteEncrMode = getExtractEncryptionMode(siteId, flow);
        // A null keychain counts as having no packaged extracts.
        boolean hasPackagedExtracts = fullKeychain != null && fullKeychain.hasPackagedExtractConnection();
        // This flag is set from the current upload alone, before older versions are folded into
        // the encryption decision below.
        flow.setDataEngineExtracts(hasPackagedExtracts);
        hasPackagedExtracts |= hasVersionsWithExtracts(flow.getId(), siteId);
        ExtractEncryptionState extractEncryptionState = ExtractEncryptionState.fromValue(flow.getExtractEncryptionState());
        // When Maestro EaR is off, the encryption state and key id are left as they are.
        if (this.isMaestroEaREnabled()) {
            switch (siteEncrMode) {
                case ENABLED:
                    // Under ENABLED, pending encryption applies only if the flow is already in an
                    // encrypted state. Under ENFORCED, packaged extracts alone are enough.
                    if (hasPackagedExtracts && extractEncryptionState.isEncrypted()) {
                        flow.setExtractEncryptionState(ExtractEncryptionState.PendingEncryption.value());
                        markExistingFlowsVersionsForEncryption(flow);
                    } else {
                        flow.setExtractEncryptionState(ExtractEncryptionState.Unencrypted.value());
                        flow.setEncryptionKeyId(null);
                    }
                    break;

                case ENFORCED:
                    if (hasPackagedExtracts) {
                        flow.setExtractEncryptionState(ExtractEncryptionState.PendingEncryption.value());
                        markExistingFlowsVersionsForEncryption(flow);
                    } else {
                        flow.setExtractEncryptionState(ExtractEncryptionState.Unencrypted.value());
                        flow.setEncryptionKeyId(null);
                    }
                    break;

                default:
                    // For any other site mode, the existing state is written back unchanged.
                    flow.setExtractEncryptionState(extractEncryptionState.value());
                    break;
            }
        }
    }

    private boolean isPrometheusFlowsEnabled(String siteLuid) {
        return m_featureFlagService.isEnabledForSite("PrometheusFlows", siteLuid);
    }

    private void verifyPrometheusFlowsEnabled(String siteLuid) {
        if (!isPrometheusFlowsEnabled(siteLuid)) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    @Transactional(propagation = Propagation.REQUIRED)
    private boolean hasVersionsWithExtracts(int flowId, int siteId) {
        boolean hasPackagedExtracts = false;
        List<Integer> versions = m_flowPersistenceService.getVersions(flowId);
        // The loop stops at the first version with packaged extracts. Missing versions and null
        // flags count as none.
        for (int v : versions) {
            Flow version = m_flowPersistenceService.getFlowHistory(flowId, v);
            if (version != null && Boolean.TRUE.equals(version.getDataEngineExtracts())) {
                hasPackagedExtracts = true;
                break;
            }
        }
        return hasPackagedExtracts;
    }

    @Transactional(propagation = Propagation.REQUIRED)
    private void preserveRekeyEncryptionStateForFlowVersions(Flow flow) {
        // Only versions in the first page, from offset 0 up to DEFAULT_PAGINATION_LIMIT, are
        // marked for re-encryption.
        Collection<IFlowHistory> flowHistories = m_flowPersistenceService.getVersionInfo(flow.getId(), 0, FlowConstants.DEFAULT_PAGINATION_LIMIT);

        for (IFlowHistory history : flowHistories) {
            Flow flowToWrite = m_flowPersistenceService.getFlowHistory(flow.getId(), history.getVersion());
            flowToWrite.setExtractEncryptionState(ExtractEncryptionState.ReEncrypting.value());
            // The update object carries only the id and the encryption-state projection copied
            // from the history row.
            Flow mergeWithFlow = new Flow();
            mergeWithFlow.setId(flowToWrite.getId());
            ExtractEncryptionModeProjectionsEnum.getExtractEncryptionState().getPopulate().update(mergeWithFlow, flowToWrite);
            m_flowRepository.update(mergeWithFlow);
        }
    }

    private void applyPermissionsToFlow(
            boolean isOverwritingExistingFlow,
            final int siteId,
            final int flowId,
            final int projectId
    ) {

        // Default permissions are set only for new flows. An overwrite keeps the permissions
        // already on the flow.
        if (isOverwritingExistingFlow) {
            // nothing to apply when overwriting an existing flow
        } else {
            // Default permissions are applied as the site's service process user, not as the
            // publishing user.
            final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            m_authorizationService.setDefaultPermissions(serviceProcessUser, siteId, AuthorizableType.FLOW, flowId);
        }
    }

    private void createOrUpdateAssociatedEntities(
            final IAuthenticatedUser user,
            final int flowId,
            final ParsedFlowUpload parseResult,
            final boolean isOverwritingExistingFlow,
            final int projectId
    ) {
        // Steps and connections are built before parameters and permissions.
        createOrUpdateStepsAndConnections(user, flowId, parseResult);

        createOrUpdateParameters(user, flowId, parseResult);

        applyPermissionsToFlow(isOverwritingExistingFlow, user.getSiteId(), flowId, projectId);
    }

    private void createOrUpdateParameters(final IAuthenticatedUser user,
            final int flowId,
            final ParsedFlowUpload parseResult) {
        m_flowDocumentService.createOrUpdateParameters(user, flowId, parseResult);
    }

    private void createOrUpdateStepsAndConnections(
            final IAuthenticatedUser user,
            final int flowId,
            final ParsedFlowUpload parseResult)  {
        final int siteId = user.getSiteId();

        // Existing steps are read before any deletion, so they can be passed on and updated rather
        // than recreated.
        List<FlowInputStep> flowInputSteps = m_flowInputStepDao.findByFlowId(flowId);
        List<FlowOutputStep> flowOutputSteps = m_flowOutputStepDao.findByFlowId(flowId, true);

        final List<Integer> flowOutputStepIds = flowOutputSteps.stream().map(FlowOutputStep::getId).collect(Collectors.toList());
        // Output-step connection links are removed before the flow's owned connections are
        // deleted.
        m_flowOutputStepDao.deleteFlowOutputStepsDataConnectionsForFlowOutputStepIds(flowOutputStepIds);

        // connections owned by the flow are dropped and created again from the upload
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        m_dataConnectionService.deleteByOwner(serviceProcessUser, IDataConnection.OwnerType.Flow, flowId);

        // Input connections are created first because their id map is needed to wire the steps.
        Map<String, Integer> dataConnectionIdmap = m_flowDocumentService.createInputDataConnections(user, flowId, parseResult);
        m_flowDocumentService.createOrUpdateStepsAndOutputConnections(user, parseResult, siteId, flowId, dataConnectionIdmap, flowInputSteps, flowOutputSteps);
    }

    private boolean shouldStoreVersion(ISite site, Flow existingFlow) {
        // A first publish never stores a version, even on a site with version history enabled.
        return (null != existingFlow &&
                site.isVersionHistoryEnabled());
    }

    private void handleFlowRevision(ISite site, Flow existingFlow) {
        if (shouldStoreVersion(site, existingFlow)) {
            if(null != existingFlow.getDataId()) {
                m_flowFileStoringHandler.storeRevision(existingFlow);
            }
        }
    }
}
