/*
 * Routes search-index writes for each content and principal type to the matching DocumentIndexer,
 * which it looks up in DocumentIndexerFactory by SearchIndexEntityType, and hands the factory
 * itself along on every such call. Group indexing and site deletion go instead to the injected
 * GroupIndexer and SiteIndexer. A few operations use the Solr connection or update helper
 * directly: emptying every non-site-scoped core, removing ids from one core without recursion, and
 * reading db ids with checksums page by page so a caller can synchronize the index. The
 * collaborator fields are final and set once in the constructor.
 */
package com.elverel.domain.solr;

import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.core.CorePropertiesFactory;
import com.elverel.domain.solr.core.DocumentIndexer;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.solr.core.IndexAction;
import com.elverel.domain.solr.document.DocumentUpdateHelper;
import com.elverel.domain.solr.schema.BaseDocumentFields;
import com.elverel.domain.solr.site.core.SiteIndexer;
import com.elverel.domain.solr.user.core.GroupIndexer;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavorite;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.solr.Core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.Group;
import org.apache.solr.client.solrj.response.GroupCommand;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.params.GroupParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SolrWriter implements ISolrWriter {
	protected Logger m_logger = LoggerFactory.getLogger(SolrWriter.class);

	/**
	 * Used directly only by deleteAllNonSiteScoped and the sync query; every other write goes
	 * through an indexer or the update helper.
	 */
	private final ISolrConnection m_connection;
	/**
	 * Used only by getMissingDatasourceIds to check which datasources still resolve for the
	 * requesting user.
	 */
	private final IDatasourceService m_datasourceService;
	/**
	 * Used only by getMissingDatasourceIds to list published datasources for a set of data
	 * connections.
	 */
	private final ISearchService m_searchService;
	/**
	 * Performs the removals in deleteNonRecursively, both from the shared content core and from
	 * the entity's own core.
	 */
	private final DocumentUpdateHelper m_updateHelper;
	/**
	 * Supplies per-type indexers and is also passed as an argument into each indexer call,
	 * including the GroupIndexer and SiteIndexer calls.
	 */
	private final DocumentIndexerFactory m_indexerFactory;
	private final SiteIndexer m_siteIndexer;
	private final GroupIndexer m_groupIndexer;
	/**
	 * Supplies the cores that deleteAllNonSiteScoped empties.
	 */
	private final CorePropertiesFactory m_corePropertiesFactory;

	/**
	 * Stores the collaborators without checks; a null one only fails when a method that uses it is
	 * called.
	 */
	public SolrWriter(final ISolrConnection solrConnection, final IDatasourceService datasourceService, final ISearchService searchService,
			final DocumentUpdateHelper updateHelper, final DocumentIndexerFactory docIndexerFactory,
			final SiteIndexer siteIndexer, final GroupIndexer groupIndexer, final CorePropertiesFactory corePropertiesFactory) {
		m_connection = solrConnection;
		m_datasourceService = datasourceService;
		m_searchService = searchService;
		m_updateHelper = updateHelper;
		m_indexerFactory = docIndexerFactory;
		m_siteIndexer = siteIndexer;
		m_groupIndexer = groupIndexer;
		m_corePropertiesFactory = corePropertiesFactory;
	}

	/**
	 * Each index...WithVersioning method follows one shape: fetch the indexer for a single
	 * SearchIndexEntityType, then pass it the ids, the recursive flag, the progress tracker and
	 * the factory.
	 */
	@Override
	public void indexProjectsWithVersioning(final IAuthenticatedUser requestingUser, final Collection<Integer> projectIds,
			final boolean recursive, final SolrWriterProgress solrWriterProgress) {
		DocumentIndexer<IProject> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.PROJECT);
		indexer.indexItemsWithVersioning(requestingUser, projectIds, recursive, solrWriterProgress, m_indexerFactory);
	}

	@Override
	public void indexWorkbooksWithVersioning(final IAuthenticatedUser requestingUser, final Collection<Integer> workbookIds,
			final boolean recursive, final SolrWriterProgress solrWriterProgress) {
		DocumentIndexer<IWorkbook> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.WORKBOOK);
		indexer.indexItemsWithVersioning(requestingUser, workbookIds, recursive, solrWriterProgress, m_indexerFactory);
	}

	@Override
	public void indexViewsWithVersioning(final IAuthenticatedUser requestingUser, final Collection<Integer> viewIds,
			final boolean recursive, final SolrWriterProgress solrWriterProgress) {
		DocumentIndexer<IView> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.VIEW);
		indexer.indexItemsWithVersioning(requestingUser, viewIds, recursive, solrWriterProgress, m_indexerFactory);
	}

	@Override
	public void indexMetricsWithVersioning(final IAuthenticatedUser requestingUser, final List<Integer> objectIds,
			final boolean recursive, final SolrWriterProgress solrWriterProgress) {
		final DocumentIndexer<IMetric> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.METRIC);
		indexer.indexItemsWithVersioning(requestingUser, objectIds, recursive, solrWriterProgress, m_indexerFactory);
	}

	@Override
	public void indexDataConnectionsWithVersioning(final IAuthenticatedUser requestingUser, final Collection<Integer> dataConnectionIds,
			final boolean recursive, final SolrWriterProgress solrWriterProgress) {
		DocumentIndexer<IDataConnection> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.DATA_CONNECTION);
		indexer.indexItemsWithVersioning(requestingUser, dataConnectionIds, recursive, solrWriterProgress, m_indexerFactory);
	}

	@Override
	public void indexDatasourcesWithVersioning(final IAuthenticatedUser requestingUser, final Collection<Integer> datasourceIds,
			final boolean recursive, final SolrWriterProgress solrWriterProgress) {
		DocumentIndexer<IDataConnection> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.DATASOURCE);
		indexer.indexItemsWithVersioning(requestingUser, datasourceIds, recursive, solrWriterProgress, m_indexerFactory);
	}

	@Override
	public void indexDataRolesWithVersioning(final IAuthenticatedUser requestingUser, final Collection<Integer> objectIds,
			final boolean recursive, final SolrWriterProgress solrWriterProgress) {
		final DocumentIndexer<IDataRole> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.DATA_ROLE);
		indexer.indexItemsWithVersioning(requestingUser, objectIds, recursive, solrWriterProgress, m_indexerFactory);
	}

	@Override
	public void indexLensesWithVersioning(final IAuthenticatedUser requestingUser, final Collection<Integer> objectIds,
			final boolean recursive, final SolrWriterProgress solrWriterProgress) {
		final DocumentIndexer<ILens> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.LENS);
		indexer.indexItemsWithVersioning(requestingUser, objectIds, recursive, solrWriterProgress, m_indexerFactory);
	}

	@Override
	public void indexFlowsWithVersioning(final IAuthenticatedUser requestingUser, final Collection<Integer> flowIds,
			final boolean recursive, final SolrWriterProgress solrWriterProgress) {
		final DocumentIndexer<IFlow> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.FLOW);
		indexer.indexItemsWithVersioning(requestingUser, flowIds, recursive, solrWriterProgress, m_indexerFactory);
	}

	@Override
	public void indexFlowDraftsWithVersioning(final IAuthenticatedUser requestingUser, final Collection<Integer> flowIds,
			final boolean recursive, final SolrWriterProgress solrWriterProgress) {
		final DocumentIndexer<IFlow> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.FLOW_DRAFT);
		indexer.indexItemsWithVersioning(requestingUser, flowIds, recursive, solrWriterProgress, m_indexerFactory);
	}

	@Override
	public void indexFavoritesWithVersioning(final IAuthenticatedUser requestingUser, final Collection<Integer> favoriteIds,
			final boolean recursive, final SolrWriterProgress solrWriterProgress) {
		final DocumentIndexer<IFavorite> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.FAVORITE);
		indexer.indexItemsWithVersioning(requestingUser, favoriteIds, recursive, solrWriterProgress, m_indexerFactory);
	}

	@Override
	public void indexSystemUsersWithVersioning(final IAuthenticatedUser requestingUser, final Collection<Integer> systemUserIds,
			final boolean recursive, final SolrWriterProgress solrWriterProgress) {
		final DocumentIndexer<ISystemUser> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.SYSTEM_USER);
		indexer.indexItemsWithVersioning(requestingUser, systemUserIds, recursive, solrWriterProgress, m_indexerFactory);
	}

	@Override
	public void indexUsersWithVersioning(final IAuthenticatedUser requestingUser, final Collection<Integer> userIds,
			final boolean recursive, final SolrWriterProgress solrWriterProgress) {
		final DocumentIndexer<IUser> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.USER);
		indexer.indexItemsWithVersioning(requestingUser, userIds, recursive, solrWriterProgress, m_indexerFactory);
	}

	/**
	 * Groups skip the factory and use the injected GroupIndexer, while deleteGroups does fetch the
	 * GROUP indexer from the factory.
	 */
	@Override
	public void indexGroupsWithVersioning(final IAuthenticatedUser requestingUser, final Collection<Integer> groupIds,
			final boolean recursive, final SolrWriterProgress solrWriterProgress) {
		m_groupIndexer.indexItemsWithVersioning(requestingUser, groupIds, recursive, solrWriterProgress, m_indexerFactory);
	}

	/**
	 * Refreshes only the user count of the given groups, through the same GroupIndexer, with no
	 * recursive flag or progress tracker.
	 */
	@Override
	public void indexGroupsUserCountOnly(final IAuthenticatedUser requestingUser, final Collection<Integer> groupIds) {
		m_groupIndexer.indexUserCountOnly(requestingUser, groupIds, m_indexerFactory);
	}

	/**
	 * Site deletion goes to the injected SiteIndexer, unlike indexSitesWithVersioning, which
	 * fetches the SITE indexer from the factory.
	 */
	@Override
	public void deleteSites(final IAuthenticatedUser user, final Collection<Integer> idsOfSitesToDelete, final boolean cascadeDelete) {
		m_siteIndexer.deleteDocuments(user, idsOfSitesToDelete, cascadeDelete, m_indexerFactory);
	}

	@Override
	public void deleteAllBySiteId(final int siteId) {
		// Wraps the single id in a one-element list to reuse the batch delete by site ids.
		m_siteIndexer.deleteAllBySiteIds(Collections.singletonList(siteId));
	}

	@Override
	public void deleteAllNonSiteScoped() {
		// One match-all query is built and reused for every core; each core gets its own delete
		// call, so if one call throws, the cores before it have already had their delete sent.
		SolrQuery all = new SolrQuery();
		all.setQuery("*:*");

		for (CoreProperties coreProperties: m_corePropertiesFactory.getNonSiteScopedProperties()) {
			m_connection.delete(coreProperties.getSolrCore(), all);
		}
	}

	/**
	 * The delete methods mirror the index methods: fetch the type's indexer and call
	 * deleteDocuments with the user, ids, cascade flag and factory.
	 */
	@Override
	public void deleteProjects(final IAuthenticatedUser user, final Collection<Integer> projectsToDelete, final boolean cascadeDelete) {
		final DocumentIndexer<IProject> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.PROJECT);
		indexer.deleteDocuments(user, projectsToDelete, cascadeDelete, m_indexerFactory);
	}

	@Override
	public void deleteWorkbooks(final IAuthenticatedUser requestingUser, final Collection<Integer> workbooksToDelete,
			final boolean cascadeDelete) {
		final DocumentIndexer<IWorkbook> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.WORKBOOK);
		indexer.deleteDocuments(requestingUser, workbooksToDelete, cascadeDelete, m_indexerFactory);
	}

	/**
	 * Datasources take no cascade flag from the caller; false is always passed.
	 */
	@Override
	public void deleteDatasources(final IAuthenticatedUser requestingUser, final Collection<Integer> datasourcesToDelete) {
		final DocumentIndexer<IDatasource> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.DATASOURCE);
		indexer.deleteDocuments(requestingUser, datasourcesToDelete, false, m_indexerFactory);
	}

	/**
	 * No cascade flag here either; false is always passed.
	 */
	@Override
	public void deleteDataConnections(final IAuthenticatedUser requestingUser, final Collection<Integer> dataConnectionsToDelete) {
		final DocumentIndexer<IDataConnection> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.DATA_CONNECTION);
		indexer.deleteDocuments(requestingUser, dataConnectionsToDelete, false, m_indexerFactory);
	}

	@Override
	public void deleteViews(final IAuthenticatedUser requestingUser, final Collection<Integer> viewIdsToDelete, final boolean cascadeDelete) {
		final DocumentIndexer<IView> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.VIEW);
		indexer.deleteDocuments(requestingUser, viewIdsToDelete, cascadeDelete, m_indexerFactory);
	}

	@Override
	public void deleteMetrics(final IAuthenticatedUser requestingUser, final List<Integer> metricsToDelete, final boolean cascadeDelete) {
		final DocumentIndexer<IMetric> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.METRIC);
		indexer.deleteDocuments(requestingUser, metricsToDelete, cascadeDelete, m_indexerFactory);
	}

	@Override
	public void deleteDataRoles(final IAuthenticatedUser requestingUser, final Collection<Integer> dataRolesToDelete,
			final boolean cascadeDelete) {
		final DocumentIndexer<IDataRole> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.DATA_ROLE);
		indexer.deleteDocuments(requestingUser, dataRolesToDelete, cascadeDelete, m_indexerFactory);
	}

	@Override
	public void deleteLenses(final IAuthenticatedUser requestingUser, final Collection<Integer> lensesToDelete,
			final boolean cascadeDelete) {
		final DocumentIndexer<ILens> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.LENS);
		indexer.deleteDocuments(requestingUser, lensesToDelete, cascadeDelete, m_indexerFactory);
	}

	@Override
	public void deleteFlows(final IAuthenticatedUser requestingUser, final Collection<Integer> flowsToDelete,
			final boolean cascadeDelete) {
		final DocumentIndexer<IFlow> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.FLOW);
		indexer.deleteDocuments(requestingUser, flowsToDelete, cascadeDelete, m_indexerFactory);
	}

	@Override
	public void deleteFlowDrafts(final IAuthenticatedUser requestingUser, final Collection<Integer> flowsToDelete,
			final boolean cascadeDelete) {
		final DocumentIndexer<IFlow> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.FLOW_DRAFT);
		indexer.deleteDocuments(requestingUser, flowsToDelete, cascadeDelete, m_indexerFactory);
	}

	/**
	 * Favorites are always deleted with cascade false.
	 */
	@Override
	public void deleteFavorites(final IAuthenticatedUser requestingUser, final Collection<Integer> favoritesToDelete) {
		final DocumentIndexer<IFavorite> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.FAVORITE);
		indexer.deleteDocuments(requestingUser, favoritesToDelete, false, m_indexerFactory);
	}

	@Override
	public void deleteSystemUsers(final IAuthenticatedUser requestingUser, final Collection<Integer> systemUsersToDelete,
			final boolean cascadeDelete) {
		final DocumentIndexer<ISystemUser> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.SYSTEM_USER);
		indexer.deleteDocuments(requestingUser, systemUsersToDelete, cascadeDelete, m_indexerFactory);
	}

	@Override
	public void deleteUsers(final IAuthenticatedUser requestingUser, final Collection<Integer> usersToDelete, final boolean cascadeDelete) {
		final DocumentIndexer<IUser> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.USER);
		indexer.deleteDocuments(requestingUser, usersToDelete, cascadeDelete, m_indexerFactory);
	}

	/**
	 * Groups are always deleted with cascade false, through the factory's GROUP indexer rather
	 * than m_groupIndexer.
	 */
	@Override
	public void deleteGroups(final IAuthenticatedUser requestingUser, final Collection<Integer> groupsToDelete) {
		final DocumentIndexer<IGroup> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.GROUP);
		indexer.deleteDocuments(requestingUser, groupsToDelete, false, m_indexerFactory);
	}

	@Override
	public void deleteNonRecursively(final IAuthenticatedUser requestingUser, final CoreProperties coreProperties,
			final Collection<Integer> deleteIds) {
		// The service-process check runs before the empty check, so a non-service user is refused
		// even when deleteIds is null or empty.
		if (!requestingUser.isServiceProcessUser()) {
			throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
					"User " + requestingUser.getUserId() + " is not a service process user.");
		}

		// For a service user, null or empty ids are a no-op: nothing is sent to either core.
		if (deleteIds == null || deleteIds.isEmpty()) {
			return;
		}

		Core solrCore = coreProperties.getSolrCore();

		// Content-source cores also need their entries removed from the shared content core,
		// before the entity core itself is cleared.
		if (coreProperties.isContentSource()) {
			Collection<Integer> datasourcesToDelete = deleteIds;
			// For UNIFIED_DATASOURCE the ids are treated as data connection ids, and the content
			// core loses the published datasources the service no longer returns. Example:
			// deleteIds {7}, the search service reports datasources {20, 21} for connection 7, and
			// the datasource service still returns 21; the content core then drops {20}, while the
			// line after the if drops {7} from the unified core.
			if (coreProperties.getSolrCore().equals(Core.UNIFIED_DATASOURCE)) {
				datasourcesToDelete = getMissingDatasourceIds(requestingUser, deleteIds);
			}
			m_updateHelper.deleteFromContentCore(datasourcesToDelete, coreProperties.getContentType().get());
		}

		// Runs for every core, content source or not, removing exactly deleteIds from the core's
		// own index.
		m_updateHelper.deleteFromIndex(solrCore, deleteIds);
	}

	/**
	 * Looks up the published datasources related to the given data connections and returns the ids of those
	 * that the datasource service cannot find for the user; these are candidates to be deleted from Solr as well.
	 */
	private Collection<Integer> getMissingDatasourceIds(final IAuthenticatedUser requestingUser, final Collection<Integer> connectionIds) {
		Set<Integer> dataSourceIds = m_searchService.getPublishedDataSourceIdsForDataConnections(requestingUser, connectionIds);
		Collection<IDatasource> datasources = m_datasourceService.getDatasourcesForIds(requestingUser, dataSourceIds);

		// Removes found ids from the set the search service returned, in place, so what remains is
		// missing. Example: published ids {4, 5, 6}, service returns datasources 4 and 6, result
		// {5}; if the service returns none, all three come back.
		for (IDatasource datasource : datasources) {
			dataSourceIds.remove(datasource.getId());
		}

		return dataSourceIds;
	}

	@Override
	public void indexSitesWithVersioning(final IAuthenticatedUser user, final Collection<Integer> ids, final boolean recursive,
											final SolrWriterProgress solrWriterProgress) {
		DocumentIndexer<ISite> indexer = m_indexerFactory.getIndexer(SearchIndexEntityType.SITE);
		indexer.indexItemsWithVersioning(user, ids, recursive, solrWriterProgress, m_indexerFactory);
	}

	/**
	 * Queries a core for the db id and checksum of its documents, sorted ascending by db id.
	 * If the db id field is not the unique id field, results are grouped by the db id field
	 * and each group is returned as one list; otherwise each document is returned in its own list.
	 *
	 * @param coreProperties the core properties for the core being queried.
	 * @param siteId optional id to scope by site. Required if coreProperties is site scoped.
	 * @param offset the start offset of the query.
	 * @param numGroups the number of rows to return.
	 * @return the list of document lists, or an empty list.
	 */
	@Override
	public List<SolrDocumentList> queryInternalForSyncIndex(final CoreProperties coreProperties, final Integer siteId,
																final int offset, final int numGroups) {
		final Core core = coreProperties.getSolrCore();
		// Site scope is required up front for site-scoped cores; a non-site-scoped core may still
		// receive a siteId, which then adds the site filter below.
		if (coreProperties.isSiteScoped() && siteId == null) {
			throw new IllegalArgumentException("Site id must be specified for core: " + coreProperties);
		}
		// The db id lives in a per-core field; its Solr name decides both the sort key and whether
		// grouping is needed.
		final String dbIdFieldName = coreProperties.getByPublicField(PublicField.ID).getSolrName();
		// Only the db id and checksum are fetched, and the ascending db id sort gives a fixed
		// order, so successive offsets cover consecutive id ranges.
		final SolrQuery query = new SolrQuery("*:*")
				.setFields(dbIdFieldName, BaseDocumentFields.CHECKSUM.getName())
				.setSort(dbIdFieldName, SolrQuery.ORDER.asc)
				.setStart(offset)
				.setRows(numGroups);

		if (siteId != null) {
			SortAndFilterHelper.addSiteScope(query, coreProperties, siteId);
		}

		// Comparing with the literal "id" treats that field as the unique key; a core whose db id
		// field is named "id" takes the ungrouped path.
		final boolean groupedByNonUniqueId = !dbIdFieldName.equals("id");
		// Special solr setup is only necessary if we are querying based on something other then the unique id.
		if (groupedByNonUniqueId) {
			// With Solr grouping, start and rows count groups rather than documents, so numGroups
			// is the number of distinct db ids per page. Each group returns at most 10 documents
			// ordered by unique id, and the unique id is added to the returned fields. Example:
			// offset 0 and numGroups 100 yield up to 100 db ids and up to 1000 documents.
			query.addField("id")
					.add(GroupParams.GROUP, "true")
					.add(GroupParams.GROUP_FIELD, dbIdFieldName)
					.add(GroupParams.GROUP_SORT, "id asc")
					.add(GroupParams.GROUP_LIMIT, "10");
		}

		final List<SolrDocumentList> solrDocumentLists = new ArrayList<>();

		if (groupedByNonUniqueId) {
			final QueryResponse response = m_connection.query(core, query);
			// Each group's result list becomes one entry, so the returned list follows the db id
			// sort of the groups.
			for (GroupCommand groupCommand : response.getGroupResponse().getValues()) {
				for (Group group : groupCommand.getValues()) {
					solrDocumentLists.add(group.getResult());
				}
			}
		} else {
			final SolrDocumentList docs = m_connection.queryResults(core, query);
			// Wraps each document in a one-element list, giving callers the same shape as the
			// grouped path.
			for (SolrDocument doc : docs) {
				final SolrDocumentList list = new SolrDocumentList();
				list.add(doc);
				solrDocumentLists.add(list);
			}
		}

		return solrDocumentLists;
	}

	@Override
	public void synchronizeItems(final IAuthenticatedUser authUser, final CoreProperties coreProperties,
			final List<Integer> dbIdsToUpdate) {
		// Principals and content cores return before any lookup, so neither reaches the
		// NotImplementedException below.
		final Core core = coreProperties.getSolrCore();
		if (core == Core.PRINCIPALS) {
			return; // Currently Unimplemented.
		}
		if (core == Core.CONTENT) {
			return; // Currently Unimplemented.
		}
		// The core is first mapped to its entity type through the db-indexing lookup, and the
		// regular indexer for that type does the work; a core with no entity type ends in
		// NotImplementedException.
		SearchIndexEntityType entityType = m_indexerFactory.getIndexerForDbIndexing(core).getSearchIndexEntityType();
		if (entityType == null) {
			throw new NotImplementedException("Not implemented for core " + core.name());
		}
		// Runs a non-recursive pass with IndexAction.synchronize and null progress, so no
		// SolrWriterProgress is passed to the indexer on this path.
		m_indexerFactory.getIndexer(entityType).indexItemsWithVersioning(authUser, dbIdsToUpdate,
				false, null, m_indexerFactory, IndexAction.synchronize);
	}
}
