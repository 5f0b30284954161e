/*
 * Guards methods annotated RequiresIndexUpdate whose first argument is an IPendingItemsTracker,
 * and ensures that tracker is attached to the current Spring transaction as a synchronization. If
 * the caller passes null, the advice reuses a tracker already registered on the transaction or
 * creates and registers a new one. It then substitutes that tracker into the first argument before
 * proceeding. The declared precedence makes the Spring transaction aspect outer, so its
 * transaction is already active when this advice checks for one. Calls made outside any
 * transaction are rejected with IllegalStateException.
 */
package com.elverel.aspects.search;

import com.elverel.core.search.IPendingSearchItemsService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.search.IPendingItemsTracker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclarePrecedence;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Aspect
@DeclarePrecedence(value="org.springframework.transaction.aspectj.AbstractTransactionAspect, RequiresIndexUpdateAspect")
@SuppressAjWarnings({"adviceDidNotMatch"})
public class RequiresIndexUpdateAspect
{
  protected Log m_logger = LogFactory.getLog(getClass());

  @Autowired
  private IAuthorizationService m_authorizationService;

  @Autowired
  private IPendingSearchItemsService m_pendingItemsService;

  @Around("execution(* com.elverel..*.*(..)) && (@annotation(com.elverel.core.search.annotations.RequiresIndexUpdate)) && args(tracker,..)")
  public Object setupTransactionTracking(ProceedingJoinPoint jp, IPendingItemsTracker tracker) throws Throwable
  {
    // The guard avoids building the join point string when trace logging is off.
    if (m_logger.isTraceEnabled())
    {
      m_logger.trace("Aspect called for method [" + jp.toString() + "].");
    }

    // Synchronization is active only while a transaction synchronization is initialized on the
    // current thread; without it the tracker could not be registered.
    if (TransactionSynchronizationManager.isSynchronizationActive())
    {
      m_logger.trace("Inside of a transaction.");
      if (tracker != null)
      {
        registerTracker(tracker);
      }
      else
      {
        m_logger.trace("No tracker was provided. Attempting to get tracker for current transaction.");
        tracker = getTrackerForCurrentTransaction();
      }
      // The tracker is the first argument of the advised method
      Object[] args = jp.getArgs();
      // Overwrites the first argument so the method sees the registered tracker; when the caller
      // supplied one, it is the same object.
      args[0] = tracker;
      return jp.proceed(args);
    }
    else
    {
      throw new IllegalStateException("Method [" + jp.toString() + "] that requires search index update " +
          "was called without an active transaction.");
    }
  }

  private void registerTracker(IPendingItemsTracker tracker)
  {
    m_logger.trace("Checking if transaction already has this synchronizer attached.");
    // contains checks equality, so a tracker passed again within the same transaction is not
    // registered twice and its callbacks run once.
    if (!TransactionSynchronizationManager.getSynchronizations().contains(tracker))
    {
      m_logger.trace("Synchronization object did not exist for this transaction. Adding.");
      TransactionSynchronizationManager.registerSynchronization(tracker);
    }
    else
    {
      m_logger.trace("Synchronizer already existed for transaction.");
    }
  }

  private IPendingItemsTracker getTrackerForCurrentTransaction()
  {
    // Returns the first tracker found among the registered synchronizations, in registration
    // order.
    for (Object synchronizationObj : TransactionSynchronizationManager.getSynchronizations())
    {
      if (synchronizationObj instanceof IPendingItemsTracker)
      {
        return (IPendingItemsTracker)synchronizationObj;
      }
    }
    m_logger.trace("No tracker was found for this transaction. Creating new tracker.");
    // A new tracker is created for the authenticated service process user and registered, so later
    // null-tracker calls in this transaction reuse it.
    IPendingItemsTracker tracker = m_pendingItemsService.getPendingItemsTracker(m_authorizationService.getAuthenticatedServiceProcessUser());
    registerTracker(tracker);
    return tracker;
  }
}
