/*
 * Keeps the group Solr core in step with groups loaded from IGroupService. Groups are turned into
 * documents by GroupDocumentCreator and sent through DocumentUpdateHelper with retry on version
 * conflicts, while versioned indexing by id hands this indexer itself to the helper. Deleting
 * groups removes their documents, then pages through the user core for users carrying those group
 * ids and reindexes them through the user indexer from the factory. indexUserCountOnly refreshes
 * only the user counts, batch by batch.
 */
package com.elverel.domain.solr.user.core;

import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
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
import com.elverel.domain.solr.user.document.GroupDocumentCreator;
import com.elverel.domain.solr.user.schema.UserDocumentFields;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.solr.Core;

import java.util.Collection;
import java.util.HashMap;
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
public class GroupIndexer extends SiteScopedDocumentIndexer<IGroup> implements ISiteCoreIndexer<IGroup> {

  private final IGroupService m_groupService;
  private final DocumentUpdateHelper m_updateHelper;
  private final GroupDocumentCreator m_documentCreator;
  /**
   * Read-write connection used both to query the user core in deleteDocuments and to send
   * documents directly in indexUserCountOnly.
   */
  private final ISolrConnection m_connection;
  /**
   * Rows per page when paging the user core in deleteDocuments, read once from
   * searchserver.solr_batch_size. With a value of 0 the first page comes back empty, the loop
   * stops at once and no users are reindexed.
   */
  private final int m_batchSize;

  @Autowired
  public GroupIndexer(IGroupService groupService,
                      DocumentUpdateHelper updateHelper,
                      GroupDocumentCreator documentCreator,
                      @Qualifier("readWriteConnection") ISolrConnection connection,
                      IAppConfig app,
                      IFeatureActivationService featureActivationService) {
    super(featureActivationService);
    m_groupService = groupService;
    m_updateHelper = updateHelper;
    m_documentCreator = documentCreator;
    m_connection = connection;
    m_batchSize = app.getInt("searchserver.solr_batch_size");
  }

  @Override
  public Core getCore() {
    return Core.GROUP;
  }

  @Override
  public int getTotalItemsCount(IAuthenticatedUser user) {
    return m_groupService.getAllGroupsCount(user);
  }

  @Override
  public boolean useForDbIndexing() {
    return true;
  }

  @Override
  public Collection<IGroup> getItemsByIds(IAuthenticatedUser user, Collection<Integer> ids) {
    return CheckedExceptionHandler.wrapUserVisibilityException(() -> m_groupService.getGroupsByIds(user, ids));
  }

  @Override
  public Map<SearchIndexEntityType, RecursiveIndexingConfiguration> getRecursiveIndexingConfigurations() {
    // Groups have no child elements that should be indexed directly.
    return new HashMap<>();
  }

  @Override
  public SearchIndexEntityType getSearchIndexEntityType() {
    return SearchIndexEntityType.GROUP;
  }

  @Override
  public void deleteDocuments(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, DocumentIndexerFactory indexerFactory) {
    // Group documents are removed first, and the member users are then reindexed once the loop
    // below has read every page. The recursive flag is not consulted here.
    m_updateHelper.deleteFromIndex(Core.GROUP, ids);

    /*
     * Reindex the users who were members of the deleted groups, paging through the user core in batches so that users
     * belonging to several deleted groups are collected together.
     */
    SolrQuery groupUsersQuery = new SolrQuery();
    // Builds one query for all deleted groups: the user group-id field name followed by the ids
    // joined with DocumentUpdateHelper.SPACE_JOINER inside parentheses.
    groupUsersQuery.setQuery(String.format("%s:(%s)", UserDocumentFields.GROUP_IDS.getName(), DocumentUpdateHelper.SPACE_JOINER.join(ids)));
    groupUsersQuery.setRows(m_batchSize);

    // startIndex moves on by the number of rows returned, and the loop ends on an empty or short
    // page. With a batch size of 100 and 250 matching users the pages hold 100, 100 and 50, and
    // the short third page ends it; with exactly 200 a third query at start 200 returns nothing
    // and ends it.
    int startIndex = 0;
    SolrDocumentList docs = null;
    // A set, so a user id met on more than one page is reindexed only once.
    Set<Integer> userIds = Sets.newHashSet();

    do {
      groupUsersQuery.setStart(startIndex);
      docs = m_connection.queryResults(Core.USER, groupUsersQuery);

      for (SolrDocument doc : docs) {
        userIds.add(UserDocumentFields.DB_ID.getFieldValueFromDocument(doc));
      }

      if (m_logger.isDebugEnabled()) {
        // The count logged is the running total of distinct user ids collected so far, not the
        // number of rows in the current page.
        m_logger.debug(String.format("Reindexing users who were members of group Ids %s, batch size = '%d' users, startIndex = '%d'", ids.toString(), userIds.size(),
            startIndex));
      }

      startIndex += docs.size();
    } while (!docs.isEmpty() && docs.size() == m_batchSize);

    // The affected users are reindexed rather than deleted, once all pages have been read.
    indexerFactory.getIndexer(SearchIndexEntityType.USER).indexItemsWithVersioning(user, userIds, false, null, indexerFactory);
  }

  @Override
  public boolean canSkipIndexing(IAuthenticatedUser user, int siteId) {
    // Indexing is never skipped for any site.
    return false;
  }

  @Override
  public List<IGroup> getDomainEntitiesPaged(IAuthenticatedUser user, int siteId, int startId, int maxItems) {
    return m_groupService.getGroups(user, siteId, startId, maxItems);
  }

  @Override
  public List<Integer> getExistingIds(IAuthenticatedUser user, List<Integer> ids) {
    return m_groupService.getExistingGroupIds(user, ids);
  }

  @Override
  public void indexItems(IAuthenticatedUser processUser, Collection<IGroup> groups) {
    // Null or empty input returns before any document is built or sent.
    if (groups == null || groups.isEmpty())
      return;

    m_updateHelper.sendDocumentsRetryOnVersionConflict(Core.GROUP, m_documentCreator.createDocuments(processUser, groups));
  }

  @Override
  public void indexItemsWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress solrWriterProgress,
                                       DocumentIndexerFactory indexerFactory, IndexAction indexAction) {
    // Delegates to the helper, passing this indexer as the source of items together with the
    // recursive flag, progress tracker and action.
    m_updateHelper.indexSearchableContentWithVersioning(user, ids, recursive, this, solrWriterProgress, indexerFactory, indexAction);
  }

  @Override
  public String describePage(List<IGroup> pageOfItems) {
    // Expects a non-empty page, since get(0) on an empty list throws IndexOutOfBoundsException.
    // The ids are the first and last in list order, so a page of groups 10 to 57 holding 48 items
    // reads startId=10, endId=57, size=48.
    int startId = pageOfItems.get(0).getId();
    int endId = pageOfItems.get(pageOfItems.size() - 1).getId();

    return "Page of groups: startId=" + startId + ", endId=" + endId + ", size=" + pageOfItems.size() + ".";
  }

  // Updates only the user counts of the given groups, processing the ids in batches.
  public void indexUserCountOnly(IAuthenticatedUser user, Collection<Integer> ids, DocumentIndexerFactory indexerFactory) {
    List<List<Integer>> batches = m_updateHelper.getBatches(ids);
    // Items are loaded through whatever indexer the factory returns for GROUP, rather than by
    // calling this instance's getItemsByIds directly.
    DocumentIndexer<IGroup> indexer = indexerFactory.getIndexer(SearchIndexEntityType.GROUP);

    for (List<Integer> batchOfGroupIds : batches) {
      Collection<IGroup> groups = indexer.getItemsByIds(user, batchOfGroupIds);
      // A null or empty result for one batch is skipped, and later batches are still sent.
      if (groups == null || groups.isEmpty()) { continue; }
      // Unlike indexItems, these partial documents go straight to the connection without the
      // helper's version-conflict retry.
      m_connection.sendDocuments(Core.GROUP, m_documentCreator.createGroupUserCountOnlyDocuments(groups));
    }
  }
}
