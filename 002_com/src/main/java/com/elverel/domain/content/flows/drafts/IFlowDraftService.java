/*
 * Declares the service contract for flow drafts: saving from FlowDraftSaveParams and publishing to
 * an IFlow from FlowDraftPublishParams, lookups by ID, LUID, flow or owner, deletion and reaping,
 * renames and moves, paged queries over unparented drafts, extract encryption and rekeying, and
 * edit-session tracking. Most methods take an IAuthenticatedUser as the acting user first; the
 * boolean flag checks and several encryption-state methods keyed by site or draft ID take none.
 */
package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.FileData;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.FlowConnection;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

/**
 * This service provides an entry point to flow drafts
 */
public interface IFlowDraftService
{
    /**
     * Callers build the params with FlowDraftSaveParams.Builder, whose defaults are AUTOSAVE mode,
     * CLASSIC kind, shouldUpdateVersion true and no deletion of the previous packaged-files data
     * ID.
     */
    IFlowDraft save(IAuthenticatedUser actor, FlowDraftSaveParams params);
    /**
     * Deletion comes in three forms: by LUID returning a boolean, by a single ID returning
     * nothing, and by a collection of IDs returning an int.
     */
    boolean deleteDraftByLuid(IAuthenticatedUser actor, String luid);
    void deleteDraftById(IAuthenticatedUser actor, int draftId);
    int deleteDraftsById(IAuthenticatedUser actor, Collection<Integer> draftIds);
    /**
     * These lookups return Optional, unlike getDraftById and getDraftByLuid, which return the
     * draft directly.
     */
    Optional<IFlowDraft> findDraftForFlow(IAuthenticatedUser actor, String luid);
    IFlowDraft getDraftById(IAuthenticatedUser actor, int id);
    List<IFlowDraft> getDraftsByIdsInternal(IAuthenticatedUser actor, Collection<Integer> draftIds);
    /**
     * This overload also takes the FlowDraftAction the caller intends, such as READ or WRITE; the
     * other overload takes only the LUID.
     */
    IFlowDraft getDraftByLuid(IAuthenticatedUser actor, String luid, FlowDraftAction draftAction);
    IFlowDraft getDraftByLuid(IAuthenticatedUser actor, String luid);
    Optional<IFlowDraft> getDraftByUserAndFlowId(IAuthenticatedUser actor, int flowId);
    IFlowDraft getOrCreateDraftForFlow(IAuthenticatedUser actor, int flowId);
    /**
     * FlowDraftPublishParams.Builder turns a null allowOverwrite into false and leaves the
     * credential embedding mode null unless it is set.
     */
    IFlow publish(IAuthenticatedUser actor, FlowDraftPublishParams publishParams);
    int reapFlowDrafts(IAuthenticatedUser actor, Date cutoffDate, Date ignoreWriteCutoffDate);
    int removeOldSessionIds(IAuthenticatedUser actor, Date cutoffDate);
    IFlowDraft renameDraft(IAuthenticatedUser actor, String luid, String name);
    int decoupleDraftsFromFlow(IAuthenticatedUser actor, int flowId, String userLuid, int contentVersion);
    /**
     * This query and the indexing query page by skipCount and takeCount, while the
     * unparented-draft page query below uses pageNumber and pageSize.
     */
    List<Integer> getUnparentedFlowDraftIdsForProjects(IAuthenticatedUser actor, Collection<Integer> projectIds,
                                                       int skipCount, int takeCount);
    List<Integer> getFlowDraftIdsOwnedByUserIdsForIndexing(IAuthenticatedUser actor, Collection<Integer> ownerUserIds,
                                                           int skipCount, int takeCount);
    int getAllFlowDraftsCount(IAuthenticatedUser actor);
    Set<Integer> getAllNonVirtualDraftOwnerIdsForFlow(IAuthenticatedUser actor, int flowId);
    int getFlowDraftsCountForProjects(IAuthenticatedUser actor, Collection<Integer> projectIds);
    String getAbsoluteFlowUrl(IAuthenticatedUser actor, IFlow flow);
    List<FlowConnection> getFlowConnectionKeychains(IAuthenticatedUser actor, List<FlowConnection> connectionSettings);
    FileData getFlowDraftFile(IAuthenticatedUser actor, String luid);
    FlowConnection getFlowKeychainConnection(IAuthenticatedUser actor, Integer keychainId);
    void moveFlowDraft(IAuthenticatedUser actor, int id, int projectId);
    Map<ContentAction, Boolean> getFlowDraftActions(IAuthenticatedUser actor, int draftId);
    String getFlowDraftDownloadUrl(IAuthenticatedUser actor, String luid);
    /**
     * This method, the others that take only a site or draft ID, and the three boolean flag checks
     * have no actor parameter.
     */
    Map<String, Integer> getExtractEncryptionStats(int siteId);
    boolean isMaestroFlowEditingV1Enabled();
    int getUnparentedFlowDraftCountInternal(IAuthenticatedUser actor);
    int getUnparentedFlowDraftCountBySiteInternal(IAuthenticatedUser actor, int siteId);
    List<IFlowDraft> getUnparentedFlowDraftsPagedInternal(IAuthenticatedUser actor, int siteId,
    															int pageNumber, int pageSize);
    List<Integer> getExistingUnparentedFlowDraftIdsInternal(IAuthenticatedUser actor, List<Integer> draftIds);
    void rekeyFlowDraft(IAuthenticatedUser actor, int draftId);
    void encryptFlowDraft(IAuthenticatedUser actor, int draftId);
    void decryptFlowDraft(IAuthenticatedUser actor, int draftId);
    IBackgroundJob queueFlowDraftExtractJob(IAuthenticatedUser actor, IFlowDraft draft, BackgroundJobType backgroundJobType);
    List<IFlowDraft> findSubsetOfFlowDraftsWithPendingEncryptionState(int siteId, int limit, List<Integer> disallowedIds);
    /**
     * targetPendingState names which pending ExtractEncryptionState to clear; the site-wide
     * variant below takes the same argument keyed by site ID.
     */
    boolean unsetPendingExtractEncryptionStateForFlowDraft(int draftId, ExtractEncryptionState targetPendingState);
    String getEncryptionKey(IAuthenticatedUser actor, String keyId);
    boolean canPerformEncryptionAction(IAuthenticatedUser actor, int siteId);
    IFlowDraft findByIdAllSites(IAuthenticatedUser actor, int id);
    void runEncryptionActionOnFlowDrafts(IAuthenticatedUser actor, int siteId, ExtractEncryptionActionType actionType);
    /**
     * Returns an EncryptFlowDraftExtractResult carrying a data ID, the sosType and the new
     * encryption key ID.
     */
    EncryptFlowDraftExtractResult encryptFlowDraftExtract(IAuthenticatedUser actor, String dataId, String sosType, String keyId);
    int unsetPendingExtractEncryptionStateOnSite(int siteId, ExtractEncryptionState targetPendingState);
    int setPendingExtractEncryptionStateForDisabledEncryption(int siteId);
    int setPendingExtractEncryptionStateForEnforcedEncryption(int siteId);
    List<Integer> setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts(int siteId);
    List<IFlowDraft> findFlowDraftsByExtractEncryptionState(int siteId, ExtractEncryptionState state);
    /**
     * The created and removed calls are paired by the same draft ID and session ID.
     */
    void sessionCreatedForDraft(IAuthenticatedUser actor, int draftId, String sessionId);
    void sessionRemovedForDraft(IAuthenticatedUser actor, int draftId, String sessionId);
    boolean isExtractEncryptionEnabled();
    boolean isFlowDraftsEAREnabled();
    Pair<String, String> getDecryptedFilesForExport(IAuthenticatedUser actor, int draftId);
    Map<Integer, Long> getTotalStorageUsed(final IAuthenticatedUser actor, final Set<Integer> siteIds);
    List<IContentItem> getFlowDraftsForInternalOperation(final IAuthenticatedUser actor, Collection<Integer> siteIds, int pageNumber, int pageSize);
}
