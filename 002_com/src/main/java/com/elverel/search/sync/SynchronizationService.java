/*
 * Marks one content item as needing resynchronization by deleting its sync token in a new
 * transaction of its own. touch builds a join point and a state array and has the long-running
 * transaction tracker run TransactionalTouchClosure. That closure makes the Spring transaction
 * aspect run TouchClosure, which calls touchSyncToken. The static join point part, set when the
 * class loads, links these steps to the Transactional settings of touch.
 */
package com.elverel.search.sync;

import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.search.dao.IAllContentTypeSyncTokenDao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Component
public class SynchronizationService implements ISynchronizationService
{
  private final IAllContentTypeSyncTokenDao m_syncTokenDao;
  /**
   * Set once by initJoinPoints in the static block; both the per-call join point and the
   * transaction aspect use it.
   */
  private static JoinPoint.StaticPart s_touchStaticPart;

  static
  {
     initJoinPoints();
  }

  @Autowired
  public SynchronizationService(IAllContentTypeSyncTokenDao syncTokenDao)
  {
     m_syncTokenDao = syncTokenDao;
  }

  /**
   * Mark an entity as dirty by deleting its sync token 
   * 
   * @param contentType the content type associated with the entity
   * @param contentId the id of the entity to be marked as dirty
   */
  @Override
  @Transactional(rollbackFor = Exception.class
    , propagation = Propagation.REQUIRES_NEW)
  public void touch(String contentType, long contentId)
  {
     // A new join point is built per call. Both closures read the state by index (0 service, 1
     // type, 2 boxed id, 3 join point), so the order must be kept.
     final JoinPoint joinPoint = Factory.makeJP(s_touchStaticPart, this, this, contentType, Conversions.longObject(contentId));
     final Object[] closureState = new Object[] { this, contentType, Conversions.longObject(contentId), joinPoint };

     // run the transactional body under the long-running transaction tracker (69648 are the AspectJ closure flags)
     TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
        new SynchronizationService$TransactionalTouchClosure(closureState).linkClosureAndJoinPoint(69648));
  }

  /**
   * Runs the body of touch inside the Spring transaction aspect.
   */
  static final void touchTransactional(SynchronizationService synchronizationService, String contentType, long contentId, JoinPoint joinPoint)
  {
     final Object[] closureState = new Object[] { synchronizationService, contentType, Conversions.longObject(contentId), joinPoint };
     // REQUIRES_NEW makes the deletion commit or roll back apart from any transaction the caller
     // is in, and any exception rolls it back.
     final AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
     transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
        synchronizationService, new SynchronizationService$TouchClosure(closureState), s_touchStaticPart);
  }

  static final void touchSyncToken(SynchronizationService synchronizationService, String contentType, long contentId, JoinPoint joinPoint)
  {
     // The DAO takes the id first and then the type, the reverse of the order of touch's
     // parameters.
     synchronizationService.m_syncTokenDao.deleteSyncToken(contentId, contentType);
  }

  private static void initJoinPoints()
  {
     // The recorded signature touch(String, long), with parameters contentType and contentId, must
     // stay in step with that method.
     final Factory factory = new Factory("SynchronizationService.java", SynchronizationService.class);
     s_touchStaticPart = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "touch", "com.elverel.search.sync.SynchronizationService",
           "java.lang.String:long", "contentType:contentId", "", "void"), 39);
  }
}
