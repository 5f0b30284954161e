package com.elverel.domain.solr;

import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;

import org.apache.solr.common.SolrDocumentList;

/**
 * Adds and deletes entities in Solr
 */
public interface ISolrWriter {
    /**
     * Add or update projects in Solr
     * 
     * @param user -- The user whose permissions will be used to determine what to update
     * @param ids - The IDs of the projects to be added or updated in Solr
     * @param recursive - If true, also add or update any children, descendents, etc of the projects
     * @throws InterruptedException if interrupted during calculating recursive inclusions.
     */
    void indexProjectsWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress status) throws InterruptedException;

    /**
     * Add or update workbooks in Solr
     * 
     * @param user -- The user whose permissions will be used to determine what to update
     * @param ids - The IDs of the workbooks to be added or updated in Solr
     * @param recursive - If true, also add or update any children, descendents, etc of the workbooks
     * @throws InterruptedException if interrupted during calculating recursive inclusions.
     */
    void indexWorkbooksWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress status) throws InterruptedException;

    /**
     * Add or update views in Solr
     * 
     * @param user -- The user whose permissions will be used to determine what to update
     * @param ids - The IDs of the views to be added or updated in Solr
     * @param recursive - If true, also add or update any children, descendents, etc of the views
     * @throws InterruptedException if interrupted during calculating recursive inclusions.
     */
    void indexViewsWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress status) throws InterruptedException;

    /**
     * Add or update metrics in Solr
     * 
     * @param user -- The user whose permissions will be used to determine what to update
     * @param ids - The IDs of the metrics to be added or updated in Solr
     * @param recursive - If true, also add or update any children, descendents, etc of the metrics
     */
    void indexMetricsWithVersioning(IAuthenticatedUser user, List<Integer> ids, boolean recursive, SolrWriterProgress status);

    /**
     * Add or update datasources in Solr
     * 
     * @param user -- The user whose permissions will be used to determine what to update
     * @param ids - The IDs of the datasources to be added or updated in Solr
     * @param recursive - If true, also add or update any children, descendents, etc of the datasources
     * @throws InterruptedException if interrupted during calculating recursive inclusions.
     */
    void indexDatasourcesWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress status) throws InterruptedException;

    /**
     * Add or update data connections in Solr
     * 
     * @param user -- The user whose permissions will be used to determine what to update
     * @param ids - The IDs of the data connections to be added or updated in Solr
     * @param recursive - If true, also add or update any children, descendents, etc of the data connections
     * @throws InterruptedException if interrupted during calculating recursive inclusions.
     */
    void indexDataConnectionsWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress status) throws InterruptedException;

    /**
     * Add or update dataRoles in Solr
     * 
     * @param user -- The user whose permissions will be used to determine what to update
     * @param ids - The IDs of the dataRoles to be added or updated in Solr
     * @param recursive - If true, also add or update any children, descendents, etc of the dataRoles
     * @throws InterruptedException if interrupted during calculating recursive inclusions.
     */
    void indexDataRolesWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress status) throws InterruptedException;

    /**
     * Add or update lenses in Solr
     * 
     * @param user -- The user whose permissions will be used to determine what to update
     * @param ids - The IDs of the lenses to be added or updated in Solr
     * @param recursive - If true, also add or update any children, descendents, etc of the lenses
     * @throws InterruptedException if interrupted during calculating recursive inclusions.
     */
    void indexLensesWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress status) throws InterruptedException;

    /**
     * Add or update Tableau Prep flows in Solr
     *
     * @param user -- The user whose permissions will be used to determine what to update
     * @param ids - The IDs of the Tableau Prep flows to be added or updated in Solr
     * @param recursive - If true, also add or update any children, descendents, etc of the flows
     * @throws InterruptedException if interrupted during calculating recursive inclusions.
     */
    void indexFlowsWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress status) throws InterruptedException;

    /**
     * Add or update Tableau Prep flow drafts in Solr
     * 
     * @param user -- The user whose permissions will be used to determine what to update
     * @param ids - The IDs of the Tableau Prep flow drafts to be added or updated in Solr
     * @param recursive - If true, also add or update any children, descendents, etc of the flow drafts
     * @throws InterruptedException if interrupted during calculating recursive inclusions.
     */
    void indexFlowDraftsWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress status) throws InterruptedException;

    /**
     * Add or update favorites in Solr
     *
     * @param user -- The user whose permissions will be used to determine what to update
     * @param ids - The IDs of the favorites to be added or updated in Solr
     * @param recursive - If true, also add or update any children, descendents, etc of the items
     * @throws InterruptedException if interrupted during calculating recursive inclusions.
     */
    void indexFavoritesWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress status) throws InterruptedException;


    /**
     * Add or update sites in Solr
     * 
     * @param user -- The user whose permissions will be used to determine what to update
     * @param ids - The IDs of the sites to be added or updated in Solr
     * @param recursive - If true, also add or update any children, descendents, etc of the sites
     */
    void indexSitesWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress status);

    /**
     * Add or update System Users in Solr
     * 
     * @param user -- The user whose permissions will be used to determine what to update
     * @param ids - The IDs of the system users to be added or updated in Solr
     * @param recursive - If true, also add or update any children, descendents, etc of the system users
     * @throws InterruptedException if interrupted during calculating recursive inclusions.
     */
    void indexSystemUsersWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress status) throws InterruptedException;

    /**
     * Add or update users in Solr
     * 
     * @param user -- The user whose permissions will be used to determine what to update
     * @param ids - The IDs of the users to be added or updated in Solr
     * @param recursive - If true, also add or update any children, descendents, etc of the users
     * @throws InterruptedException if interrupted during calculating recursive inclusions.
     */
    void indexUsersWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress status) throws InterruptedException;

    /**
     * Add or update groups in Solr
     * 
     * @param user -- The user whose permissions will be used to determine what to update
     * @param ids - The IDs of the groups to be added or updated in Solr
     * @param recursive - If true, also add or update any children, descendents, etc of the groups
     */
    void indexGroupsWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress status);

    /**
     * Add or update the user count only of groups in Solr.
     *
     * @param user -- The user whose permissions will be used to determine what to update
     * @param ids - The IDs of the groups to be added or updated in Solr
     */
    void indexGroupsUserCountOnly(IAuthenticatedUser user, Collection<Integer> ids);

    /**
     * Delete sites in Solr
     * 
     * @param user -- The user whose permissions will be used to determine what to delete
     * @param ids - The IDs of the sites to be deleted from Solr
     * @param recursive - If true, also delete any children, descendents, etc of the sites
     */
    void deleteSites(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive);

    /**
     * Deletes all entries from a specific site.
     *
     * @param siteId - ID of the site to be deleted.
     */
    void deleteAllBySiteId(int siteId);

    /**
     * Deletes documents that are not site-scoped from the index. This includes things like system users, site documents,
     * etc.
     */
    void deleteAllNonSiteScoped();

    /**
     * Delete projects in Solr. Use indexProjects to add or update projects
     * 
     * @param user -- The user whose permissions will be used to determine what to delete
     * @param ids - The IDs of the projects to be deleted from Solr
     * @param recursive - If true, also delete any children, descendents, etc of the projects
     */
    void deleteProjects(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive);

    /**
     * Delete workbooks in Solr. Use indexWorkbooks to add or update workbooks
     * 
     * @param user -- The user whose permissions will be used to determine what to delete
     * @param ids - The IDs of the workbooks to be deleted from Solr
     * @param recursive - If true, also delete any children, descendents, etc of the workbooks
     */
    void deleteWorkbooks(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive) throws InterruptedException;

    /**
     * Delete datasources in Solr. Use indexDatasources to add or update datasources
     * 
     * @param user -- The user whose permissions will be used to determine what to delete
     * @param ids - The IDs of the datasources to be deleted from Solr
     */
    void deleteDatasources(IAuthenticatedUser user, Collection<Integer> ids);

    /**
     * Delete data connections in Solr. Use indexDataConnections to add or update data connections
     * 
     * @param user -- The user whose permissions will be used to determine what to delete
     * @param ids - The IDs of the data connections to be deleted from Solr
     */
    void deleteDataConnections(IAuthenticatedUser user, Collection<Integer> ids);

    /**
     * Delete views in Solr. Use indexViews to add or update views
     * 
     * @param user -- The user whose permissions will be used to determine what to delete
     * @param ids - The IDs of the views to be deleted from Solr
     * @param recursive - If true, also delete any children, descendents, etc of the views
     */
    void deleteViews(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive);

    /**
     * Delete metrics in Solr. Use indexMetrics to add or update metrics
     * 
     * @param user -- The user whose permissions will be used to determine what to delete
     * @param ids - The IDs of the metrics to be deleted from Solr
     * @param recursive - If true, also delete any children, descendents, etc of the metrics
     */
    void deleteMetrics(IAuthenticatedUser user, List<Integer> ids, boolean recursive);

    /**
     * Delete dataRoles in Solr. Use indexDataRoles to add or update dataRoles
     * 
     * @param user -- The user whose permissions will be used to determine what to delete
     * @param ids - The IDs of the dataRoles to be deleted from Solr
     * @param recursive - If true, also delete any children, descendents, etc of the dataRoles
     */
    void deleteDataRoles(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive);

    /**
     * Delete lenses in Solr. Use indexLenses to add or update lenses
     * 
     * @param user -- The user whose permissions will be used to determine what to delete
     * @param ids - The IDs of the lenses to be deleted from Solr
     * @param deleteChildren - If true, also delete any children, descendents, etc of the lenses
     */
    void deleteLenses(IAuthenticatedUser user, Collection<Integer> ids, boolean deleteChildren);

    /**
     * Delete Tableau Prep flows in Solr. Use indexFlows to add or update Prep flows.
     * 
     * @param user -- The user whose permissions will be used to determine what to delete
     * @param ids - The IDs of the flows to be deleted from Solr
     * @param recursive - If true, also delete any children, descendents, etc of the flows
     */
    void deleteFlows(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive);

    /**
     * Delete Tableau Prep flow drafts in Solr. Use indexFlowDrafts to add or update Prep flow drafts.
     * 
     * @param user -- The user whose permissions will be used to determine what to delete
     * @param ids - The IDs of the flow drafts to be deleted from Solr
     * @param recursive - If true, also delete any children, descendents, etc of the flow drafts
     */
    void deleteFlowDrafts(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive);

    /**
     * Delete favorites in Solr. Use indexFavorites to add or update favorites.
     *
     * @param user -- The user whose permissions will be used to determine what to delete
     * @param ids - The IDs of the favorites to be deleted from Solr
     */
    void deleteFavorites(IAuthenticatedUser user, Collection<Integer> ids) throws InterruptedException;



    /**
     * Delete system users in Solr. Use indexSystemUsers to add or update system users
     * 
     * @param user -- The user whose permissions will be used to determine what to delete
     * @param ids - The IDs of the system users to be deleted from Solr
     * @param recursive - If true, also delete any children, descendents, etc of the system users
     */
    void deleteSystemUsers(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive);

    /**
     * Delete users in Solr. Use indexUsers to add or update users
     * 
     * @param user -- The user whose permissions will be used to determine what to delete
     * @param ids - The IDs of the users to be deleted from Solr
     * @param recursive - If true, also delete any children, descendents, etc of the users
     */
    void deleteUsers(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive);

    /**
     * Delete groups in Solr. Use indexGroups to add or update groups
     * 
     * @param user -- The user whose permissions will be used to determine what to delete
     * @param ids - The IDs of the groups to be deleted from Solr
     */
    void deleteGroups(IAuthenticatedUser user, Collection<Integer> ids) throws InterruptedException;

    /**
     * Delete all non-recursive entries specified by {@code ids} from the given core. This does not handle nesting,
     * so this can leave behind nested entries referencing a non-existent foreign key.
     *
     * @param user - The user to impersonate.
     * @param properties - The core properties for the entity.
     * @param ids - The list of primary keys for the entity
     */
    void deleteNonRecursively(IAuthenticatedUser user, CoreProperties properties, Collection<Integer> ids);

    /**
     * Returns a slice of a site's items from the Solr internal model. This method aggregates items from the
     * internal Solr model so they can be compared for synchronization.
     *
     * @param properties  The core properties for the entity.
     * @param siteId      ID of the site where the entities live.
     * @param startRow    first row to return.
     * @param maxRowCount maximum number of rows to return.
     * @return the set of items from the specified site.
     */
    List<SolrDocumentList> queryInternalForSyncIndex(CoreProperties properties, Integer siteId, int startRow, int maxRowCount);

    /**
     * Handles adding and deleting items as appropriate so that the Solr index is in sync.
     *
     * @param user       user to run the action as.
     * @param properties The core properties for the entity.
     * @param itemIds    list of items to update.
     */
    void synchronizeItems(IAuthenticatedUser user, CoreProperties properties, List<Integer> itemIds) throws InterruptedException;
}
