/*
 * Manages the lifecycle of flow drafts within a site: creating them, applying saves, renaming,
 * moving, publishing, decoupling from flows, deleting, and serving maintenance queries for the
 * service process user. User-facing operations fetch the draft through IFlowDraftDao scoped to the
 * caller's site, check rights through FlowDraftPermissionsManager, mutate the entity with setters,
 * and then report the change to FlowDraftIndexingManager, often passing the draft's earlier
 * virtual flag. A draft created for an existing flow starts out virtual and becomes non-virtual
 * once a document or packaged files are saved onto it. Methods marked with MANDATORY propagation
 * must be called inside a transaction the caller has already opened.
 */
package com.elverel.domain.content.flows.drafts;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.basedao.IPersistenceContextDao;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.service.InternationalizationService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.authorization.PermissionSetParams;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.FlowKind;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.dao.IFlowDraftDao;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.content.flows.drafts.exceptions.errorcodes.FlowDraftErrorCode;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.util.PermissionsUtils;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.model.auditing.IAuditService;
import com.elverel.utils.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean built entirely by constructor injection; apart from the logger, its only non-final
 * field is the save timeout, which is read once from configuration.
 */
@Component
public class FlowDraftManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(FlowDraftManager.class);

    private final FlowDraftLockManager m_flowDraftLockManager;
    private final FlowDraftPermissionsManager m_flowDraftPermissionsManager;
    private final FlowDraftParamValidator m_flowDraftParamValidator;
    private final FlowDraftFileHandler m_flowDraftFileHandler;
    private final FlowDraftIndexingManager m_flowDraftIndexingManager;
    private final InternationalizationService m_internationalizationService;
    private final IProjectService m_projectService;
    private final IAuditService m_auditService;

    private final IFlowDraftDao m_flowDraftDao;
    private final IFlowService m_flowService;
    private final ISiteService m_siteService;
    private final IPersistenceContextDao m_persistenceContextDao;
    private final ILocalizedStrings m_localizedStrings;
    private final IUserService m_userService;
    private final IFeatureFlagService m_featureFlagService;

    /**
     * Configuration key for the minimum interval between throttled saves, in milliseconds; exposed
     * to tests so they can stub the value.
     */
    @VisibleForTesting
    static final String FLOW_DRAFT_SAVE_TIMEOUT_MS_CONFIG_NAME = "vizportal.flows.drafts.save_timeout_ms";
    /**
     * Localization key for the name given to drafts created without a flow, resolved in the
     * default language.
     */
    private static final String DEFAULT_DRAFT_NAME = "flows.drafts.default_name";

    /**
     * Passed to checkIfSaveIsThrottled on each updateFlowDraft call.
     */
    private long m_saveTimeoutMs; // obtained from config in the constructor

    @Autowired
    public FlowDraftManager(IAppConfig app, IFlowDraftDao flowDraftDao, FlowDraftLockManager flowDraftLockManager,
                            IFlowService flowService, FlowDraftPermissionsManager flowDraftPermissionsManager,
                            FlowDraftParamValidator flowDraftParamValidator, ISiteService siteService,
                            FlowDraftFileHandler flowDraftFileHandler, FlowDraftIndexingManager flowDraftIndexingManager,
                            IPersistenceContextDao persistenceContextDao, InternationalizationService internationalizationService,
                            ILocalizedStrings localizedStrings, IProjectService projectService, IUserService userService,
                            IAuditService auditService, IFeatureFlagService featureFlagService) {
        m_flowDraftDao = flowDraftDao;
        m_flowDraftLockManager = flowDraftLockManager;
        m_flowService = flowService;
        m_flowDraftPermissionsManager = flowDraftPermissionsManager;
        m_flowDraftParamValidator = flowDraftParamValidator;
        m_siteService = siteService;
        m_flowDraftFileHandler = flowDraftFileHandler;
        m_flowDraftIndexingManager = flowDraftIndexingManager;
        m_persistenceContextDao = persistenceContextDao;
        m_internationalizationService = internationalizationService;
        m_localizedStrings = localizedStrings;
        m_projectService = projectService;
        m_userService = userService;
        m_auditService = auditService;
        // Read once here, so a configuration change after startup does not reach this bean.
        m_saveTimeoutMs = app.getLong(FLOW_DRAFT_SAVE_TIMEOUT_MS_CONFIG_NAME);
        m_featureFlagService = featureFlagService;
    }

    /**
     * Records the outcome of encrypting the draft's extracts. Empty key ids become null so a
     * missing key is stored one way only, and the caller must already be in a transaction.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    void updateFlowDraftAfterEncryption(FlowDraftEntity flowDraftEntity, String keyId,
                                                     String documentDataId, String packagedFilesDataId,
                                                     int state) {
        flowDraftEntity.setEncryptionKeyId(Strings.emptyToNull(keyId));
        flowDraftEntity.setDocumentDataId(documentDataId);
        flowDraftEntity.setPackagedFilesDataId(packagedFilesDataId);
        flowDraftEntity.setExtractEncryptionState(state);
    }

    /**
     * Two paths: a draft linked to a flow renames the flow through the flow service and leaves the
     * draft's own name alone. A standalone draft changes its name, reindexes and audits only when
     * a non-null name differs from the current one.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    FlowDraftEntity renameDraft(IAuthenticatedUser user, FlowDraftEntity flowDraftEntity, String newName) {
        if (flowDraftEntity.getFlowId() == null) {
            String formerName = flowDraftEntity.getName();
            if (newName != null && !Objects.equals(formerName, newName)) {
                flowDraftEntity.setName(newName);
                // The current virtual flag is passed as the old flag because a rename never
                // changes it.
                m_flowDraftIndexingManager.updateSearchIndex(flowDraftEntity, IPendingSearchUpdate.IndexOperation.UPDATE, flowDraftEntity.getIsVirtualDraft());
                // The audit receives formerName, which was captured before setName overwrote it.
                m_auditService.auditRenameFlowDraft(user.getUserId(), new FlowDraftImpl(flowDraftEntity, null), formerName);
            }
        } else {
            m_flowService.setFlowNameById(user, flowDraftEntity.getFlowId(), newName);
        }
        return flowDraftEntity;
    }

    /**
     * Deletes drafts by luid within the caller's site. Unknown luids are skipped. Each found draft
     * is checked for DELETE rights and audited. A denial throws before the bulk delete runs, so
     * nothing is removed, though audits for earlier drafts were already issued. Returns the DAO's
     * count. For example, {a, b, c} with b missing deletes a and c.
     */
    int deleteDraftsByLuid(final IAuthenticatedUser user, final Set<String> draftLuids) {
        final Map<Integer, Integer> nonVirtualDraftToFlowIdMap = new HashMap<>();
        Set<String> draftLuidsToDelete = new HashSet<>();
        for (String draftLuid : draftLuids) {
            final FlowDraftEntity flowDraftEntity = m_flowDraftDao.findBySiteIdAndLuid(user.getSiteId(), draftLuid);
            if (flowDraftEntity != null) {
                m_flowDraftPermissionsManager.verifyDraftPermissions(user, flowDraftEntity, FlowDraftAction.DELETE);
                draftLuidsToDelete.add(draftLuid);
                m_auditService.auditDeleteFlowDraft(user.getUserId(), new FlowDraftImpl(flowDraftEntity, null));
                // Only non-virtual drafts are handed to the batch index removal, keyed by draft id
                // with their flow id, which may be null.
                if (!flowDraftEntity.getIsVirtualDraft()) {
                    nonVirtualDraftToFlowIdMap.put(flowDraftEntity.getId(), flowDraftEntity.getFlowId());
                }
            }
        }
        // The delete runs once, after every permission check has passed.
        final int numOfDeleted = m_flowDraftDao.deleteByLuids(user.getSiteId(), draftLuidsToDelete);
        m_flowDraftIndexingManager.updateSearchIndexBatchDeletion(nonVirtualDraftToFlowIdMap);
        return numOfDeleted;
    }

    /**
     * Same flow as deleteDraftsByLuid but keyed by numeric id. The requested id is used as the map
     * key because the lookup matched on it.
     */
    int deleteDraftsById(final IAuthenticatedUser user, final Set<Integer> draftIds) {
        final Map<Integer, Integer> nonVirtualDraftToFlowIdMap = new HashMap<>();
        Set<Integer> draftIdsToDelete = new HashSet<>();
        for (int draftId : draftIds) {
            final FlowDraftEntity flowDraftEntity = m_flowDraftDao.findBySiteIdAndId(user.getSiteId(), draftId);
            if (flowDraftEntity != null) {
                m_flowDraftPermissionsManager.verifyDraftPermissions(user, flowDraftEntity, FlowDraftAction.DELETE);
                draftIdsToDelete.add(draftId);
                m_auditService.auditDeleteFlowDraft(user.getUserId(), new FlowDraftImpl(flowDraftEntity, null));
                if (!flowDraftEntity.getIsVirtualDraft()) {
                    nonVirtualDraftToFlowIdMap.put(draftId, flowDraftEntity.getFlowId());
                }
            }
        }
        final int numOfDeleted = m_flowDraftDao.deleteByIds(user.getSiteId(), draftIdsToDelete);
        m_flowDraftIndexingManager.updateSearchIndexBatchDeletion(nonVirtualDraftToFlowIdMap);
        return numOfDeleted;
    }

    /**
     * Looks up a draft by id within the caller's site. A missing draft raises NotFoundException,
     * and a missing right for the action raises the permission manager's exception.
     */
    FlowDraftEntity tryGetFlowDraft(IAuthenticatedUser user,
                                    int draftId,
                                    FlowDraftAction action) {
        FlowDraftEntity flowDraftEntity = m_flowDraftDao.findBySiteIdAndId(user.getSiteId(), draftId);
        if (flowDraftEntity == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_DRAFT_NOT_FOUND, "Flow draft with vizportal id " + draftId + " could not be found.");
        }

        m_flowDraftPermissionsManager.verifyDraftPermissions(user, flowDraftEntity, action);
        return flowDraftEntity;
    }

    /**
     * Reserved for the service process user; the lookup is not limited to one site.
     */
    List<FlowDraftEntity> getFlowDraftsByIds(IAuthenticatedUser serviceProcessUser, Collection<Integer> draftIds) {
        m_flowDraftPermissionsManager.verifyUserIsServiceProcessUser(serviceProcessUser);
        return m_flowDraftDao.findByIds(draftIds);
    }

    /**
     * Finds the caller's own draft for a flow. A missing draft or a permission denial both yield
     * an empty Optional, while other exceptions from the check still propagate.
     */
    Optional<FlowDraftEntity> tryGetOptionalDraftForUserAndFlow(IAuthenticatedUser user,
                                                                int flowId,
                                                                FlowDraftAction action) {
        FlowDraftEntity flowDraftEntity = m_flowDraftDao.findBySiteIdUserIdAndFlowId(user.getSiteId(), user.getUserId(), flowId);
        if (flowDraftEntity == null) {
            return Optional.empty();
        }

        try {
            m_flowDraftPermissionsManager.verifyDraftPermissions(user, flowDraftEntity, action);
        } catch (PermissionDeniedException e) {
            return Optional.empty();
        }

        return Optional.of(flowDraftEntity);
    }

    /**
     * Luid counterpart of the id lookup, with the same NotFound and permission behaviour.
     */
    FlowDraftEntity tryGetFlowDraft(IAuthenticatedUser user,
                                    String draftLuid,
                                    FlowDraftAction action) {
        FlowDraftEntity flowDraftEntity = m_flowDraftDao.findBySiteIdAndLuid(user.getSiteId(), draftLuid);
        if (flowDraftEntity == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_DRAFT_NOT_FOUND,
                    "Flow draft at site " + user.getSiteId() + " and luid " + draftLuid + " could not be found.");
        }

        m_flowDraftPermissionsManager.verifyDraftPermissions(user, flowDraftEntity, action);
        return flowDraftEntity;
    }

    /**
     * Applies a save to an existing draft. It verifies write rights, the content version and save
     * throttling, then updates ownership, flow link, data ids, sizes, extract and encryption
     * state, and version, and finally reindexes.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    FlowDraftEntity updateFlowDraft(IAuthenticatedUser user,
                                         FlowDraftEntity flowDraftEntity,
                                         FlowDraftSaveParams flowDraftSaveParams,
                                         IFlow flow) {
        // Captured before any setter runs so the index update can tell whether this save turned a
        // virtual draft into a real one.
        boolean oldIsVirtualDraft = flowDraftEntity.getIsVirtualDraft();
        m_flowDraftPermissionsManager.verifyDraftPermissions(user, flowDraftEntity, FlowDraftAction.WRITE);
        // The version and throttle checks come before any mutation, so a rejected save leaves the
        // entity unchanged.
        m_flowDraftParamValidator.verifyContentVersion(flowDraftEntity, flowDraftSaveParams.getContentVersion());

        Date saveTime = new Date();
        m_flowDraftParamValidator.checkIfSaveIsThrottled(flowDraftEntity, saveTime, flowDraftSaveParams.getSaveMode(), m_saveTimeoutMs);

        Integer flowId = flowDraftSaveParams.getFlowId();
        // Empty strings count as not supplied, so later null checks cover both cases.
        String documentDataId = Strings.emptyToNull(flowDraftSaveParams.getDocumentDataId());
        String packagedFilesDataId = Strings.emptyToNull(flowDraftSaveParams.getPackagedFilesDataId());
        boolean shouldDeletePackagedFilesDataId = flowDraftSaveParams.getShouldDeletePackagedFilesDataId();

        flowDraftEntity.setSiteId(user.getSiteId());
        // Saves made by the service process keep the existing owner; any other saver becomes the
        // owner.
        if (!user.isServiceProcessUser()) {
            flowDraftEntity.setOwnerId(user.getUserId());
        }

        // A flow id that did not resolve to a flow unlinks the draft. With no flow id in the
        // params, the link is left as it is.
        if (flowId != null && flow == null) {
            flowDraftEntity.setFlowId(null);
        }
        // The flow content version is recorded only when a flow is present and the params carry a
        // version.
        if (flow != null && flowDraftSaveParams.getFlowContentVersion() != null) {
            flowDraftEntity.setFlowContentVersion(flowDraftSaveParams.getFlowContentVersion());
        }

        // The old sizes are kept so the quota check can compare the old and new totals.
        long documentFileSize = flowDraftEntity.getDocumentFileSize();
        long newDocumentFileSize = documentFileSize;
        long packagedFilesSize = flowDraftEntity.getPackagedFilesSize();
        long newPackagedFilesSize = packagedFilesSize;

        // A new document makes the draft non-virtual, and its size comes from the file handler.
        if (documentDataId != null) {
            newDocumentFileSize = m_flowDraftFileHandler.getDraftDocumentFileSize(documentDataId);
            flowDraftEntity.setDocumentDataId(documentDataId);
            flowDraftEntity.setIsVirtualDraft(false);
        }
        // The delete flag wins over a supplied packaged files id and sets that size to 0.
        if (shouldDeletePackagedFilesDataId) {
            newPackagedFilesSize = 0;
            flowDraftEntity.setPackagedFilesDataId(null);
        } else if (packagedFilesDataId != null) {
            // Packaged files need a document id, either set just above or already on the entity. A
            // virtual draft with no document that sends only packaged files is rejected.
            if (flowDraftEntity.getDocumentDataId() == null) {
                throw new InvalidParameterException(FlowDraftErrorCode.FLOW_DRAFT_SAVE_MISSING_DOCUMENT_DATA_ID,
                        "Unable to save packaged files data ID on a flow draft that does not have a document data ID.");
            }
            newPackagedFilesSize = m_flowDraftFileHandler.getDraftPackagedFilesSize(user.getSiteId(), packagedFilesDataId);
            flowDraftEntity.setPackagedFilesDataId(packagedFilesDataId);
            flowDraftEntity.setIsVirtualDraft(false);
        }

        // Quota is verified only when the total grows, and against the new total rather than the
        // increase. Old 10+5 and new 12+5 checks 17; new 8+5 skips the check.
        if (documentFileSize + packagedFilesSize < newDocumentFileSize + newPackagedFilesSize) {
            verifySiteStorageQuota(user, newDocumentFileSize + newPackagedFilesSize);
        }

        // Sizes are written only after the quota check has passed.
        updateFileSizesOnDraftEntity(flowDraftEntity, newDocumentFileSize, newPackagedFilesSize);

        // A null hasExtracts leaves the extract flag and encryption state unchanged.
        if (flowDraftSaveParams.getHasExtracts() != null) {
            flowDraftEntity.setDataEngineExtracts(flowDraftSaveParams.getHasExtracts());
            // reset extract encryption state to unencrypted and clear the key if the draft explicitly has no extracts
            if (Boolean.FALSE.equals(flowDraftSaveParams.getHasExtracts())) {
                flowDraftEntity.setExtractEncryptionState(ExtractEncryptionState.Unencrypted.value());
                flowDraftEntity.setEncryptionKeyId(null);
            }
        }
        // Runs after the extracts block, so a key sent with hasExtracts=false still leaves the
        // draft encrypted with that key.
        if (flowDraftSaveParams.getEncryptionKeyId() != null) {
            flowDraftEntity.setEncryptionKeyId(flowDraftSaveParams.getEncryptionKeyId());
            flowDraftEntity.setExtractEncryptionState(ExtractEncryptionState.Encrypted.value());
        }

        // The version bump is optional; when requested, 4 becomes 5.
        if (flowDraftSaveParams.getShouldUpdateVersion()) {
            flowDraftEntity.setContentVersion(flowDraftEntity.getContentVersion() + 1);
        }

        // The pre-save virtual flag lets the indexer react to a virtual-to-real transition.
        m_flowDraftIndexingManager.updateSearchIndex(flowDraftEntity, IPendingSearchUpdate.IndexOperation.UPDATE, oldIsVirtualDraft);
        return flowDraftEntity;
    }

    /**
     * Creates and persists a new draft. With a flow id, it checks web authoring rights on the
     * flow, enforces one draft per user and flow, and marks the draft virtual. Without one, it
     * checks write rights on the project and assigns the localized default name.
     */
    FlowDraftEntity createFlowDraft(IAuthenticatedUser user,
                                    FlowDraftEntity flowDraftEntity,
                                    FlowDraftSaveParams flowDraftSaveParams) {
        Integer flowId = flowDraftSaveParams.getFlowId();
        Integer projectId = flowDraftSaveParams.getProjectId();
        String documentDataId = Strings.emptyToNull(flowDraftSaveParams.getDocumentDataId());
        String packagedFilesDataId = Strings.emptyToNull(flowDraftSaveParams.getPackagedFilesDataId());

        if (flowId != null) {
            IFlow flow = m_flowService.getFlow(user, flowId);
            m_projectService.getParentProjectForContentItem(user, flow).getId();
            m_flowDraftPermissionsManager.verifyContentPermissions(user, flowId, AuthorizableType.FLOW, Cap.web_authoring_for_flows);
            // Runs before the entity is linked, so a duplicate draft aborts creation before any
            // fields are set.
            ensureUniqueFlowDraftForUser(user.getSiteId(), user.getUserId(), flowId);
            flowDraftEntity.setFlowId(flowId);
            flowDraftEntity.setIsVirtualDraft(true);
        } else {
            m_flowDraftPermissionsManager.verifyContentPermissions(user, projectId, AuthorizableType.PROJECT, Cap.write);
            flowDraftEntity.setProjectId(projectId);
            flowDraftEntity.setName(m_localizedStrings.get(DEFAULT_DRAFT_NAME, m_internationalizationService.getDefaultLanguage()));
        }

        flowDraftEntity.setOwnerId(user.getUserId());
        flowDraftEntity.setSiteId(user.getSiteId());

        // Kind is applied only when the site has the feature flag and a kind is supplied; the
        // PREDICTION_MODEL kind also marks the draft hidden.
        if (isPrometheusFlowsEnabled(user.getSiteLuid())) {
            if (Objects.nonNull(flowDraftSaveParams.getFlowKind())) {
                flowDraftEntity.setKind(flowDraftSaveParams.getFlowKind());
                flowDraftEntity.setHidden(FlowKind.PREDICTION_MODEL.equals(flowDraftSaveParams.getFlowKind()));
            }
        }

        if (documentDataId != null) {
            flowDraftEntity.setDocumentDataId(documentDataId);
        }
        if (packagedFilesDataId != null) {
            flowDraftEntity.setPackagedFilesDataId(packagedFilesDataId);
        }

        // The sizes are fetched even when the data ids are null, and the handler receives those
        // nulls.
        long documentFileSize = m_flowDraftFileHandler.getDraftDocumentFileSize(documentDataId);
        long packagedFilesSize = m_flowDraftFileHandler.getDraftPackagedFilesSize(user.getSiteId(), packagedFilesDataId);
        // Unlike updates, creation checks the quota on every call, against the full total.
        verifySiteStorageQuota(user, documentFileSize + packagedFilesSize);
        updateFileSizesOnDraftEntity(flowDraftEntity, documentFileSize, packagedFilesSize);

        if (flowDraftSaveParams.getHasExtracts() != null) {
            flowDraftEntity.setDataEngineExtracts(flowDraftSaveParams.getHasExtracts());
        }

        // Persist, then flush so the row is written, then refresh so the entity reflects the
        // stored row before it is indexed.
        m_flowDraftDao.persist(flowDraftEntity);
        m_persistenceContextDao.flush();
        m_flowDraftDao.refresh(flowDraftEntity);

        m_flowDraftIndexingManager.updateSearchIndexDraftCreation(flowDraftEntity);

        return flowDraftEntity;
    }

    /**
     * Site-level feature flag lookup that gates setting the flow kind on create.
     */
    private boolean isPrometheusFlowsEnabled(String siteLuid) {
        return m_featureFlagService.isEnabledForSite("PrometheusFlows", siteLuid);
    }

    /**
     * The lock call precedes the existence lookup, so the check for an existing draft of this
     * site, user and flow runs after the lock manager has been asked for that triple. An existing
     * draft raises AlreadyExistsException.
     */
    private void ensureUniqueFlowDraftForUser(int siteId, int userId, int flowId) {
        m_flowDraftLockManager.lockFlowForDraftCreation(siteId, userId, flowId);

        if (m_flowDraftDao.findBySiteIdUserIdAndFlowId(siteId, userId, flowId) != null) {
            throw new AlreadyExistsException(
                    FlowDraftErrorCode.FLOW_DRAFT_ALREADY_EXISTS,
                    "Draft for flow " + flowId + " already exists for user " + userId + " on site " + siteId);
        }
    }

    /**
     * Relinks a draft to the flow it was published as. Any other draft the user held for that flow
     * is deleted, keeping one draft per user and flow. Then the standalone fields are cleared, the
     * draft becomes virtual, the publish time is set, and the permission cache and index are
     * updated.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    void updateDraftAfterPublish(IAuthenticatedUser user,
                                                      FlowDraftEntity flowDraftEntity,
                                                      IFlow newFlow) {
        boolean oldIsVirtualDraft = flowDraftEntity.getIsVirtualDraft();
        Integer oldFlowId = flowDraftEntity.getFlowId();

        FlowDraftEntity oldDraftForNewFlow = m_flowDraftDao.findBySiteIdUserIdAndFlowId(user.getSiteId(), user.getUserId(), newFlow.getId());
        // The same draft is skipped so publishing over its own flow does not delete itself.
        if (oldDraftForNewFlow != null && !oldDraftForNewFlow.getId().equals(flowDraftEntity.getId())) {
            m_flowDraftDao.deleteById(oldDraftForNewFlow.getId());
        }

        flowDraftEntity.setFlowId(newFlow.getId());
        flowDraftEntity.setProjectId(null);
        flowDraftEntity.setName(null);
        // With the flow content version null, isStaleVirtualDraft treats the draft as stale, so
        // refreshDraftIfVirtualAndCreateImpl reloads it from the flow on the next call.
        flowDraftEntity.setFlowContentVersion(null);
        flowDraftEntity.setIsVirtualDraft(true);
        flowDraftEntity.setPublishedAt(new Date());

        m_flowDraftPermissionsManager.updatePermissionSetCache(flowDraftEntity.getSiteId(), flowDraftEntity.getId());
        m_flowDraftIndexingManager.updateSearchIndexAfterPublish(flowDraftEntity, oldIsVirtualDraft, oldFlowId);
    }

    /**
     * Detaches every draft of a flow. Virtual drafts are deleted, and non-virtual ones become
     * standalone drafts in the given project under the given name. The count covers both kinds: 3
     * drafts, 1 of them virtual, returns 3.
     */
    int decoupleDraftsFromFlow(final IAuthenticatedUser user, final int flowId, final String flowName, final int projectId) {
        m_flowDraftPermissionsManager.verifyUserIsServiceProcessUserOrAdmin(user);

        List<FlowDraftEntity> flowDrafts = m_flowDraftDao.findBySiteIdAndFlowId(user.getSiteId(), flowId);

        List<Integer> nonVirtualDraftIds = new ArrayList<>();
        for (FlowDraftEntity flowDraft : flowDrafts) {
            if (flowDraft.getIsVirtualDraft()) {
                m_flowDraftDao.deleteById(flowDraft.getId());
            } else {
                flowDraft.setName(flowName);
                flowDraft.setProjectId(projectId);
                flowDraft.setFlowId(null);
                flowDraft.setFlowContentVersion(null);
                flowDraft.setPublishedAt(null);
                nonVirtualDraftIds.add(flowDraft.getId());
            }
        }

        // Only the ids of decoupled drafts go to the indexer, together with the old flow id.
        m_flowDraftIndexingManager.updateSearchIndexDecoupleFlow(flowId, nonVirtualDraftIds);
        
        return flowDrafts.size();
    }

    private void verifySiteStorageQuota(IAuthenticatedUser user, long newSize) {
        // The quota call uses the JVM default locale, not the user's locale.
        m_siteService.verifyStorageQuota(user, newSize, user.getSiteId(), Locale.getDefault().toString());
    }

    /**
     * The paging queries below are restricted to the service process user and pass startId and
     * maxItems straight to the DAO.
     */
    List<Integer> getUnparentedFlowDraftIdsForProjects(IAuthenticatedUser user, Collection<Integer> projectIds, int startId, int maxItems) {
        m_flowDraftPermissionsManager.verifyUserIsServiceProcessUser(user);

        return m_flowDraftDao.findUnparentedDraftIdsByProjectIds(projectIds, startId, maxItems);
    }

    List<FlowDraftEntity> getFlowDraftsForProjects(IAuthenticatedUser user, Collection<Integer> projectIds, int startId, int maxItems) {
        m_flowDraftPermissionsManager.verifyUserIsServiceProcessUser(user);

        return m_flowDraftDao.findByProjectIdsPaged(projectIds, startId, maxItems);
    }

    List<Integer> getFlowDraftIdsForUsers(IAuthenticatedUser user,  Collection<Integer> userIds, int startId,
                                                                    int maxItems) {
        m_flowDraftPermissionsManager.verifyUserIsServiceProcessUser(user);

        return m_flowDraftDao.findUnparentedDraftIdsOwnedByUserIds(userIds, startId, maxItems);
    }

    int getAllDraftsCount(IAuthenticatedUser user) {
        m_flowDraftPermissionsManager.verifyUserIsServiceProcessUser(user);
        // toIntExact throws ArithmeticException if the count exceeds the int range.
        return Math.toIntExact(m_flowDraftDao.getAllCount());
    }

    Set<Integer> getAllNonVirtualDraftOwnerIdsForFlow(IAuthenticatedUser svcProcessUser, int flowId) {
        m_flowDraftPermissionsManager.verifyUserIsServiceProcessUser(svcProcessUser);

        // Collecting into a set removes duplicate owners.
        return m_flowDraftDao.findNonVirtualDraftsBySiteIdAndFlowId(svcProcessUser.getSiteId(), flowId).stream()
                .map(FlowDraftEntity::getOwnerId)
                .collect(Collectors.toSet());
    }

    int getCountForProjects(IAuthenticatedUser user, Collection<Integer> projectIds) {
        m_flowDraftPermissionsManager.verifyUserIsServiceProcessUserOrAdmin(user);

        return m_flowDraftDao.getCountForProjects(projectIds);
    }

    /**
     * Two cutoffs: one for regular drafts and one for virtual drafts, both applied by the DAO in
     * one call.
     */
    int reapFlowDrafts(IAuthenticatedUser user,
                       Date earliestDraftUpdateDate,
                       Date earliestVirtualDraftUpdateDate) {
        m_flowDraftPermissionsManager.verifyUserIsServiceProcessUser(user);

        return m_flowDraftDao.reapFlowDrafts(earliestDraftUpdateDate, earliestVirtualDraftUpdateDate);
    }

    /**
     * Clears stale session ids, loading drafts in chunks of batchSize. 250 ids with a batch size
     * of 100 load 100, 100 and 50. Guava's partition rejects a batch size below 1. Returns the
     * number of ids found.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    int removeOldSessionIds(IAuthenticatedUser user,
                            Date earliestUpdatedAtDate,
                            int batchSize) {
        m_flowDraftPermissionsManager.verifyUserIsServiceProcessUser(user);
        List<Integer> idsForSessionIdRemoval = m_flowDraftDao.findFlowDraftsWithOldSessionIds(earliestUpdatedAtDate);
        for (List<Integer> ids : Lists.partition(idsForSessionIdRemoval, batchSize)) {
            List<FlowDraftEntity> drafts = m_flowDraftDao.findByIds(ids);
            for (FlowDraftEntity draft : drafts) {
                LOGGER.info("Removing session id {} from flow draft id: {} luid: {}", draft.getLastSessionId(), draft.getId(), draft.getLuid());
                draft.setLastSessionId(null);
            }
        }
        return idsForSessionIdRemoval.size();
    }

    /**
     * Verifies if User is owner of any non-virtual Flow Drafts
     */
    boolean isUserOwnerOfAnyNonVirtualFlowDrafts(IAuthenticatedUser authUser, int userId) {
        // verify we're calling as service user/admin
        m_flowDraftPermissionsManager.verifyUserIsServiceProcessUserOrAdmin(authUser);

        // verify the user is visible to the caller
        if (!authUser.isSystemAdmin() && !authUser.isServiceProcessUser()) {
            // For callers who are neither system admin nor service process, a user they cannot see
            // yields false instead of an error.
            List<IUser> users = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsers(authUser, Collections.singletonList(userId)));
            if (users.isEmpty()) {
                return false;
            }
        } else {
            // System admins and the service process get NotFoundException when the user does not
            // exist.
            IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, userId));
            if (user == null) {
                throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, String.format("User not found, id = %d", userId));
            }
        }

        // True when at least one non-virtual draft id is owned by the user.
        List<Integer> foundFlowIdsOwnedByUserId = m_flowDraftDao.findNonVirtualIdsOwnedByUserIds(Collections.singleton(userId));
        return !foundFlowIdsOwnedByUserId.isEmpty();
    }

    /**
     * Transfers the ownership of a User's non-virtual drafts to new Owner
     */
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.MANDATORY)
    void transferFlowDraftOwnership(IAuthenticatedUser authUser, int oldUserId, int newUserId) {
        // Each non-virtual draft of the old owner is loaded by id, reassigned and reindexed one at
        // a time.
        m_flowDraftPermissionsManager.verifyUserIsServiceProcessUser(authUser);
        List<Integer> flowDraftIds = m_flowDraftDao.findNonVirtualIdsOwnedByUserIds(Collections.singleton(oldUserId));
        for (int flowDraftId : flowDraftIds) {
            FlowDraftEntity flowDraftEntity = m_flowDraftDao.findById(flowDraftId);
            flowDraftEntity.setOwnerId(newUserId);
            m_flowDraftIndexingManager.updateSearchIndex(flowDraftEntity, IPendingSearchUpdate.IndexOperation.UPDATE, flowDraftEntity.getIsVirtualDraft());
        }
    }

    /**
     * If the draft is a stale virtual draft, unpacks the flow's data into fresh draft data ids,
     * then copies sizes, content version, extract flag and encryption details from the flow.
     * Either way it wraps the entity and the flow.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    FlowDraftImpl refreshDraftIfVirtualAndCreateImpl(FlowDraftEntity flowDraftEntity, IFlow flow) {
        if (isStaleVirtualDraft(flowDraftEntity, flow)) {

            int siteId = flowDraftEntity.getSiteId();
            // The pair's first element is stored as the document data id and the second as the
            // packaged files data id.
            Pair<String, String> draftDataIds = m_flowDraftFileHandler.unpackFlowForDraft(siteId, flow.getDataId());

            flowDraftEntity.setDocumentDataId(draftDataIds.first);
            flowDraftEntity.setPackagedFilesDataId(draftDataIds.second);
            updateFileSizesOnDraftEntity(
                    flowDraftEntity,
                    m_flowDraftFileHandler.getDraftDocumentFileSize(draftDataIds.first),
                    m_flowDraftFileHandler.getDraftPackagedFilesSize(siteId, draftDataIds.second));
            flowDraftEntity.setFlowContentVersion(flow.getContentVersion());
            flowDraftEntity.setDataEngineExtracts(flow.getDataEngineExtracts());
            flowDraftEntity.setExtractEncryptionState(flow.getFlowEncryptionState());
            flowDraftEntity.setEncryptionKeyId(Strings.emptyToNull(flow.getEncryptionKeyId()));
        }

        return new FlowDraftImpl(flowDraftEntity, flow);
    }

    /**
     * Moves a draft to another project after the project lookup and a write check on it. The
     * permission cache is refreshed because draft permissions are derived with the project as
     * container.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    void moveFlowDraft(IAuthenticatedUser user, FlowDraftEntity flowDraftEntity, int projectId) {
        m_projectService.getProject(user, projectId);

        m_flowDraftPermissionsManager.verifyContentPermissions(user, projectId, AuthorizableType.PROJECT, Cap.write);
        flowDraftEntity.setProjectId(projectId);
        m_flowDraftPermissionsManager.updatePermissionSetCache(flowDraftEntity.getSiteId(), flowDraftEntity.getId());
        m_flowDraftIndexingManager.updateSearchIndex(flowDraftEntity, IPendingSearchUpdate.IndexOperation.UPDATE, flowDraftEntity.getIsVirtualDraft());
    }

    /**
     * Filters by site but performs no permission check of its own.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    List<Integer> findFlowDraftIdsByFlowId(IAuthenticatedUser user, int flowId) {
        return m_flowDraftDao.findBySiteIdAndFlowId(user.getSiteId(), flowId)
                .stream()
                .map(FlowDraftEntity::getId)
                .collect(Collectors.toList());
    }

    /**
     * Stale means virtual, with a flow given, and either no document yet, no recorded flow
     * version, or an older one. A draft at version 3 against a flow at 5 is stale; at 5 it is not.
     */
    private boolean isStaleVirtualDraft(FlowDraftEntity flowDraftEntity, IFlow flow) {
        Integer draftFlowContentVersion = flowDraftEntity.getFlowContentVersion();
        return flowDraftEntity.getIsVirtualDraft() &&
                flow != null &&
                (flowDraftEntity.getDocumentDataId() == null
                        || draftFlowContentVersion == null
                        || draftFlowContentVersion < flow.getContentVersion());
    }

    /**
     * Calls a setter only when the value actually differs, leaving unchanged sizes untouched.
     */
    private void updateFileSizesOnDraftEntity(FlowDraftEntity flowDraftEntity,
                                              long newDocumentFileSize,
                                              long newPackagedFilesSize) {
        long documentFileSize = flowDraftEntity.getDocumentFileSize();
        long packagedFilesSize = flowDraftEntity.getPackagedFilesSize();
        if (documentFileSize != newDocumentFileSize) {
            flowDraftEntity.setDocumentFileSize(newDocumentFileSize);
        }
        if (packagedFilesSize != newPackagedFilesSize) {
            flowDraftEntity.setPackagedFilesSize(newPackagedFilesSize);
        }
    }

    int getUnparentedFlowDraftCountInternal(IAuthenticatedUser authenticatedUser) {
        // System admins are also allowed for the two count queries; the paged list and id check
        // below admit only the service process user.
        m_flowDraftPermissionsManager.verifyUserIsServiceProcessUserOrSystemAdmin(authenticatedUser);
        return m_flowDraftDao.getUnparentedFlowDraftCount();
    }

    int getUnparentedFlowDraftCountBySiteInternal(IAuthenticatedUser authenticatedUser, int siteId) {
        m_flowDraftPermissionsManager.verifyUserIsServiceProcessUserOrSystemAdmin(authenticatedUser);
        return m_flowDraftDao.getUnparentedFlowDraftCountBySite(siteId);
    }

    List<IFlowDraft> getUnparentedFlowDraftsPagedInternal(IAuthenticatedUser authenticatedUser, int siteId, int startId, int maxItems) {
        m_flowDraftPermissionsManager.verifyUserIsServiceProcessUser(authenticatedUser);

        // Each entity is wrapped without a flow.
        return m_flowDraftDao.getUnparentedFlowDraftsPaged(siteId, startId, maxItems).stream()
                .map(e -> new FlowDraftImpl(e, null))
                .collect(Collectors.toList());
    }

    List<Integer> getExistingUnparentedFlowDraftIdsInternal(IAuthenticatedUser authenticatedUser, List<Integer> ids) {
        m_flowDraftPermissionsManager.verifyUserIsServiceProcessUser(authenticatedUser);

        return m_flowDraftDao.getExistingUnparentedFlowDraftIds(ids);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    void sessionCreatedForDraft(IAuthenticatedUser user, int draftId, String sessionId) {
        LOGGER.info("sessionCreatedForDraft called for draftId {} and sessionId {}", draftId, sessionId);
        FlowDraftEntity draft = tryGetFlowDraft(user, draftId, FlowDraftAction.WRITE);
        LOGGER.info("Updating draft {}, luid {} with sessionId {}", draftId, draft.getLuid(), sessionId);
        draft.setLastSessionId(sessionId);
    }

    /**
     * Clears the session id without any permission check, so callers must have vetted the draft.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    void sessionRemovedForDraft(FlowDraftEntity draft) {
        draft.setLastSessionId(null);
    }

    /**
     * A null or empty site set returns an empty mutable map before any permission check. Otherwise
     * the caller must belong to every site or be the service process user.
     */
    public Map<Integer, Long> getTotalStorageUsed(IAuthenticatedUser user, Set<Integer> siteIds) {
        if (siteIds == null || siteIds.isEmpty()) {
            return new HashMap<>();
        }
        m_flowDraftPermissionsManager.verifyIsMemberOfSitesOrServiceProcessUser(user, siteIds);
        return m_flowDraftDao.getStorageUsed(siteIds);
    }

    /**
     * Retrieves flow draft permission data for a list of luids.
     * @param authUser is the authenticated user requesting the permission data.
     * @param luids is the list of luids to retrieve data for.
     * @param optionalParams controls whether role data is included.
     * @return Map containing the Luid as the key {String} and PermissionData value {PermissionData}.
     */
    Map<String, PermissionData> getPermissionDataForLuids(IAuthenticatedUser authUser,
                                                         List<UUID> luids,
                                                         PermissionDataParams optionalParams) {
        // Null or empty luid lists are rejected before any permission or database work.
        if (luids == null || luids.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS);
        }

        // Read rights are checked for all requested luids before any data is fetched.
        m_flowDraftPermissionsManager.verifyContentPermissions(authUser, luids, AuthorizableType.FLOW_DRAFT, Cap.read);

        final List<FlowDraftEntity> flowDraftEntities = m_flowDraftDao.findByLuids(luids);
        // Luids without a matching draft never enter this map, so they get no entry in the result.
        final Map<Integer, String> idToLuid = flowDraftEntities.stream()
                .collect(Collectors.toMap(FlowDraftEntity::getId, FlowDraftEntity::getLuid));

        // Each row is read by position: draft id, owner id, project id, project owner id.
        final List<Object[]> structureInfo = m_flowDraftDao.fetchStructureInfo(idToLuid.keySet());

        final Map<Integer, List<PermissionSetParams>> idToPermissionSetClasses = new HashMap<>();
        final Map<Integer, Set<Integer>> idToRoleIds = new HashMap<>();

        for (Object[] si : structureInfo) {
            final int draftId = (int) si[0];
            final int ownerId = (int) si[1];
            final int projectId = (int) si[2];
            final int projectOwnerId = (int) si[3];

            // Permission sets are looked up for the draft itself and for its project as the
            // container.
            List<PermissionSetParams> permissionSetClasses = PermissionsUtils.getPermissionSetParamsForContentAndContainer(
                    AuthorizableType.FLOW_DRAFT, draftId, projectId, ContainerType.Project);
            idToPermissionSetClasses.put(draftId, permissionSetClasses);

            Set<Integer> roleIds;
            if (optionalParams.includeRoleData) {
                // When the draft owner also owns the project, the set holds one id.
                roleIds = new HashSet<>(List.of(ownerId, projectOwnerId));
            } else {
                roleIds = Collections.emptySet();
            }
            idToRoleIds.put(draftId, roleIds);
        }

        final Map<Integer, Set<Integer>> idToPermissionSetIds = m_flowDraftPermissionsManager
                .getPermissionSetsForFlowDrafts(authUser, idToPermissionSetClasses);

        // Combines the three id-keyed maps into a result keyed by luid.
        return PermissionsUtils.constructPermissionDataForContent(idToLuid, idToPermissionSetIds, idToRoleIds);
    }
}
