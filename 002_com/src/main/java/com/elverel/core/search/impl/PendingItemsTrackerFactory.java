/*
 * Hands out pending-search-item trackers that are tied to the current Spring transaction. It first
 * looks for a tracker among the transaction's registered synchronizations. Only when none is
 * present does it create one through the pending items service and register it, so the
 * transaction's callbacks reach it. Single-item callers always get a non-bulk tracker, unwrapped
 * from a bulk one if that is what the transaction holds. Bulk callers inside a transaction share
 * the transaction's tracker, while outside one they get an unregistered tracker whose kind depends
 * on a config flag.
 */
package com.elverel.core.search.impl;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.search.IPendingSearchItemsService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.search.IBulkIndexingPendingItemsTracker;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class PendingItemsTrackerFactory implements IPendingItemsTrackerFactory {

  private static final Logger LOGGER = LoggerFactory.getLogger(IPendingItemsTrackerFactory.class);

  private final IPendingSearchItemsService m_pendingItemsService;
  private final IAppConfig m_appConfig;
  private final IAuthorizationService m_authorizationService;

  public PendingItemsTrackerFactory(
      IPendingSearchItemsService pendingSearchItemsService,
      IAppConfig appConfig,
      IAuthorizationService authorizationService
  ) {
    m_pendingItemsService = pendingSearchItemsService;
    m_appConfig = appConfig;
    m_authorizationService = authorizationService;
  }

  /**
   * Both the lookup and the registration go through TransactionSynchronizationManager, which
   * throws IllegalStateException when synchronization is not active, so this method needs a
   * running transaction.
   */
  @Override
  public IPendingItemsTracker getPendingItemsTracker() throws PermissionDeniedException {
    LOGGER.trace("Inside of a transaction.");
    IPendingItemsTracker tracker =
        getTrackerForCurrentTransaction()
            .orElseGet(() -> {
              LOGGER.trace("No tracker was found for this transaction. Creating new tracker.");
              return registerTracker(createPendingItemsTracker());
            });

    // If the transaction already holds a bulk tracker, its non-bulk tracker is handed back so that
    // single updates skip the bulk path.
    return getSingleTransactionTracker(tracker);
  }

  /**
   * Since queuing entities is special in a bulk indexing scenario, this method allows the calling
   * code to get an item tracker that will go through the single indexing code path. {@link IBulkIndexingPendingItemsTracker#getNonBulkItemsTracker()}
   *
   * @param tracker The PendingItemsTracker to determine if it is a BulkIndexingTracker and if so, get the single indexing tracker for it.
   *
   * @return Either the original tracker or the tracker for single Index updates.
   */
  private IPendingItemsTracker getSingleTransactionTracker(IPendingItemsTracker tracker) {
    // This is the same test as instanceof, applied to the runtime class of the tracker.
    if(IBulkIndexingPendingItemsTracker.class.isAssignableFrom(tracker.getClass())) {
      return ((IBulkIndexingPendingItemsTracker)tracker).getNonBulkItemsTracker();
    }
    return tracker;
  }

  @Override
  public IBulkIndexingPendingItemsTracker getBulkIndexingPendingItemsTracker() throws PermissionDeniedException {
    // Only the first tracker registered on the transaction is checked. If it is not a bulk
    // tracker, a bulk one is built around the single tracker from getPendingItemsTracker and
    // registered as well, so both receive the transaction's callbacks.
    if (TransactionSynchronizationManager.isSynchronizationActive()) {
      return getTrackerForCurrentTransaction()
          .filter(o -> o instanceof IBulkIndexingPendingItemsTracker)
          .map(o -> (IBulkIndexingPendingItemsTracker)o)
          .orElseGet(() -> {
            LOGGER.trace("No bulk tracker was found for this transaction. Creating new tracker.");
            return (IBulkIndexingPendingItemsTracker)
              registerTracker(createBulkItemsTracker(getPendingItemsTracker()));
          });
    }

    // With no active synchronization nothing is registered, and each call builds a fresh tracker.
    boolean useBulkIndexing = m_appConfig.getBool("vizportal.csv_user_mgmt.bulk_index_users");
    if (useBulkIndexing) {
      LOGGER.trace("Bulk indexing was requested");
      return createBulkItemsTracker(createPendingItemsTracker());
    }
    else {
      LOGGER.trace("Bulk indexing was requested but vizportal.csv_user_mgmt.bulk_index_users was disabled, so reverting to single indexing.");
      // With the flag off, a plain tracker is wrapped so it can be returned where the bulk type is
      // expected.
      return new MasqueradingBulkItemsTracker(createPendingItemsTracker());
    }

  }

  /**
   * The transaction's synchronizations are checked with contains, which uses equals, before
   * adding, so the same tracker is not registered twice. The generic type hands back the caller's
   * own type unchanged.
   */
  private <T extends IPendingItemsTracker> T registerTracker(T tracker) {
    LOGGER.trace("Checking if transaction already has this synchronizer attached.");
    if(!TransactionSynchronizationManager.getSynchronizations().contains(tracker)) {
      LOGGER.trace("Synchronization object did not exist for this transaction. Adding.");
      TransactionSynchronizationManager.registerSynchronization(tracker);
    }
    else {
      LOGGER.trace("Synchronizer already existed for transaction.");
    }


    return tracker;
  }

  /**
   * Trackers are created for the service process user from the authorization service, not for
   * whoever is calling.
   */
  private IPendingItemsTracker createPendingItemsTracker() {
    IAuthenticatedUser user =
      m_authorizationService.getAuthenticatedServiceProcessUser();

    return m_pendingItemsService.getPendingItemsTracker(user);
  }

  private IBulkIndexingPendingItemsTracker createBulkItemsTracker(IPendingItemsTracker tracker) {
    IAuthenticatedUser user =
      m_authorizationService.getAuthenticatedServiceProcessUser();

    return m_pendingItemsService.getBulkIndexingPendingItemsTracker(user, tracker);
  }

  /**
   * Returns the first synchronization that is a tracker, in registration order; any other
   * synchronizations on the transaction are skipped.
   */
  private Optional<IPendingItemsTracker> getTrackerForCurrentTransaction() {
    return TransactionSynchronizationManager.getSynchronizations().stream()
        .filter(o -> o instanceof IPendingItemsTracker)
        .map(o -> (IPendingItemsTracker) o)
        .findFirst();
  }
}
