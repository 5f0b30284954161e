package com.elverel.domain.content.flows.drafts;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.loom.doc.maestrodocument.MaestroDocumentHandler;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.FileData;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.FlowEncryptionType;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.HistoricalEventType;
import com.elverel.model.auditing.IAuditService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service for flow drafts: download, download URL, extract encryption and decryption, key lookup,
 * and queuing encryption jobs. Most entry points first check the web editing and flow draft
 * encryption-at-rest feature gates.
 */
@Component
public class FlowDraftService implements IFlowDraftService, IContentProvider, IContentPermissionProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(FlowDraftService.class);

    private final IFlowService m_flowService;
    private final FlowDraftManager m_flowDraftManager;
    private final ISiteService m_siteService;
    private final FlowDraftFileHandler m_flowDraftFileHandler;
    private final IAuditService m_auditService;
    private final FlowDraftEncryptionHelper m_flowDraftEncryptionHelper;
    private final ISchedulingService m_schedulingService;
    private final ILocalizedStrings m_localizedStrings;

    public void encryptFlowDraft(IAuthenticatedUser authUser, int draftId) {
        checkFlowDraftsEARFlag();
        verifyWebEditingEnabled(authUser);

        LOGGER.info("Encrypting flow draft. Draft ID = {}; User ID = {}", draftId, authUser.getUserId());
        try {
            // A completion is audited only when the action reports it finished. A false result
            // produces no audit entry.
            boolean encryptionCompleted = runEncryptionAction(authUser, draftId, ExtractEncryptionState.Encrypted);
            if (encryptionCompleted) {
                auditEncryptionFinished(draftId, HistoricalEventType.ENCRYPT_FLOW_DRAFT_EXTRACTS.id,
                        m_localizedStrings.get("extracts.status.finished.encrypt.flowdraft",
                                new LanguageCode(Locale.getDefault()), new Object[] { draftId }));
            }
        } catch (RuntimeException e) {
            // A failure is logged, audited with its event type, and then rethrown unchanged to the
            // caller.
            LOGGER.debug("Encryption failed. Draft ID = {}; User ID = {}", draftId, authUser.getUserId(), e);
            auditEncryptionFailed(draftId, HistoricalEventType.ENCRYPT_FLOW_DRAFT_EXTRACTS.id, e);
            throw e;
        }
    }

    public void decryptFlowDraft(IAuthenticatedUser authUser, int draftId) {
        checkFlowDraftsEARFlag();
        verifyWebEditingEnabled(authUser);

        LOGGER.info("Decrypting flow draft. Draft ID = {}; User ID = {}", draftId, authUser.getUserId());
        try {
            boolean decryptionCompleted = runEncryptionAction(authUser, draftId, ExtractEncryptionState.Unencrypted);
            if (decryptionCompleted) {
                auditEncryptionFinished(draftId, HistoricalEventType.DECRYPT_FLOW_DRAFT_EXTRACTS.id,
                        m_localizedStrings.get("extracts.status.finished.decrypt.flowdraft",
                                new LanguageCode(Locale.getDefault()), new Object[] { draftId }));
            }
        } catch (RuntimeException e) {
            LOGGER.debug("Decryption failed. Draft ID = {}; User ID = {}", draftId, authUser.getUserId(), e);
            auditEncryptionFailed(draftId, HistoricalEventType.DECRYPT_FLOW_DRAFT_EXTRACTS.id, e);
            throw e;
        }
    }

    @Override
    public IBackgroundJob queueFlowDraftExtractJob(IAuthenticatedUser authUser, IFlowDraft flowDraft, BackgroundJobType type) {
        checkFlowDraftsEARFlag();
        verifyWebEditingEnabled(authUser);

        Preconditions.checkNotNull(authUser, "user can't be null");
        Preconditions.checkNotNull(flowDraft, "flow draft can't be null");
        Preconditions.checkNotNull(type, "job type can't be null");

        // This returns null instead of a job while sessions are open, so callers must handle a
        // null result.
        if (flowDraft.hasOpenSessions()) {
            LOGGER.info("Flow draft {} luid {} has open sessions, not queuing extract job.", flowDraft.getId(), flowDraft.getLuid());
            return null;
        }

        // The job arguments are, in order, the draft id and then the FLOW_DRAFT encryption type
        // value.
        return m_schedulingService.queueFlowEncryptionJob(authUser, new Object[] { flowDraft.getId(), FlowEncryptionType.FLOW_DRAFT.value() },
                                                          type, flowDraft.getName());
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IFlowDraft> findSubsetOfFlowDraftsWithPendingEncryptionState(int limit, int offsetId, List<Integer> excluding) {
        List<FlowDraftEntity> flowDraftEntities =
            m_flowDraftManager.getSubsetOfFlowDraftsWithPendingEncryptionState(limit, offsetId, excluding);
        List<IFlowDraft> flowDrafts = new ArrayList<>();
        for (FlowDraftEntity flowDraftEntity : flowDraftEntities) {
            // These drafts are built without their linked flow.
            flowDrafts.add(new FlowDraftImpl(flowDraftEntity, null));
        }
        return flowDrafts;
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean unsetPendingExtractEncryptionStateForFlowDraft(int flowDraftId, ExtractEncryptionState state) {
        return m_flowDraftManager.unsetPendingExtractEncryptionState(flowDraftId, state);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean canPerformEncryptionAction(IAuthenticatedUser user, int draftId) {
        // When extract encryption is disabled, every user is allowed and the manager is not
        // consulted.
        return isExtractEncryptionEnabled()
            ? m_flowDraftManager.canPerformEncryptionAction(user, user.getSiteId(), draftId) : true;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private boolean runEncryptionAction(IAuthenticatedUser user, int draftId,
                                        ExtractEncryptionState state) {
        return m_flowDraftManager.executeEncryptionAction(user, draftId, state);
    }

    public FileData getFlowDraftFile(IAuthenticatedUser user, String flowDraftLuid) {
        verifyWebEditingEnabled(user);

        FlowDraftEntity flowDraftEntity = m_flowDraftManager.tryGetFlowDraft(user, flowDraftLuid, FlowDraftAction.DOWNLOAD);
        // A null extracts flag counts as no extracts.
        boolean hasExtracts = Boolean.TRUE.equals(flowDraftEntity.getDataEngineExtracts());
        Integer encryptionState = flowDraftEntity.getExtractEncryptionState();

        File draftFlowFile;

        // The decrypting conversion runs only when all four conditions hold. An encrypted draft
        // read while either feature flag is off takes the plain path and gets its stored files
        // combined as they are.
        if (isFlowDraftsEAREnabled() && isExtractEncryptionEnabled() && hasExtracts &&
            ExtractEncryptionState.fromValue(encryptionState).isEncrypted()) {
            draftFlowFile = m_flowDraftEncryptionHelper.convertToFlowAndDecryptFile(user, flowDraftEntity);
        } else {
            String documentDataId = flowDraftEntity.getDocumentDataId();
            String packagedFilesDataId = flowDraftEntity.getPackagedFilesDataId();
            draftFlowFile = m_flowDraftFileHandler.combineDraftFiles(user, documentDataId, packagedFilesDataId);
        }

        // A null flow id means the draft has no linked flow, so the flow lookup is skipped.
        IFlow flow = flowDraftEntity.getFlowId() == null ? null : m_flowService.getFlow(user, flowDraftEntity.getFlowId());

        IFlowDraft flowDraft = new FlowDraftImpl(flowDraftEntity, flow);
        FileData flowDraftFileData = new FileData(draftFlowFile, flowDraft);

        // The download name comes from the linked flow's name when there is one, and from the
        // draft's own name otherwise.
        String flowName = flow == null ? flowDraftEntity.getName() : flow.getName();

        // The second argument is true only when a packaged files id is present, so the packaged
        // document form of the name is used.
        flowDraftFileData.setFilename(
            MaestroDocumentHandler.makeMaestroDocumentFileName(flowName, !Strings.isNullOrEmpty(flowDraftEntity.getPackagedFilesDataId())));

        m_auditService.auditDownloadFlowDraft(user.getUserId(), flowDraft);

        return flowDraftFileData;
    }

    public String getFlowDraftDownloadUrl(IAuthenticatedUser user, String flowDraftLuid) {
        verifyWebEditingEnabled(user);

        FlowDraftEntity flowDraftEntity = m_flowDraftManager.tryGetFlowDraft(user, flowDraftLuid, FlowDraftAction.DOWNLOAD);
        String tflFileLocationOnAgileUrl = "%s/flows/drafts/%s.%s";

        ISite site = m_siteService.getSite(user, user.getSiteId());
        String siteUrlPrefix = site.getPrefix();
        // The extension depends on the packaged files id. An empty or null id gives the TFL type
        // and any other value gives TFLX. With prefix "p" and luid "x", the result is
        // "p/flows/drafts/x." followed by that type value.
        String fileTypeUrl = Strings.isNullOrEmpty(flowDraftEntity.getPackagedFilesDataId()) ? IFlow.FileType.TFL.getValue() : IFlow.FileType.TFLX.getValue(); // $NON-NLS-1$

        return String.format(tflFileLocationOnAgileUrl, siteUrlPrefix, flowDraftLuid, fileTypeUrl);
    }

    public Map<String, Integer> getExtractEncryptionStats(int siteId) {
        if (isFlowDraftsEAREnabled() && isMaestroFlowEditingV1Enabled()) {
            return m_flowDraftEncryptionHelper.getExtractEncryptionStats(siteId);
        } else {
            // With the features off, the map keeps the same four keys, each set to zero, so
            // callers see the same shape either way.
            Map<String, Integer> allZerosMap = new HashMap<>();
            allZerosMap.put("unencrypted", 0); // $NON-NLS-1$
            allZerosMap.put("encrypting", 0); // $NON-NLS-1$
            allZerosMap.put("decrypting", 0); // $NON-NLS-1$
            allZerosMap.put("encrypted", 0); // $NON-NLS-1$

            return allZerosMap;
        }
    }

    public String getEncryptionKey(IAuthenticatedUser user, String flowDraftLuid) {
        verifyWebEditingEnabled(user);

        // Null is returned before any draft lookup when either flag is off. Null also comes back
        // when the draft has no key id or its state is not encrypted.
        if (!isFlowDraftsEAREnabled() || !isExtractEncryptionEnabled()) {
            return null;
        }

        FlowDraftEntity flowDraftEntity = m_flowDraftManager.tryGetFlowDraft(user, flowDraftLuid, FlowDraftAction.ENCRYPTION_AT_REST);
        String encryptionKeyId = flowDraftEntity.getEncryptionKeyId();

        String encryptionKey = null;

        if (encryptionKeyId != null
            && ExtractEncryptionState.fromValue(flowDraftEntity.getExtractEncryptionState()).isEncrypted()) {
            encryptionKey = m_flowDraftEncryptionHelper.retrieveFlowDraftEncryptionKey(user.getSiteId(), encryptionKeyId);
        }

        return encryptionKey;
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IFlowDraft findByIdAllSites(IAuthenticatedUser user, int flowDraftId) {
        FlowDraftEntity flowDraftEntity = m_flowDraftManager.findByIdAllSites(user, flowDraftId);
        // Null means no draft with this id was found on any site.
        if (flowDraftEntity == null) {
            return null;
        }
        IFlow flow = flowDraftEntity.getFlowId() == null ? null : m_flowService.getFlow(user, flowDraftEntity.getFlowId());
        return new FlowDraftImpl(flowDraftEntity, flow);
    }
}
