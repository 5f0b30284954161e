/*
 * Keeps a database-backed queue of pending search-index updates and hands them to the search
 * service. Callers record updates through createPendingUpdate and createPendingUpdateItem, which
 * store a first attempt time. recoverUnexecutedPendingUpdates then polls due entries one at a
 * time, raises each attempt count and next attempt time, and passes the entry to
 * ISearchService.process. Trackers are given only to authenticated service-process users, and
 * become no-op trackers when the search server is disabled. One cached thread pool is shared by
 * the heartbeat tasks and every PendingItemsTracker, and destroy shuts it down.
 */
package com.elverel.core.search.impl;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.core.search.IPendingSearchItemsService;
import com.elverel.core.search.dao.IPendingSearchUpdateDao;
import com.elverel.core.search.dao.IPendingSearchUpdateItemDao;
import com.elverel.core.search.entity.PendingSearchUpdateEntity;
import com.elverel.core.search.entity.PendingSearchUpdateItemEntity;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.IBulkIndexingPendingItemsTracker;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.search.sync.ISynchronizationService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.ObjectOptimisticLockingFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.IllegalTransactionStateException;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service("PendingSearchItemsService")
public class PendingSearchItemsService implements IPendingSearchItemsService, DisposableBean {

  /**
   * Config key for the attempt limit; it is both the poll cutoff in
   * recoverUnexecutedPendingUpdates and the threshold passed to deleteFailedItems.
   */
  public static final String MAX_ATTEMPTS = "searchserver.pending_search_updates.max_attempts";

  /**
   * How long destroy waits for queued heartbeat and tracker tasks before interrupting them.
   */
  private static final int MAX_SHUTDOWN_TIME_SECONDS = 5; // 5 seconds
  private static final String SEARCH_SERVER_ENABLED = "searchserver.enabled";
  private final IAppConfig m_app;
  private final IAuthorizationService m_authorizationService;
  final IPendingSearchUpdateDao m_pendingSearchUpdateDao;
  private final ExecutorService m_executorService;
  /**
   * Read once in the constructor, so a later change to searchserver.enabled is not seen until the
   * bean is rebuilt.
   */
  private final boolean m_searchServiceEnabled;
  private final IPendingSearchUpdateItemDao m_pendingSearchUpdateItemDao;
  final PendingSearchItemsTimeCalculator m_timeCalculator;
  private final ISynchronizationService m_synchronizationService;
  private final IFeatureActivationService m_featureActivationService;
  private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
  /**
   * Optional dependency, so this field is null when no ISearchService bean exists.
   */
  @Autowired(required = false)
  private ISearchService m_searchService;

  private final Logger m_logger = LoggerFactory.getLogger(getClass());

  @Autowired
  public PendingSearchItemsService(
    final IAppConfig app, final PendingSearchItemsTimeCalculator pendingSearchItemsTimeCalculator,
    final IAuthorizationService authorizationService, final IPendingSearchUpdateDao pendingSearchUpdateDao,
    final IPendingSearchUpdateItemDao pendingSearchUpdateItemDao,
    final ISynchronizationService synchronizationService,
    final IFeatureActivationService featureActivationService,
    final ICrossSiteQueryHandler crossSiteQueryHandler)
  {
    m_app = app;
    m_authorizationService = authorizationService;
    m_pendingSearchUpdateDao = pendingSearchUpdateDao;
    // Unbounded cached pool: each submitted task reuses an idle thread or gets a new one.
    m_executorService = Executors.newCachedThreadPool();
    m_pendingSearchUpdateItemDao = pendingSearchUpdateItemDao;
    m_timeCalculator = pendingSearchItemsTimeCalculator;
    m_synchronizationService = synchronizationService;
    m_featureActivationService = featureActivationService;
    m_crossSiteQueryHandler = crossSiteQueryHandler;
    m_searchServiceEnabled = m_app.getBool(SEARCH_SERVER_ENABLED);
  }

  @Override
  public void destroy() throws Exception {
    m_executorService.shutdown();

    if (!m_executorService.awaitTermination(MAX_SHUTDOWN_TIME_SECONDS, TimeUnit.SECONDS)) {
      m_executorService.shutdownNow();
    }
  }

  @Override
  public IPendingItemsTracker getPendingItemsTracker(final IAuthenticatedUser serviceUser)
    throws PermissionDeniedException
  {
    if (!m_authorizationService.isAuthenticatedServiceProcessUser(serviceUser)) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
        "Calling user does not have permissions for this method.");
    }
    if (m_searchServiceEnabled) {
      return new PendingItemsTracker(
        serviceUser, m_searchService, this, m_synchronizationService, m_featureActivationService,
        m_authorizationService, m_executorService, m_crossSiteQueryHandler);
    }
    else {
      return new NoOpPendingItemsTracker();
    }
  }

  @Override
  public IBulkIndexingPendingItemsTracker getBulkIndexingPendingItemsTracker(
    final IAuthenticatedUser user, final IPendingItemsTracker originalTracker)
    throws PermissionDeniedException
  {
      if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
          throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                  "Calling user does not have permissions for this method.");
      }

      if (m_searchServiceEnabled) {
          return new BulkIndexingPendingItemsTracker(
                  user, m_searchService, this, originalTracker);
      }
      else {
          return new NoOpPendingItemsTracker();
      }
  }

  /**
   * Drains every due pending update. Each loop claims one entry, processes it, and repeats until
   * the poll finds nothing, then recycles the search service's read/write connections.
   */
  public void recoverUnexecutedPendingUpdates() {
    if (!m_searchServiceEnabled) {
      return;
    }

    // Each claim must commit on its own, so running inside a caller's transaction is refused with
    // an exception instead of batching the claims.
    if (TransactionSynchronizationManager.isActualTransactionActive()) {
      throw new IllegalTransactionStateException("This method should never be embedded in an active txn.");
    }
    final int maxAttempts = m_app.getInt(MAX_ATTEMPTS);
    while (true) {
      final PendingSearchUpdateEntity pendingSearchUpdateEntity;
      try {
        pendingSearchUpdateEntity = getPendingSearchUpdateEntity(maxAttempts, new Date());
      }
      catch (final ObjectOptimisticLockingFailureException e) {
        continue;
      }

      if (pendingSearchUpdateEntity == null) {
        m_searchService.recycleReadWriteConnections();
        return;
      }

      // Run the pending update that was found.
      final IPendingSearchUpdate pendingSearchUpdate = new PendingSearchUpdate(pendingSearchUpdateEntity);
      m_logger.debug("Processing pending update: " + pendingSearchUpdate);

      // Runs as the service-process user, not the caller. A failure here propagates out of the
      // loop and ends this recovery pass.
      m_searchService.process(
        m_authorizationService.getAuthenticatedServiceProcessUser(),
        pendingSearchUpdate);

      m_logger.debug("Completed processing pending update: " + pendingSearchUpdate);
    }
  }

  @Override
  @Transactional(
    rollbackFor = Exception.class,
    propagation = Propagation.REQUIRED)
  public IPendingSearchUpdate createPendingUpdate(
    final SearchIndexEntityType searchIndexEntityType,
    final IPendingSearchUpdate.IndexOperation operation,
    final int objectId)
  {
    final boolean deletePending = m_pendingSearchUpdateDao.isDeletePending(objectId, map(searchIndexEntityType));
    if (deletePending  && (operation != IPendingSearchUpdate.IndexOperation.DELETE
          && operation != IPendingSearchUpdate.IndexOperation.DELETE_LIST))
    {
      m_logger.info("Not creating a new Pending Search Update since a delete operation was found pending.");
      return null;
    }

    // New entries start at zero attempts, yet their first due time uses attempt number 1, the same
    // value createPendingUpdateItem uses.
    final Date firstRetryAt = m_timeCalculator.calculateAttemptDateFromNow(1);

    final PendingSearchUpdateEntity pendingSearchUpdateEntity = new PendingSearchUpdateEntity();
    pendingSearchUpdateEntity.setAttemptsCount(0);
    pendingSearchUpdateEntity.setObjectId(objectId);
    pendingSearchUpdateEntity.setEntityType(map(searchIndexEntityType));
    pendingSearchUpdateEntity.setOperation(map(operation));
    pendingSearchUpdateEntity.setNextAttemptAt(firstRetryAt);
    pendingSearchUpdateEntity.setIsCancelled(false);

    m_pendingSearchUpdateDao.persist(pendingSearchUpdateEntity);

    final IPendingSearchUpdate pendingSearchUpdate = new PendingSearchUpdate(pendingSearchUpdateEntity);

    m_logger.debug("Created pending update: " + pendingSearchUpdate);

    return pendingSearchUpdate;
  }

  @Override
  @Transactional(
    rollbackFor = Exception.class,
    propagation = Propagation.REQUIRES_NEW)
  public void markDuplicatesForCancellation(final IPendingSearchUpdate psu) {
    final int objectId = psu.getObjectId();
    if (objectId != 0) {
        m_pendingSearchUpdateDao.markDuplicatesAsCancelledForId(psu.getId(), objectId,
                map(psu.getEntityType()), map(psu.getOperation()));
    }
  }

  @Transactional(
    rollbackFor = Exception.class,
    propagation = Propagation.REQUIRED)
  public void deletePendingUpdate(final int id) {

    m_pendingSearchUpdateItemDao.deleteByPendingSearchUpdateId(id);

    m_pendingSearchUpdateDao.deleteById(id);
    m_logger.debug("Deleted pending update with id: " + id);
  }

  @Override
  @Transactional(
    rollbackFor = Exception.class,
    propagation = Propagation.REQUIRED)
  public IPendingSearchUpdate setPendingUpdateOperation(final int id, final IPendingSearchUpdate.IndexOperation operation) {
    final PendingSearchUpdateEntity pendingSearchUpdateEntity
      = m_pendingSearchUpdateDao.findById(id);

    pendingSearchUpdateEntity.setOperation(map(operation));

    final IPendingSearchUpdate pendingSearchUpdate = new PendingSearchUpdate(pendingSearchUpdateEntity);

    return pendingSearchUpdate;
  }

  /**
   * Queues the heartbeat on the shared pool and returns at once. The task reads the attempt count
   * and cancelled flag from the given update, not from a fresh database row.
   */
  public void recordHeartbeatAsync(final IPendingSearchUpdate pendingUpdate) {
    final Runnable runnable = new Runnable() {
      @Override
      @Transactional(
        rollbackFor = Exception.class,
        propagation = Propagation.REQUIRED)
      public void run() {

        if (!pendingUpdate.getIsCancelled()) {
          // Moves the next attempt out from now using the current attempt count, so a poll whose
          // cutoff is now will not pick the entry up while heartbeats keep arriving. The third
          // argument records when the heartbeat ran.
          final Date nextAttemptAt = m_timeCalculator.calculateAttemptDateFromNow(
            pendingUpdate.getAttemptsCount());

          m_pendingSearchUpdateDao.updateNextAttemptAt(pendingUpdate.getId(),
            nextAttemptAt,
            new Date());
        }
      }
    };

    m_executorService.submit(runnable);
  }

  @Transactional(
          rollbackFor = Exception.class,
          propagation = Propagation.REQUIRED)
  private PendingSearchUpdateEntity getPendingSearchUpdateEntity(final int maxAttempts, final Date maxNextRetryAt) {

    m_logger.trace("Polling for PendingSearchUpdateEntity with maxNextRetryAt " + maxNextRetryAt.toString());

    final PendingSearchUpdateEntity pendingSearchUpdateEntity =
      m_pendingSearchUpdateDao.poll(maxAttempts, maxNextRetryAt);

    // Null tells recoverUnexecutedPendingUpdates that the queue has nothing due and the loop can
    // stop.
    if (pendingSearchUpdateEntity == null) {
      return null;
    }

    m_logger.trace("Found PendingSearchUpdateEntity with nextAttemptAt " + pendingSearchUpdateEntity.getNextAttemptAt());

    // Increment the number of attempts associated with this item.
    final int newAttemptsCount = pendingSearchUpdateEntity.getAttemptsCount() + 1;
    pendingSearchUpdateEntity.setAttemptsCount(newAttemptsCount);
    final Date retryDate = m_timeCalculator.calculateAttemptDateFromNow(newAttemptsCount);
    pendingSearchUpdateEntity.setNextAttemptAt(retryDate);

    return pendingSearchUpdateEntity;
  }

  @Transactional(
          rollbackFor = Exception.class,
          propagation = Propagation.REQUIRED)
  @Override
  public int deleteFailedItems(){
    m_logger.debug("Deleting failed pending search items.");
    return m_pendingSearchUpdateDao.deleteFailedItems(m_app.getInt(MAX_ATTEMPTS));
  }

  /**
   * Operation conversion goes through IndexOperationMapper. isBulkPendingSearchUpdate converts in
   * the other direction.
   */
  private PendingSearchUpdateEntity.IndexOperation map(final IPendingSearchUpdate.IndexOperation operation) {
    return IndexOperationMapper.getEntityIndexOperation(operation);
  }

  /**
   * One-to-one from the search index type to the stored entity type. A constant not listed throws
   * NotImplementedException, and a null argument fails in the switch itself.
   */
  private PendingSearchUpdateEntity.EntityType map(final SearchIndexEntityType searchIndexEntityType) {
    switch (searchIndexEntityType) {
      case DATA_CONNECTION:
        return PendingSearchUpdateEntity.EntityType.DataConnection;
      case DATASOURCE:
        return PendingSearchUpdateEntity.EntityType.Datasource;
      case FAVORITE:
        return PendingSearchUpdateEntity.EntityType.Favorite;
      case PROJECT:
        return PendingSearchUpdateEntity.EntityType.Project;
      case VIEW:
        return PendingSearchUpdateEntity.EntityType.View;
      case WORKBOOK:
        return PendingSearchUpdateEntity.EntityType.Workbook;
      case SYSTEM_USER:
        return PendingSearchUpdateEntity.EntityType.SystemUser;
      case USER:
        return PendingSearchUpdateEntity.EntityType.User;
      case GROUP:
        return PendingSearchUpdateEntity.EntityType.Group;
      case SITE:
        return PendingSearchUpdateEntity.EntityType.Site;
      case DOMAIN:
        return PendingSearchUpdateEntity.EntityType.Domain;
      case FLOW:
        return PendingSearchUpdateEntity.EntityType.Flow;
      case FLOW_DRAFT:
        return PendingSearchUpdateEntity.EntityType.FlowDraft;
      case DATA_ROLE:
        return PendingSearchUpdateEntity.EntityType.DataRole;
      case LENS:
        return PendingSearchUpdateEntity.EntityType.Lens;
      case METRIC:
        return PendingSearchUpdateEntity.EntityType.Metric;
      default:
        throw new NotImplementedException("Unknown EntityType: " + searchIndexEntityType);
    }
  }

  @Override
  @Transactional(
    rollbackFor = Exception.class,
    propagation = Propagation.REQUIRED)
  public IPendingSearchUpdate createPendingUpdateItem(final int pendingUpdateId, final int itemId) {
    final PendingSearchUpdateEntity update = m_pendingSearchUpdateDao.findById(pendingUpdateId);
    // A missing update, or one whose operation is not a list operation, ends in the
    // TableauRuntimeException below instead of an orphan item row.
    if (update != null && isBulkPendingSearchUpdate(update)) {
      final PendingSearchUpdateItemEntity item = new PendingSearchUpdateItemEntity(pendingUpdateId, itemId);
      m_pendingSearchUpdateItemDao.persist(item);

      update.setUpdatedAt(new Date());
      final Date retryDate = m_timeCalculator.calculateAttemptDateFromNow(1);
      update.setNextAttemptAt(retryDate);

      if (m_logger.isDebugEnabled()) {
        m_logger.debug(String.format("Created pending search update item with pending search update id %d and item id %d",
          item.getPendingSearchUpdateId(), item.getItemId()));
      }
      return new PendingSearchUpdate(update);
    }
    else {
      throw new TableauRuntimeException(String.format("Pending search update with id %d was not found or it was not a bulk operation update.", pendingUpdateId),
        new ServerStatusInfo(new TableauErrorCode(-528287913), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }
  }

  @Transactional(
    rollbackFor = Exception.class,
    propagation = Propagation.REQUIRED)
  public List<Integer> getItemIdsForPendingUpdate(final int pendingUpdateId) {
    // Returns the item ids stored by createPendingUpdateItem for this update. The DAO's second
    // argument is passed as null.
    return m_pendingSearchUpdateItemDao.getItemIdsByPendingSearchUpdate(pendingUpdateId, null);
  }

  private boolean isBulkPendingSearchUpdate(final PendingSearchUpdateEntity update) {
    // Bulk means the stored operation, mapped back to the interface enum, reports itself as a list
    // operation.
    return IndexOperationMapper.getInterfaceIndexOperation(update.getOperation()).isListOperation();
  }
}
