/*
 * Reconciles the Solr search cores with the database. syncIndexes first walks each non-site-scoped
 * core, then pages through site ids and walks each site-scoped core for every site. For each core,
 * syncCore merges two id-sorted streams into lists of ids to add, delete and update, and hands
 * those lists to the leader Solr writer. Progress goes to one SearchProgressAdder sized by the
 * count of items to index. While a sync runs, a cluster-state snapshot is kept under a lock, and
 * stateChanged records cores whose leader changed into a concurrent set that every SolrIterator
 * receives. Runtime failures from each core are collected and thrown together after monitoring
 * events for the combined counts are sent.
 */
package com.elverel.domain.solr;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.search.SyncIndexResult;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.core.CorePropertiesFactory;
import com.elverel.domain.solr.core.DocumentIndexer;
import com.elverel.domain.solr.core.DocumentIndexerFactory;
import com.elverel.domain.solr.document.DocumentCreatorFactory;
import com.elverel.domain.solr.entityretrievers.DbIterator;
import com.elverel.domain.solr.entityretrievers.EntityRetriever;
import com.elverel.domain.solr.entityretrievers.GlobalEntityRetriever;
import com.elverel.domain.solr.entityretrievers.SiteEntityRetriever;
import com.elverel.domain.solr.exception.IndexSynchronizerException;
import com.elverel.domain.solr.exception.LeaderChangedException;
import com.elverel.domain.solr.exception.VersionConflictException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.solr.Core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.cloud.ClusterState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Synchronizes the Solr search index with the database, for the global cores and for every site.
 */
@Component
class IndexSynchronizer implements IClusterStateChangeListener {
  /**
   * Wraps the attribute map of one monitoring event; buildSyncCompletedEventsFromResult creates
   * one per core result, and syncIndexes passes its map to Monitoring.addEvent.
   */
  private class SyncCompletedEvent {
    private Map<String,Object> m_attributes;

    public SyncCompletedEvent(Map<String,Object> attributes) {
      m_attributes = attributes;
    }

    public Map<String,Object> getAttributes() {
      return m_attributes;
    }
  }

  /**
   * Config key whose integer value serves as both the site-id page size and the batch size of
   * every Solr and database iterator.
   */
  private static final String BATCH_SIZE = "searchserver.solr_batch_size";
  /**
   * Progress is pushed every time this many database entities have been walked; syncCore reports
   * any remainder at the end.
   */
  private static final int NUM_ITEMS_REPORT_PROGRESS = 100;

  private final IAppConfig m_app;
  private final ISiteService m_siteService;
  private final ISystemUserService m_systemUserService;
  private final ISolrWriter m_solrWriter;
  private final IndexBuilder m_indexBuilder;
  private final IAuthorizationService m_authorizationService;
  private final ISolrClusterStateManager m_clusterStateManager;
  private final ChecksumVerifier m_checksumVerifier;
  private final DocumentCreatorFactory m_creatorFactory;
  private final DocumentIndexerFactory m_indexerFactory;
  private final CorePropertiesFactory m_corePropertiesFactory;

  Logger m_logger = LoggerFactory.getLogger(IndexSynchronizer.class);

  /**
   * Concurrent because stateChanged adds to it from notification threads while the SolrIterators
   * created in syncIndexes hold the same instance.
   */
  private final Set<Core> m_leaderChanges = Sets.newConcurrentHashSet();
  private final Object m_clusterStateLock = new Object();
  /**
   * Non-null only while syncIndexes runs; stateChanged records leader changes only while it is
   * set.
   */
  private volatile ClusterState m_clusterState;

  @Autowired
  IndexSynchronizer(
      IAppConfig app,
      ISiteService siteService,
      ISystemUserService systemUserService,
      @Qualifier("leaderSolrWriter") ISolrWriter solrWriter,
      IndexBuilder indexBuilder,
      IAuthorizationService authorizationService,
      ISolrClusterStateManager clusterStateManager,
      ChecksumVerifier checksumVerifier,
      DocumentCreatorFactory creatorFactory,
      DocumentIndexerFactory indexerFactory,
      CorePropertiesFactory corePropertiesFactory
  ) {
    m_app = app;
    m_siteService = siteService;
    m_systemUserService = systemUserService;
    m_solrWriter = solrWriter;
    m_indexBuilder = indexBuilder;
    m_authorizationService = authorizationService;
    m_clusterStateManager = clusterStateManager;
    m_checksumVerifier = checksumVerifier;
    m_creatorFactory = creatorFactory;
    m_indexerFactory = indexerFactory;
    m_corePropertiesFactory = corePropertiesFactory;
    // Registers for cluster-state notifications; with NopSolrClusterStateManager this does nothing
    // and stateChanged is never called.
    m_clusterStateManager.addClusterStateChangeListener(this);
  }

  /**
   * Notifies that the cluster state has changed. Should the state contain a leader
   * change, this class will stop its syncIndex processing.
   */
  @Override
  public void stateChanged(ClusterState state) {
    // The lock orders this check against the snapshot set and cleared in syncIndexes.
    // m_clusterState is not replaced here, so every notification is compared with the snapshot
    // taken at the start of the sync, not with the previous notification.
    synchronized (m_clusterStateLock) {
      if (m_clusterState != null) {
        Set<Core> leaderChanges = Sets.newHashSet();
        for (Core core: Core.values()) {
          if (SolrLeaderConnection.hasLeaderChanged(core, m_clusterState, state)) {
            m_logger.warn("Core " + core.toString() + " has changed leader. Canceling sync.");
            leaderChanges.add(core);
          }
        }
        m_leaderChanges.addAll(leaderChanges);
      }
    }
  }
  
  <T extends ISearchServiceItem> SyncIndexResult syncIndexes(IAuthenticatedUser user, IJobProgressHandler jobProgressHandler) throws InterruptedException {
	  
	  // SearchProgressAdder also rejects a total of zero or less, so a user with no items to index
	  // makes this method throw IllegalArgumentException before any core is touched.
	  Preconditions.checkArgument(jobProgressHandler != null, "jobProgressHandler cannot be null");
	  
	  int totalWorkUnit = m_indexBuilder.getItemsToIndexCount(user);
	  SearchProgressAdder searchProgressAdder = new SearchProgressAdder(jobProgressHandler, totalWorkUnit);
	  
	  int batchSize = m_app.getInt(BATCH_SIZE);
	  
	  SyncIndexResult result = new SyncIndexResult();
	  IndexSynchronizerException indexSynchronizerException = new IndexSynchronizerException();
	  // Clears leader changes left over from an earlier run and takes a fresh snapshot before any
	  // iterator is created, so stateChanged only records changes seen during this run.
	  synchronized (m_clusterStateLock) {
		  // Set up state.
		  m_leaderChanges.clear();
		  m_clusterState = m_clusterStateManager.getClusterState();
	  }
	  try {
        
      // Non-site specific cores.
      GlobalEntityRetriever<T> globalEntityRetriever = new GlobalEntityRetriever<>(m_indexerFactory);
      
      // Global cores use the caller's user and a null site id. A leader change here is logged and
      // not collected, while any other runtime failure is stored and the loop moves on to the next
      // core.
      for(CoreProperties coreProperties : m_corePropertiesFactory.getNonSiteScopedProperties()) {
    	  Core core = coreProperties.getSolrCore();
          DocumentIndexer<?> indexer = m_indexerFactory.getIndexerByCore(core);
      	  if (indexer != null && indexer.isSolrIndexingDisabled()) {
              continue;
          }
    	  
    	  SyncIndexResult coreResult = null;
    	  String coreLogString = getCoreLogString(core, null);
    	  try {
	    	  jobProgressHandler.setNotes("Indexing core = '" + core + "'");
	          // Gets the live leader-change set that stateChanged fills, not a copy.
	          SolrIterator solrIterator = new SolrIterator(m_solrWriter, coreProperties, null, batchSize, m_leaderChanges);
	          DbIterator<T> dbIterator = new DbIterator<>(user, globalEntityRetriever, core, batchSize);
	          coreResult = syncCore(user, globalEntityRetriever, coreProperties, searchProgressAdder, solrIterator, dbIterator, coreLogString);
          } catch (LeaderChangedException lce) {
        	  m_logger.info(String.format("Sync index failed in %s. Often not a problem.", coreLogString));
          } catch (RuntimeException e) {
        	  m_logger.error(String.format("Sync index failed in %s:", coreLogString), e);
        	  indexSynchronizerException.addException(e);
          }

          // coreResult stays null when the core threw, so failed cores add nothing to the totals.
          if (coreResult != null) {
        	  result.combine(coreResult);
          }
      }

      // Site specific cores.
      List<Integer> siteIds = null;
      // Pages through site ids in batches; each following page is requested from the last id of
      // the previous page.
      int startSiteId = 0;
      final Collection<CoreProperties> siteScopedProperties = m_corePropertiesFactory.getSiteScopedProperties();
      do {
          siteIds = m_siteService.getSiteIds(user, startSiteId, batchSize);
          for (Integer siteId : siteIds) {
        	  jobProgressHandler.setNotes("Indexing site id = '%d' ", new Object[]{siteId});
              SiteEntityRetriever<T> siteEntityRetriever = new SiteEntityRetriever<T>(siteId, m_indexerFactory);
              // Each site is synced as its own service-process user, and that user drives both the
              // database iterator and syncCore.
              IAuthenticatedUser siteUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

              for (CoreProperties coreProperties : siteScopedProperties) {
                  Core core = coreProperties.getSolrCore();
                  DocumentIndexer<?> indexer = m_indexerFactory.getIndexerByCore(core);
                  if (indexer != null && indexer.isSolrIndexingDisabled()) {
                      continue;
                  }
                  String coreLogString = getCoreLogString(core, siteId);
                  SyncIndexResult coreSiteResult = null;
                  jobProgressHandler.setNotes(" -- Indexing core = '%s' ", new Object[]{core});
                  // Unlike the global loop, this has no separate LeaderChangedException handler,
                  // so every runtime failure is collected.
                  try {
                     SolrIterator solrIterator = new SolrIterator(m_solrWriter, coreProperties, siteId, batchSize, m_leaderChanges);
                      DbIterator<T> dbIterator = new DbIterator<T>(siteUser, siteEntityRetriever, core, batchSize);
                      coreSiteResult = syncCore(siteUser, siteEntityRetriever, coreProperties, searchProgressAdder,
                          solrIterator, dbIterator, coreLogString);
                  } catch (RuntimeException e) {
                	  m_logger.error(String.format("Sync index failed in %s:", coreLogString), e);
                	  indexSynchronizerException.addException(e);
                  }

                  if (coreSiteResult != null) {
                    result.combine(coreSiteResult);
                  }
              }
          }
          
          // A page shorter than batchSize is treated as the last one. Monitoring events are sent
          // before the collected failures are thrown, so counts from the cores that succeeded are
          // reported even when the call fails.
          if (siteIds.size() < batchSize) {
        	  List<SyncCompletedEvent> syncCompletedEvents = buildSyncCompletedEventsFromResult(result);
        	  for (SyncCompletedEvent syncCompletedEvent : syncCompletedEvents) {
        		  Monitoring.addEvent("SearchIndexContentCounts", syncCompletedEvent.getAttributes());
        	  }
        	  if(indexSynchronizerException.size() > 0) {
        		  throw indexSynchronizerException;
        	  }        	  
        	  return result;        	  
          }
          startSiteId = siteIds.get(siteIds.size() - 1);
        } while (true);
	  }
	  finally {
		  // Clearing the snapshot on every exit, including failures, stops stateChanged from
		  // recording leader changes between syncs.
		  synchronized (m_clusterStateLock) {
			  m_clusterState = null;
		  }
	  }
  }

  /**
   * Builds one event per core entry in the combined result. Each event carries that core's
   * database, index, add, delete and update counts, plus a fixed source value.
   */
  private List<SyncCompletedEvent> buildSyncCompletedEventsFromResult(SyncIndexResult syncIndexResult) {
	  final Collection<SyncIndexResult.CoreResult> coreResults = syncIndexResult.getResultsByCore();
	  List<SyncCompletedEvent> syncCompletedEvents = new ArrayList<SyncCompletedEvent>(coreResults.size());
	  for (SyncIndexResult.CoreResult coreResult : coreResults) {
		  Map<String, Object> eventAttributes = new HashMap<String, Object>();
		  eventAttributes.put("contentTypeName", coreResult.getCoreName());
		  eventAttributes.put("contentTypeCount", coreResult.getRetrievedEntitiesCount());
		  eventAttributes.put("deletedFromIndexCount", coreResult.getDeletedFromIndex());
		  eventAttributes.put("addedToIndexCount", coreResult.getAddedToIndex());
		  eventAttributes.put("updatedInIndexCount", coreResult.getUpdatedInIndex());
		  eventAttributes.put("retrievedFromIndexCount", coreResult.getRetrievedSolrDocsCount());
		  eventAttributes.put("source", "vizportal");
		  syncCompletedEvents.add(new SyncCompletedEvent(eventAttributes));
	  }
	  return syncCompletedEvents;
  }

  /**
   * Synchronizes the search index of one core with the database by walking the Solr and database iterators
   * side by side and adding, deleting or updating the differing items.
   *
   * @return The SyncIndexResult indicating what was done
   */
  @VisibleForTesting
  <T extends ISearchServiceItem> SyncIndexResult syncCore(
          IAuthenticatedUser authUser,
          EntityRetriever<T> entityRetriever,
          CoreProperties coreProperties,
          SearchProgressAdder searchProgressAdder,
          SolrIterator solrIterator,
          DbIterator<T> dbIterator,
          String coreLogString) throws InterruptedException {

    // Cores that need no synchronization return an empty result without touching either iterator
    // or the progress adder.
    SyncIndexResult result = new SyncIndexResult();
    if (!coreProperties.requiresSynchronization()) {
      return result;
    }

    Core core = coreProperties.getSolrCore();
    String syncIndexLogString = "Sync index for " + coreLogString;
    Preconditions.checkArgument(searchProgressAdder != null, "searchProgressAdder cannot be null");

    m_logger.info("Starting " + syncIndexLogString);

    int retrievedSolrDocsCount = 0;
    int retrievedEntitiesCount = 0;
    int recordedRetrievedEntitiesCount = 0;

    // Each Solr document stores its database id in this field, and the walk compares it with the
    // entity id.
    final String dbIdFieldName = DocumentCreatorCommon.getDbIdDocumentField(coreProperties);

    // We build separate lists of database ids to update, delete, and add.
    List<Integer> dbIdsToUpdate = new ArrayList<>();
    List<Integer> dbIdsToDelete = new ArrayList<>();
    List<Integer> dbIdsToAdd = new ArrayList<>();

    SolrDocumentList indexItem = null;
    ISearchServiceItem dbEntity = null;

    ///////////////////////////////////////////////////////////////////////////////////
    // Walk through the sorted lists of database IDs and index IDs to determine what
    // needs to be added, deleted, or updated. While iterating through the two lists
    // simultaneously, we increment the corresponding iterator for the list with the lowest
    // value.
    ///////////////////////////////////////////////////////////////////////////////////
    dbEntity = dbIterator.next();
    indexItem = solrIterator.next();

    try {
      while (indexItem != null || dbEntity != null) {
          // -1 is only a placeholder; each branch below checks for a null cursor before relying on
          // these ids.
          int indexId = -1;
          int entityId = -1;
          boolean advanceDbIterator = false;
          boolean advanceSolrIterator = false;

          if (indexItem != null) {
              if (indexItem.isEmpty()) {
                  m_logger.error("IndexItem is empty while syncing the index for " + coreLogString);
              }

              indexId = (Integer) indexItem.get(0).getFieldValue(dbIdFieldName);
          }
          if (dbEntity != null) {
              entityId = dbEntity.getId();
          }

          // Entity in database items not present in Solr.
          if (dbEntity != null && (indexId > entityId || indexItem == null)) {
              dbIdsToAdd.add(entityId);

              // Move our database entity cursor one item.
              dbEntity = dbIterator.next();
              advanceDbIterator = true;
          }
          // Entity in Solr items not present in the database.
          else if (indexItem != null && (indexId < entityId || dbEntity == null)) {
              dbIdsToDelete.add(indexId);

              // Move our Solr cursor one item.
              indexItem = solrIterator.next();
              advanceSolrIterator = true;
          }
          // Entry for IDs in Solr and the database.
          else if (indexId == entityId) {
              // Item present in Solr and the database but different (according to the checksum).
              if (!m_checksumVerifier.checksumEquals(authUser, indexItem, dbEntity)) {
                  dbIdsToUpdate.add(indexId);
              }

              dbEntity = dbIterator.next();
              indexItem = solrIterator.next();

              advanceDbIterator = true;
              advanceSolrIterator = true;
          }
          
          if (advanceDbIterator) {
              retrievedEntitiesCount++;

              // Reports in steps of 100. With 250 entities, 100 is recorded at 100 and at 200, and
              // the remaining 50 is recorded in the finally block.
              if (retrievedEntitiesCount % NUM_ITEMS_REPORT_PROGRESS == 0) {
                  searchProgressAdder.recordWorkDone(NUM_ITEMS_REPORT_PROGRESS);
                  recordedRetrievedEntitiesCount = retrievedEntitiesCount;
              }
          }

          if (advanceSolrIterator) {
              retrievedSolrDocsCount++;
          }
      }
    }
    finally {
      // Delete any items in the solr index that are no longer in the database.
      dbIdsToDelete = getNonexistentDbIds(authUser, entityRetriever, core, dbIdsToDelete);

      if(core == Core.SITE) {
        // Sites are deleted through deleteSites, with the second parameter set to true.
        m_solrWriter.deleteSites(authUser, dbIdsToDelete, true);
      }
      else {
        // Other cores delete the items non-recursively.
        m_solrWriter.deleteNonRecursively(authUser, coreProperties, dbIdsToDelete);
      }

      // Add any new items to the solr index.
      try {
        // A version conflict while adding is logged and swallowed, so the updates below still run.
        m_solrWriter.synchronizeItems(authUser, coreProperties, dbIdsToAdd);
      }
      catch (VersionConflictException v) {
        m_logger.info(syncIndexLogString + ", version conflict is detected when adding index", v);
      }

      // Update any old items in the solr index.
      try {
        m_solrWriter.synchronizeItems(authUser, coreProperties, dbIdsToUpdate);
      }
      catch (VersionConflictException v) {
        m_logger.info(syncIndexLogString + ", version conflict is detected when updating index", v);
      }

      result.incrementIndexDeleted(core.name(), dbIdsToDelete.size());
      result.incrementIndexAdded(core.name(), dbIdsToAdd.size());
      result.incrementIndexUpdated(core.name(), dbIdsToUpdate.size());
      result.incrementDbEntitiesRetrieved(core.name(), retrievedEntitiesCount);
      result.incrementIndexRetrieved(core.name(), retrievedSolrDocsCount);

      // Reports only what the every-100 step above has not yet recorded, so the adder's total
      // matches the entities walked.
      searchProgressAdder.recordWorkDone(retrievedEntitiesCount - recordedRetrievedEntitiesCount);

      m_logger.info(syncIndexLogString + " Number of retrieved index = " + retrievedSolrDocsCount +
          ", Number of retrieved entities = " + retrievedEntitiesCount);
      m_logger.info("Solr sync complete for {} || deleted:{} added:{} updated:{}",
          coreLogString, result.getIndexDeleted(), result.getIndexAdded(), result.getIndexUpdated());
    }

    m_logger.info("Completed " + syncIndexLogString);
    
    return result;
  }

  /**
   * For example, core SITE with site 7 gives "core=SITE, site id=7"; a null site id leaves out the
   * site part.
   */
  private String getCoreLogString(Core core, Integer siteId) {
    return "core=" + core + (siteId == null ? "" : ", site id=" + siteId);
  }

  /**
   * Checks if given database IDs currently exist in the database. Returns those that no longer exist.
   */
  List<Integer> getNonexistentDbIds(
          IAuthenticatedUser user,
          EntityRetriever<?> entityRetriever,
          Core core,
          List<Integer> ids
  ) {
    // Returns the input list itself when it is empty or when no id exists, so callers may get back
    // the same instance.
    if (ids.isEmpty()) {
      return ids;
    }

    List<Integer> existingDbIds = entityRetriever.getExistingIds(user, core, ids);
    if (existingDbIds.isEmpty()) {
      return ids;
    }

    // Keeps the input order. For example, ids [2,5,9] with existing [5] give [2,9].
    List<Integer> result = Lists.newArrayListWithExpectedSize(ids.size());
    Set<Integer> existingDbIdsSet = Sets.newHashSet(existingDbIds);

    for (Integer id : ids) {
      if (!existingDbIdsSet.contains(id)) {
        result.add(id);
      }
    }

    return result;
  }
}
