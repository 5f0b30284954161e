/*
 * Keeps the user search core in step with user data, and on request removes search documents owned
 * by deleted users. Counts, paged reads and lookups by id come from IUserService. indexItems turns
 * users into documents through UserDocumentCreator and sends them with a retry on version
 * conflicts. Versioned indexing is handed to DocumentUpdateHelper with this indexer passed as the
 * source. Deletion works batch by batch: it reads each batch's group ids from the user documents
 * to refresh group user counts, then deletes those users, then, if recursive, deletes matching
 * owner_id documents in other cores.
 */
package com.elverel.domain.solr.user.core;

import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.solr.ISolrConnection;
import com.elverel.domain.solr.SolrWriterProgress;
import com.elverel.domain.solr.core.DocumentIndexer;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.solr.core.IndexAction;
import com.elverel.domain.solr.document.DocumentUpdateHelper;
import com.elverel.domain.solr.site.core.ISiteCoreIndexer;
import com.elverel.domain.solr.site.core.SiteScopedDocumentIndexer;
import com.elverel.domain.solr.user.document.UserDocumentCreator;
import com.elverel.domain.solr.user.schema.UserDocumentFields;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.UsersFilter;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.solr.Core;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class UserIndexer extends SiteScopedDocumentIndexer<IUser> implements ISiteCoreIndexer<IUser>
{

    private final IUserService m_userService;
    private final DocumentUpdateHelper m_updateHelper;
    private final UserDocumentCreator m_documentCreator;
    private final IProjectService m_projectService;
    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    private final IFlowService m_flowService;
    private final IFlowDraftService m_flowDraftService;
    private final ISolrConnection m_connection;
    /**
     * Read once from "searchserver.solr_batch_size" at construction; used as the page size when
     * updateGroupUserCount queries user documents.
     */
    private final int m_batchSize;
    private final GroupIndexer m_groupIndexer;
    private final IAppConfig m_app;

    /**
     * Optional: stays null when no such bean exists, and then metrics are left out of the
     * recursive indexing configurations.
     */
    @Autowired(required = false)
    private IMetricService m_metricService;

    @Autowired
    public UserIndexer(final IUserService userService,
                       final DocumentUpdateHelper updateHelper,
                       final UserDocumentCreator documentCreator,
                       final IProjectService projectService,
                       final IWorkbookService workbookService,
                       final IDatasourceService datasourceService,
                       final IFlowService flowService,
                       final IFlowDraftService flowDraftService,
                       @Qualifier("readWriteConnection") final ISolrConnection connection,
                       final GroupIndexer groupIndexer,
                       final IAppConfig app,
                       final IFeatureActivationService featureActivationService)
    {
        super(featureActivationService);

        m_userService = userService;
        m_updateHelper = updateHelper;
        m_documentCreator = documentCreator;
        m_projectService = projectService;
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_flowService = flowService;
        m_flowDraftService = flowDraftService;
        m_connection = connection;
        m_batchSize = app.getInt("searchserver.solr_batch_size");
        m_groupIndexer = groupIndexer;
        m_app = app;
    }

    @Override
    public Core getCore()
    {
        return Core.USER;
    }

    @Override
    public int getTotalItemsCount(final IAuthenticatedUser user)
    {
        // An empty filter set means no UsersFilter narrows the count.
        return m_userService.getAllUsersCount(user, EnumSet.noneOf(UsersFilter.class));
    }

    @Override
    public boolean useForDbIndexing()
    {
        return true;
    }

    @Override
    public Collection<IUser> getItemsByIds(final IAuthenticatedUser user, final Collection<Integer> ids)
    {
        return CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsersForIds(user, ids));
    }

    @Override
    public Map<SearchIndexEntityType, DocumentIndexer.RecursiveIndexingConfiguration> getRecursiveIndexingConfigurations()
    {
        // Each add registers an entity type, a flag and a function mapping user ids to ids that
        // those users own. Projects, workbooks, datasources and flows are always registered. Flow
        // drafts are added only when isMaestroFlowEditingV1Enabled returns true, and metrics only
        // when a metric service was injected.
        RecursiveConfigBuilder builder = new RecursiveConfigBuilder()
               .add(SearchIndexEntityType.PROJECT, false, m_projectService::getProjectIdsOwnedByUserIdsForIndexing)
               .add(SearchIndexEntityType.WORKBOOK, true, m_workbookService::getWorkbookIdsOwnedByUserIdsForIndexing)
               .add(SearchIndexEntityType.DATASOURCE, true, m_datasourceService::getDatasourceIdsOwnedByUserIdsForIndexing)
               .add(SearchIndexEntityType.FLOW, true, m_flowService::getFlowIdsOwnedByUserIdsForIndexing);

        if (m_flowService.isMaestroFlowEditingV1Enabled())
        {
            builder.add(SearchIndexEntityType.FLOW_DRAFT, true, m_flowDraftService::getFlowDraftIdsOwnedByUserIdsForIndexing);
        }

        if (m_metricService != null)
        {
            builder.add(SearchIndexEntityType.METRIC, true, m_metricService::getMetricIdsOwnedByUserIdsForIndexing);
        }

        return builder.build();
    }

    @Override
    public SearchIndexEntityType getSearchIndexEntityType()
    {
        return SearchIndexEntityType.USER;
    }

    @Override
    public void deleteDocuments(final IAuthenticatedUser user,
                                final Collection<Integer> ids,
                                final boolean recursive,
                                final DocumentIndexerFactory indexerFactory)
    {
        final List<List<Integer>> batches = m_updateHelper.getBatches(ids);

        for(final List<Integer> batchOfUserIds : batches)
        {
            // Must run before deleteFromIndex: it finds the affected groups by reading group ids
            // from the user documents, and those documents cannot be found once they are deleted.
            updateGroupUserCount(user, batchOfUserIds, indexerFactory);
            m_updateHelper.deleteFromIndex(Core.USER, batchOfUserIds);

            // Without recursion only the user documents of this batch are removed.
            if (!recursive)
            {
                continue;
            }

            final SolrQuery query = new SolrQuery();
            // Matches any document whose owner_id is one of this batch's user ids; the same query
            // is then reused against each of the six cores below.
            query.setQuery("owner_id:(" + DocumentUpdateHelper.SPACE_JOINER.join(batchOfUserIds) + ")");

            m_connection.delete(Core.PROJECT, query);
            m_connection.delete(Core.WORKBOOK, query);
            m_connection.delete(Core.UNIFIED_DATASOURCE, query);
            m_connection.delete(Core.VIEW, query);
            m_connection.delete(Core.FLOW, query);
            m_connection.delete(Core.FAVORITE, query);
        }
    }

    @Override
    public boolean canSkipIndexing(final IAuthenticatedUser user, final int siteId)
    {
        // Always false, so user indexing is never skipped for a site.
        return false;
    }

    @Override
    public List<IUser> getDomainEntitiesPaged(final IAuthenticatedUser user,
                                              final int siteId,
                                              final int startId,
                                              final int maxItems)
    {
        // startId is an id to start from, not a row offset, and maxItems bounds the page size.
        return m_userService.getUsers(user, siteId, startId, maxItems);
    }

    @Override
    public List<Integer> getExistingIds(final IAuthenticatedUser user, final List<Integer> ids)
    {
        return CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getExistingUserIds(user, ids));
    }

    @Override
    public void indexItems(final IAuthenticatedUser processUser, final Collection<IUser> users)
    {
        // A null or empty collection returns early, so no documents are created and nothing is
        // sent.
        if (users == null || users.isEmpty())
        {
            return;
        }

        // The whole collection becomes documents in one call; any batching happens outside this
        // method.
        m_updateHelper.sendDocumentsRetryOnVersionConflict(
                Core.USER,
                m_documentCreator.createDocuments(processUser, users));
    }

    @Override
    public void indexItemsWithVersioning(final IAuthenticatedUser user,
                                         final Collection<Integer> ids,
                                         final boolean recursive,
                                         final SolrWriterProgress solrWriterProgress,
                                         final DocumentIndexerFactory indexerFactory,
                                         final IndexAction indexAction)
    {
        m_updateHelper.indexSearchableContentWithVersioning(user, ids, recursive, this, solrWriterProgress, indexerFactory, indexAction);
    }

    @Override
    public String describePage(List<IUser> pageOfItems)
    {
        // Requires a non-empty page, since get(0) throws on an empty list. The ids are simply
        // those of the first and last users in the list. For example, users with ids 5, 8 and 12
        // give "Page of users: startId=5, endId=12, size=3."
        final int startId = pageOfItems.get(0).getId();
        final int endId = pageOfItems.get(pageOfItems.size() - 1).getId();
        return "Page of users: startId=" + startId + ", endId=" + endId + ", size=" + pageOfItems.size() + ".";
    }

    /**
     * Get the list of user ids from the query and then update the user count for their respective groups
     *
     * @param authUser Authenticated user
     * @param userIds Set of userIds
     * @param indexerFactory indexer factory
     */
    private void updateGroupUserCount(final IAuthenticatedUser authUser, final Collection<Integer> userIds, final DocumentIndexerFactory indexerFactory)
    {
        final SolrQuery usersQuery = new SolrQuery();
        // Selects user documents whose DB_ID field holds one of the given ids. These documents
        // still exist at this point, because deletion happens afterwards.
        usersQuery.setQuery(String.format("%s:(%s)", UserDocumentFields.DB_ID.getName(), DocumentUpdateHelper.SPACE_JOINER.join(userIds)) );
        usersQuery.setRows(m_batchSize);

        // A set, so a group shared by several users on the same page is sent only once for that
        // page.
        final Set<Integer> groupIds = Sets.newHashSet();

        int startIndex = 0;
        SolrDocumentList docs = null;
        do
        {
            // The offset advances by the number of documents returned so far. For example, with a
            // batch size of 100, the pages start at 0, 100, 200.
            usersQuery.setStart(startIndex);

            docs = m_connection.queryResults(Core.USER, usersQuery);

            for (final SolrDocument doc : docs)
            {
                // Null when a user document has no group ids; such users add nothing.
                final List<Integer> currDocGroupIds = UserDocumentFields.GROUP_IDS.getFieldValueFromDocument(doc);
                if (currDocGroupIds != null)
                {
                    groupIds.addAll(currDocGroupIds);
                }
            }

            // Collect all the group IDs for this batch of user IDs, and update the user count in a batch
            m_groupIndexer.indexUserCountOnly(authUser, groupIds, indexerFactory);
            // Cleared after every page, so each page sends only its own groups. A group that
            // appears on two pages is sent twice.
            groupIds.clear();

            // The loop stops on an empty page or on a page shorter than m_batchSize. With a size
            // of 100 and 250 matches, the pages hold 100, 100 and 50. With exactly 200 matches, a
            // third query returns nothing, and indexUserCountOnly is still called once with an
            // empty set before the loop ends.
            startIndex += docs.size();
        } while(!docs.isEmpty() && docs.size() == m_batchSize);
    }
}
