package com.elverel.core.search.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.search.IPendingSearchItemsService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.IPendingSearchUpdate.IndexOperation;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.search.sync.ISynchronizationService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.support.TransactionSynchronization;

/**
 * Collects the search index updates and owner-change notifications raised during one transaction.
 * It keeps at most one update per entity type and object id. A later operation on the same object
 * is either dropped or upgraded in place, following needsDeDupe.
 */
public class PendingItemsTracker implements IPendingItemsTracker {

    protected Logger m_logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Each duplicate-cancellation call is tried at most this many times per update.
     */
    private static final int PSU_UPDATE_ATTEMPTS = 3;

    private final IAuthenticatedUser m_serviceUser;
    private final ISearchService m_searchService;
    private final IPendingSearchItemsService m_pendingSearchItemsService;
    private final ISynchronizationService m_synchronizationService;
    private final IFeatureActivationService m_featureActivationService;
    private final IAuthorizationService m_authorizationService;
    private final ExecutorService m_executorService;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    // hashcode -> Search index operation
    Map<Integer, IPendingSearchUpdate> m_pendingSyncOperations;
    Map<AuthorizableType, HashSet<Integer>> m_pendingOwnerChangeNotification;

    public PendingItemsTracker(
            IAuthenticatedUser serviceUser,
            ISearchService searchService,
            IPendingSearchItemsService pendingSearchItemsService,
            ISynchronizationService synchronizationService,
            IFeatureActivationService featureActivationService,
            IAuthorizationService authorizationService,
            ExecutorService executorService,
            ICrossSiteQueryHandler crossSiteQueryHandler) {

        m_serviceUser = serviceUser;
        m_searchService = searchService;
        m_pendingSearchItemsService = pendingSearchItemsService;
        m_synchronizationService = synchronizationService;
        m_featureActivationService = featureActivationService;
        m_authorizationService = authorizationService;
        m_executorService = executorService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;

        m_pendingSyncOperations = Maps.newLinkedHashMap();
        m_pendingOwnerChangeNotification = Maps.newHashMap();
    }

    /**
     * Attempts to send the contents of this transaction off for indexing.<br/>
     * <br/>
     **/
    @Override
    public void sendToIndexAsync() {
        if (m_searchService != null) {
            try {
                m_searchService.notifyPendingItemsAsync(m_serviceUser, m_pendingSyncOperations.values());
            } finally {
                // Reset even if the notify call throws, so a failed batch is not resent by a later
                // call.
                m_pendingSyncOperations = Maps.newLinkedHashMap();
            }
        } else {
            // Pending operations are kept in this case and remain for the next call.
            m_logger.error("sendToIndexAsync() was called when no Search Service was available. This "
                    + "usually indicates a problem with the programs runtime dependencies.");
        }
    }

    /** After a successful commit of a transaction we need to send any cached data to the Search and Sync services */
    @Override
    public void afterCommit() {
        try {
            m_logger.trace("Transaction was committed.");
            // The values are copied before sendToIndexAsync replaces the map, so the updates just
            // sent can still have their duplicates marked.
            ArrayList<IPendingSearchUpdate> pendingOperationsValues = new ArrayList<>();
            pendingOperationsValues.addAll(m_pendingSyncOperations.values());

            m_logger.trace("Sending data to Search Service.");
            sendToIndexAsync();

            m_logger.trace("Cleaning up duplicates from pending_search_updates..");
            markDuplicatePendingUpdatesForCancellation(pendingOperationsValues);
        } catch (Exception e) {
            // Errors are logged and not rethrown, so they never escape the commit callback.
            m_logger.warn("Exception in afterCommit..", e);
        }
    }

    @VisibleForTesting
    void notifyOfOwnershipChanges(Map<AuthorizableType, HashSet<Integer>> pendingOwnerChangeNotification) {
        // only notify if the flag is enabled
        if (m_featureActivationService.isFeatureActive("ContentOwnerChangeNotifications")) {
            // Nothing is sent unless the feature flag is active. Types with a null or empty id set
            // are skipped.
            for (AuthorizableType authType : pendingOwnerChangeNotification.keySet()) {
                Set<Integer> ownerIds = pendingOwnerChangeNotification.get(authType);
                if (ownerIds != null && !ownerIds.isEmpty()) {
                    m_authorizationService.notifyOwnerChangedForResources(
                            m_serviceUser, 
                            authType, 
                            new ArrayList<>(ownerIds));
                }
            }
        }
    }

    /**
     * Marks pending_search_updates objects which are no longer needed, for cancellation
     *
     * @param pendingOperations NON-OVERLAPPING list of PSUs to be sent to Searchlight
     */
    private void markDuplicatePendingUpdatesForCancellation(List<IPendingSearchUpdate> pendingOperations) {
        for (IPendingSearchUpdate psu : pendingOperations) {

            // retry the update a few times in case of a sporadic error
            for (int i = 1; i <= PSU_UPDATE_ATTEMPTS; i++) {
                try {
                    m_pendingSearchItemsService.markDuplicatesForCancellation(psu);
                    break;
                } catch (Exception e) {
                    int psuId = psu.getId();
                    m_logger.warn(String.format(
                            "Failed to update pendingSearchUpdates for PSU id [%d], attempt [%d]", psuId, i), e);
                    if (i == PSU_UPDATE_ATTEMPTS) {
                        m_logger.error("No more attempts left, exiting without update for PSU id {}", psuId);
                    } else {
                        m_logger.info("Retrying update for PSU id {}", psuId);
                    }
                }
            }
        }
    }

    @Override
    public void afterCompletion(int status) {
        m_logger.trace("Transaction was completed with status [" + status + "].");

        // The outer map is copied on this thread before the task runs on the executor. The id sets
        // inside it are shared, not copied.
        if (status == TransactionSynchronization.STATUS_COMMITTED) {
            // asynchronously process ownership changes.
            final Map<AuthorizableType, HashSet<Integer>> pendingNotifications =
                    new HashMap<>(m_pendingOwnerChangeNotification);
            m_executorService.execute(() ->
                    m_crossSiteQueryHandler.makeCrossSiteQuery(
                            "No site id available",
                            () -> notifyOfOwnershipChanges(pendingNotifications)));
        }

        // drop the pending sync operations on rollback
        if (status == TransactionSynchronization.STATUS_ROLLED_BACK) {
            // Only a rollback drops sync operations. On commit they were already sent by
            // afterCommit, and any other status leaves them in place.
            m_pendingSyncOperations = Maps.newLinkedHashMap();
        }

        // Owner notifications are reset after every completion, whatever the status.
        m_pendingOwnerChangeNotification = Maps.newHashMap();
    }

    @Override
    public void scheduleForIndexing(SearchIndexEntityType entityType, IndexOperation operation, int id) {
        // published connections are neither indexed nor touched in the sync service
        final boolean isPublishedConnection = entityType == SearchIndexEntityType.PUBLISHED_CONNECTION;
        // Published connections leave no pending update and no sync touch.
        if (isPublishedConnection) {
            return;
        }

        int hashCode = PendingSearchUpdate.getHashCode(entityType, id);

        if (!m_pendingSyncOperations.containsKey(hashCode)) {
            IPendingSearchUpdate newItem = m_pendingSearchItemsService.createPendingUpdate(entityType, operation, id);

            // if there is a reason why the newItem is null let's just do the safe thing and return. It's likely
            // that an error is already being logged by the createPendingUpdate() method if this is null
            if (newItem == null) {
                if (m_logger.isDebugEnabled()) {
                    m_logger.debug(String.format("Skipping adding this item EntityType [%s] Op [%s] Object [%d].",
                            entityType, operation, id));
                }
                // When the service returns null, nothing is recorded and the sync touch below is
                // skipped too.
                return;
            }

            m_pendingSyncOperations.put(newItem.hashCode(), newItem);

            if (m_logger.isTraceEnabled()) {
                m_logger.trace(String.format("Adding item Id [%d] EntityType [%s] Op [%s] Object [%d] HashCode [%d].",
                        newItem.getId(), newItem.getEntityType(), newItem.getOperation(),
                        newItem.getObjectId(), newItem.hashCode()));
            }
        } else {
            IPendingSearchUpdate existingItem = m_pendingSyncOperations.get(hashCode);
            // For the existing PSU, skip processing the search index update since it is marked for cancellation.
            if (existingItem.getIsCancelled()) {
                if (m_logger.isDebugEnabled()) {
                    m_logger.debug(String.format(
                            "Skipping processing search index update since it is marked for cancellation."
                            + "UpdateId [%d] Index [%s] Op [%s] ObjectId [%d].",
                            existingItem.getId(),
                            existingItem.getEntityType(),
                            existingItem.getOperation(),
                            existingItem.getObjectId()));
                }
                // An existing cancelled update absorbs the new operation, and the sync touch is
                // skipped.
                return;
            }
            if (operation == existingItem.getOperation()) {
                if (m_logger.isDebugEnabled()) {
                    m_logger.debug(String.format("De-duping pending operation EntityType [%s] Op [%s] Object [%d] "
                            + "into Id [%d] Index [%s] Op [%s] Object [%d].", entityType, operation, id,
                            existingItem.getId(), existingItem.getEntityType(), existingItem.getOperation(),
                            existingItem.getObjectId()));
                }
                // An identical operation creates no new row and also skips the sync touch.
                return;
            } else if (needsDeDupe(existingItem.getOperation(), operation)) {
                if (m_logger.isDebugEnabled()) {
                    m_logger.debug(String.format("De-duping EntityType [%s] Op [%s] Object [%d] "
                            + "into Id [%d]. Upgrading from [%s].", entityType, operation, id,
                            existingItem.getId(), existingItem.getOperation()));
                }
                IPendingSearchUpdate updatedItem =
                        m_pendingSearchItemsService.setPendingUpdateOperation(existingItem.getId(), operation);
                // hashcode algorithm did not change
                m_pendingSyncOperations.put(updatedItem.hashCode(), updatedItem);
            }
        }

        // Reached for a newly added update and for any differing operation on an existing one.
        if (isCRASSDeployed()) {
            // Now add it to the sync service. If the entity exists or not it'll take care of itself.
            // There's no need to handle none recursive vs recursive here either
            m_synchronizationService.touch(entityType.name().toLowerCase(), id);
        }
    }

    @Override
    public void scheduleOwnerChangeNotification(String authTypeString, int id) {
        final AuthorizableType domainAuthType = convertFrom(authTypeString);
        // convertFrom throws on an unknown type string before anything is recorded. The set is
        // created on the first id for each type.
        if (!m_pendingOwnerChangeNotification.containsKey(domainAuthType)) {
            m_pendingOwnerChangeNotification.put(domainAuthType, new HashSet<>());
        }
        m_pendingOwnerChangeNotification.get(domainAuthType).add(id);
    }

    @Override
    public void scheduleOwnerChangeNotification(String authTypeString, List<Integer> ids) {
        final AuthorizableType domainAuthType = convertFrom(authTypeString);
        if (!m_pendingOwnerChangeNotification.containsKey(domainAuthType)) {
            m_pendingOwnerChangeNotification.put(domainAuthType, new HashSet<>());
        }
        m_pendingOwnerChangeNotification.get(domainAuthType).addAll(ids);
    }

    /**
     * Returns true only when the new operation supersedes the existing one, per the table below.
     * Any pair not listed, including list operations, keeps the existing operation.
     */
    private boolean needsDeDupe(IndexOperation existingItemOp, IndexOperation newOperation) {
        boolean dedupe = false;

        // Dedupe rules. Object can't be modified.
        // If the new operation is the same as the old onethen it is implicitly deduped

        // If there is an op to update the current object then later with:
        //   An Update Children we dedupe because the update will encompass the object being updated
        //   A Delete non recursive or Delete we dedupe because the final state will be that its gone.
        if (existingItemOp == IndexOperation.UPDATE) {
            if (newOperation == IndexOperation.UPDATE_CHILDREN) {
                dedupe = true;
            } else if (newOperation == IndexOperation.DELETE_NON_RECURSIVE) {
                dedupe = true;
            } else if (newOperation == IndexOperation.DELETE) {
                dedupe = true;
            }
        }

        // If there is an op to update children with a Delete we dedupe because the delete will encompass the
        // children being updated
        if (existingItemOp == IndexOperation.UPDATE_CHILDREN) {
            if (newOperation == IndexOperation.DELETE) {
                dedupe = true;
            }
        }

        // If there is an op to delete nonrecursive with a delete we dedupe
        //  with the reasoning that the delete can be upgraded to include the children
        if (existingItemOp == IndexOperation.DELETE_NON_RECURSIVE) {
            if (newOperation == IndexOperation.DELETE) {
                dedupe = true;
            }
        }

        return dedupe;
    }

    private boolean isCRASSDeployed() {
        return m_featureActivationService.isFeatureActive("DeployCRASS");
    }

    /**
     * Matches constant names ignoring case. A null or unmatched string finds no match and throws.
     */
    private static AuthorizableType convertFrom(String authTypeString) {
        for (AuthorizableType authType : AuthorizableType.values()) {
            if (authType.name().equalsIgnoreCase(authTypeString)) {
                return authType;
            }
        }
        throw new TableauRuntimeException(
                "Unable to convert " + authTypeString + "to a gRPC AuthorizableType",
                new ServerStatusInfo(new TableauErrorCode(109065399),
                        TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }
}
