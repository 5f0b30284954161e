/*
 * Collects search index work: callers record an entity type, an index operation and an id, and
 * they also record owner changes of authorizables. The per-type add methods and
 * addAuthorizableForIndexing are default methods that all reduce to scheduleForIndexing. An
 * implementation therefore supplies only the abstract methods. Because the interface is a Spring
 * TransactionSynchronization, an implementation can be registered with a transaction to receive
 * its lifecycle callbacks. sendToIndexAsync is declared for handing the recorded work on without
 * waiting.
 */
package com.elverel.domain.search;

import com.elverel.domain.authorization.AuthorizableType;

import java.util.List;

import org.springframework.transaction.support.TransactionSynchronization;

public interface IPendingItemsTracker extends TransactionSynchronization {
    /**
     * Records an index operation on one entity; the per-type add methods below come down to this.
     */
    void scheduleForIndexing(SearchIndexEntityType entityType, IPendingSearchUpdate.IndexOperation indexOperation, int id);

    /**
     * Records that the owner of an authorizable (named by its type's name, in any case) changed.
     */
    void scheduleOwnerChangeNotification(String authorizableType, int id);

    /**
     * List form of scheduleOwnerChangeNotification, for several ids that share one authorizable
     * type name.
     */
    void scheduleOwnerChangeNotification(String authorizableType, List<Integer> ids);

    /**
     * Each add method below fixes the entity type and forwards the operation and id unchanged.
     * Changing the entity type in one of them changes where every caller's id is indexed.
     */
    default void addProjectForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int projectId) {
        scheduleForIndexing(SearchIndexEntityType.PROJECT, indexOperation, projectId);
    }

    default void addWorkbookForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int workbookId) {
        scheduleForIndexing(SearchIndexEntityType.WORKBOOK, indexOperation, workbookId);
    }

    default void addDatasourceForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int datasourceId) {
        scheduleForIndexing(SearchIndexEntityType.DATASOURCE, indexOperation, datasourceId);
    }

    default void addViewForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int viewId) {
        scheduleForIndexing(SearchIndexEntityType.VIEW, indexOperation, viewId);
    }

    default void addDataConnectionForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int dataConnectionId) {
        scheduleForIndexing(SearchIndexEntityType.DATA_CONNECTION, indexOperation, dataConnectionId);
    }

    default void addFavoriteForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int favoriteId) {
        scheduleForIndexing(SearchIndexEntityType.FAVORITE, indexOperation, favoriteId);
    }

    default void addDomainForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int domainId) {
        scheduleForIndexing(SearchIndexEntityType.DOMAIN, indexOperation, domainId);
    }

    /**
     * The parameter name allows a group or a user id, but the entity type recorded is SYSTEM_USER
     * in either case.
     */
    default void addSystemUserForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int groupOrUserId) {
        scheduleForIndexing(SearchIndexEntityType.SYSTEM_USER, indexOperation, groupOrUserId);
    }

    default void addUserForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int userId) {
        scheduleForIndexing(SearchIndexEntityType.USER, indexOperation, userId);
    }

    default void addGroupForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int groupId) {
        scheduleForIndexing(SearchIndexEntityType.GROUP, indexOperation, groupId);
    }
    
    /**
     * Generic form keyed by authorizable type, for use instead of the per-type methods above.
     * Authorizable types that have no search index of their own are not recorded.
     */
    default void addAuthorizableForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, AuthorizableType authType, int authId) {
        // authType must not be null, because switching on a null enum throws NullPointerException
        // before any case is tried.
        switch (authType) {
            // These two types are mapped by hand because their search names differ from the
            // authorizable names, for example DATAROLE against DATA_ROLE.
            case DATAROLE:
                scheduleForIndexing(SearchIndexEntityType.DATA_ROLE, indexOperation, authId);
                break;
            case PUBLISHEDCONNECTION:
                scheduleForIndexing(SearchIndexEntityType.PUBLISHED_CONNECTION, indexOperation, authId);
                break;
            case PROJECT:
            case WORKBOOK:
            case DATASOURCE:
            case VIEW:
            case METRIC:
            case FLOW:
            case FLOW_DRAFT:
            case LENS:
                // This relies on SearchIndexEntityType having a constant with exactly the same
                // name. For example, WORKBOOK maps to SearchIndexEntityType.WORKBOOK. If a name
                // were missing, valueOf would throw IllegalArgumentException.
                scheduleForIndexing(SearchIndexEntityType.valueOf(authType.name()), indexOperation, authId);
                break;
            // Any other authorizable type is ignored without error, so a newly indexable type
            // needs a case above or nothing is recorded for it.
            default:
                break;
        }
    }

    default void addSiteForIndexing(IPendingSearchUpdate.IndexOperation indexOperation, int siteId) {
        scheduleForIndexing(SearchIndexEntityType.SITE, indexOperation, siteId);
    }

    /**
     * Declared for handing the recorded updates on for indexing without the caller waiting.
     */
    void sendToIndexAsync();
}
