package com.elverel.domain.search;

import com.elverel.domain.authorization.AuthorizableType;

import org.springframework.transaction.support.TransactionSynchronization;

/**
 * Extends Spring's TransactionSynchronization, so once registered with a transaction it receives
 * that transaction's lifecycle callbacks. Each add method records an index operation against one
 * entity id.
 */
public interface IPendingItemsTracker extends TransactionSynchronization {
    void addProjectForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int projectId);

    void addWorkbookForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int workbookId);

    void addDatasourceForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int datasourceId);

    void addViewForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int viewId);

    void addDataConnectionForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int dataConnectionId);

    void addFavoriteForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int favoriteId);

    void addDomainForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int domainId);

    /**
     * The id may name either a group or a user, as the parameter name says.
     */
    void addSystemUserForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int groupOrUserId);

    void addUserForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int userId);

    void addGroupForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int groupId);
    
    /**
     * Generic form keyed by authorizable type, for use instead of the per-type methods above.
     */
    void addAuthorizableForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, AuthorizableType authType, int authId);

    void addSiteForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int siteId);

    void sendToIndexAsync();
}
