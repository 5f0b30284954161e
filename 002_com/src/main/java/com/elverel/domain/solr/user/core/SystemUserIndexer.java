/*
 * Keeps the system-user Solr core in step with system users from ISystemUserService. Ids travel as
 * ints through the indexing methods and are wrapped as SystemUserId for each service call. Full
 * indexing walks all system users in pages of 100 without a site. Recursive work reaches the site
 * users linked to each system user, both when indexing, through a cross-site query, and when
 * deleting, by paging the user core and deleting the matches through the user indexer.
 */
package com.elverel.domain.solr.user.core;

import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.solr.ISolrConnection;
import com.elverel.domain.solr.SearchProgressAdder;
import com.elverel.domain.solr.SolrWriterProgress;
import com.elverel.domain.solr.core.DocumentIndexer;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.solr.core.IGlobalCoreIndexer;
import com.elverel.domain.solr.core.IndexAction;
import com.elverel.domain.solr.document.DocumentUpdateHelper;
import com.elverel.domain.solr.user.document.SystemUserDocumentCreator;
import com.elverel.domain.solr.user.schema.UserDocumentFields;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.solr.Core;

import java.util.Collection;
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
public class SystemUserIndexer extends DocumentIndexer<ISystemUser> implements IGlobalCoreIndexer<ISystemUser> {

  private final ISystemUserService m_systemUserService;
  private final DocumentUpdateHelper m_updateHelper;
  private final SystemUserDocumentCreator m_documentCreator;
  private final IUserService m_userService;
  private final ISolrConnection m_connection;
  /**
   * Rows per page when paging the user core in deleteDocuments; the full-index walk in
   * indexGlobalDocuments uses its own page size of 100 instead.
   */
  private final int m_batchSize;
  /**
   * Used only by the recursive configuration, to run the site-user lookup as a cross-site query.
   */
  private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

  @Autowired
  public SystemUserIndexer(ISystemUserService systemUserService,
                           DocumentUpdateHelper updateHelper,
                           SystemUserDocumentCreator documentCreator,
                           IUserService userService,
                           @Qualifier("readWriteConnection") ISolrConnection connection,
                           IAppConfig app,
                           ICrossSiteQueryHandler crossSiteQueryHandler,
                           IFeatureActivationService featureActivationService) {
    super(featureActivationService);
    m_systemUserService = systemUserService;
    m_updateHelper = updateHelper;
    m_documentCreator = documentCreator;
    m_userService = userService;
    m_connection = connection;
    m_batchSize = app.getInt("searchserver.solr_batch_size");
    m_crossSiteQueryHandler = crossSiteQueryHandler;
  }

  @Override
  public Core getCore() {
    return Core.SYSTEM_USER;
  }

  @Override
  public int getTotalItemsCount(IAuthenticatedUser user) {
    return m_systemUserService.getAllSystemUsersCount(user);
  }

  @Override
  public boolean useForDbIndexing() {
    return true;
  }

  @Override
  public List<Integer> getExistingIds(IAuthenticatedUser user, List<Integer> ids) {
    // Converts the ints to SystemUserId for the service, and the existing ids it returns back to
    // ints.
    return SystemUserId.unsafeToInt(m_systemUserService.getExistingSystemUserIds(user, SystemUserId.unsafeFromInt(ids)));
  }

  @Override
  public Collection<ISystemUser> getItemsByIds(IAuthenticatedUser user, Collection<Integer> ids) {
    return m_systemUserService.getSystemUsersForIds(user, SystemUserId.unsafeFromInt(ids));
  }

  @Override
  public Map<SearchIndexEntityType, RecursiveIndexingConfiguration> getRecursiveIndexingConfigurations() {
    // One recursive entry, for the USER type: given system-user ids, a start id and a page size,
    // the lambda returns the linked site user ids, loaded inside makeCrossSiteQuery and cast to a
    // raw List to fit the configuration's result type.
    return new RecursiveConfigBuilder()
        .add(SearchIndexEntityType.USER, true, (user, ids, startId, maxItems) ->
            (List) m_crossSiteQueryHandler.makeCrossSiteQuery("Indexing system users recursively",
                () -> m_userService.getSiteUserIdsForSystemUserIds(user, SystemUserId.unsafeFromInt(ids), SystemUserId.unsafeFromInt(startId), maxItems)))
        .build();
  }

  @Override
  public SearchIndexEntityType getSearchIndexEntityType() {
    return SearchIndexEntityType.SYSTEM_USER;
  }

  @Override
  public void deleteDocuments(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, DocumentIndexerFactory indexerFactory) {
    // System user documents are deleted whatever the recursive flag says.
    m_updateHelper.deleteFromIndex(Core.SYSTEM_USER, ids);

    // Without recursion the linked site user documents are left in the user core.
    if (!recursive)
      return;

    /*
     * Delete the site user documents that belong to the deleted system users, paging through the user core in batches.
     */
    SolrQuery userQuery = new SolrQuery();
    // Matches site user documents by their system-user-id field against all deleted ids in a
    // single query.
    userQuery.setQuery(String.format("%s:(%s)", UserDocumentFields.SYSTEM_USER_ID.getName(), DocumentUpdateHelper.SPACE_JOINER.join(ids)));
    userQuery.setRows(m_batchSize);

    int startIndex = 0;
    SolrDocumentList docs = null;
    Set<Integer> userIds = Sets.newHashSet();
    // Unlike group deletion, which collects every page before acting, each page's users are
    // deleted as soon as that page is read.
    do {
      userQuery.setStart(startIndex);
      docs = m_connection.queryResults(Core.USER, userQuery);

      for (SolrDocument doc : docs) {
        userIds.add(UserDocumentFields.DB_ID.getFieldValueFromDocument(doc));
      }

      if (userIds.size() > 0) {
        // Passes recursive true, so the user indexer receives the recursive request as well.
        indexerFactory.getIndexer(SearchIndexEntityType.USER).deleteDocuments(user, userIds, true, indexerFactory);
      }

      // Cleared after each page so the next delete call carries only that page's ids.
      userIds.clear();
      // The loop ends on an empty page or one shorter than m_batchSize: with 100 per page and 230
      // matches the pages hold 100, 100 and 30.
      startIndex += docs.size();
    } while (!docs.isEmpty() && docs.size() == m_batchSize);
  }

  @Override
  public Exception indexGlobalDocuments(IAuthenticatedUser user, SearchProgressAdder progressAdder) {
    // Pages of a fixed 100 system users, loaded by start id, with ISystemUser::getId passed to the
    // iterable as the id function for the items.
    Iterable<List<ISystemUser>> iterable = DomainIterableUtil.newPageIterable(100, (startId, size) ->
        m_systemUserService.getSystemUsers(user, SystemUserId.unsafeFromInt(startId), size), ISystemUser::getId);

    // Whatever indexDocuments returns is passed back unchanged to the caller.
    return indexDocuments(user, progressAdder, iterable);
  }

  @Override
  public List<ISystemUser> getDomainEntitiesPaged(IAuthenticatedUser user, int startId, int maxItems) {
    // No site id is taken; paging is by start id alone.
    return m_systemUserService.getSystemUsers(user, SystemUserId.unsafeFromInt(startId), maxItems);
  }

  @Override
  public void indexItems(IAuthenticatedUser processUser, Collection<ISystemUser> systemUsers) {
    // Null or empty input returns before any document is built or sent.
    if (systemUsers == null || systemUsers.isEmpty())
      return;

    m_updateHelper.sendDocumentsRetryOnVersionConflict(Core.SYSTEM_USER, m_documentCreator.createDocuments(processUser, systemUsers));
  }

  @Override
  public void indexItemsWithVersioning(IAuthenticatedUser user, Collection<Integer> ids, boolean recursive, SolrWriterProgress solrWriterProgress,
                                       DocumentIndexerFactory indexerFactory, IndexAction indexAction) {
    m_updateHelper.indexSearchableContentWithVersioning(user, ids, recursive, this, solrWriterProgress, indexerFactory, indexAction);
  }

  @Override
  public String describePage(List<ISystemUser> pageOfItems) {
    // Expects a non-empty page, since get(0) on an empty list throws IndexOutOfBoundsException;
    // the ids reported are the first and last in list order.
    int startId = pageOfItems.get(0).getId();
    int endId = pageOfItems.get(pageOfItems.size() - 1).getId();

    return "Page of system users: startId=" + startId + ", endId=" + endId + ", size=" + pageOfItems.size() + ".";
  }
}
