/*
 * Answers whether a workbook or its data connections changed after a given date, reading both
 * through the two DAOs. The public method wraps the check in two layers of around advice. The
 * transaction logger aspect gets a closure that calls aroundBody2. aroundBody2 hands a second
 * closure to the Spring read-only transaction aspect, which finally runs aroundBody0 with the real
 * logic. Both layers share the static join point part set in the static initializer.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.dataconnections.entity.DataConnection;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.entity.Workbook;

import java.util.Date;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class WorkbookModificationService implements IWorkbookModificationService
{
  private final IDataConnectionDao m_dataConnectionDao;
  private final IWorkbookDao m_workbookDao;
  /**
   * Describes the method-execution join point for the public method; set by ajc$preClinit and
   * passed to the transaction aspect as its static part.
   */
  private static JoinPoint.StaticPart ajc$tjp_0;

  static
  {
    ajc$preClinit();
  }

  @Autowired
  public WorkbookModificationService(IDataConnectionDao dataConnectionDao, IWorkbookDao workbookDao)
  {
    m_dataConnectionDao = dataConnectionDao;
    m_workbookDao = workbookDao;
  }

  /**
   * Check if a workbook or any of its connections have updated at a date after the given date. Returns false for
   * workbooks with only a single connection and incrementable or refreshable extracts.
   *
   * @param workbookId workbook id to check
   * @param target date we're checking to see if anything has changed.
   */
  @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public boolean hasModifiedWorkbookOrUpdatedDataConnections(final int workbookId, final Date target)
  {
    // The transaction logger wraps the call, which then runs inside the Spring transaction aspect
    JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, Conversions.intObject(workbookId), target);
    TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
    // This array becomes the closure's state, so its order must match the indexes the closure
    // reads: service, boxed id, date, join point.
    Object[] args = new Object[4];
    args[0] = this;
    args[1] = Conversions.intObject(workbookId);
    args[2] = target;
    args[3] = point;
    return Conversions.booleanValue(aspect.trackLongRunningTransaction(new WorkbookModificationService$AjcClosure3(args).linkClosureAndJoinPoint(69648)));
  }

  static final boolean hasModifiedWorkbookOrUpdatedDataConnections_aroundBody0(WorkbookModificationService service, int workbookId, Date target, JoinPoint point)
  {
    Workbook workbook = service.m_workbookDao.findById(workbookId);

    final Date extractsLastIncrementedAt = workbook.getExtractsIncrementedAt();
    final Date extractsLastRefreshedAt = workbook.getExtractsRefreshedAt();
    final Date workbookLastUpdatedAt = workbook.getUpdatedAt();
    // A timestamp strictly after target returns true at once; a timestamp equal to target does not
    // count, and null timestamps are skipped.
    if ((workbookLastUpdatedAt != null && workbookLastUpdatedAt.after(target))
        || (extractsLastRefreshedAt != null && extractsLastRefreshedAt.after(target))
        || (extractsLastIncrementedAt != null && extractsLastIncrementedAt.after(target)))
    {
      return true;
    }

    final List<DataConnection> dataConnections = service.m_dataConnectionDao.findByWorkbookId(workbookId);
    // A workbook with exactly one connection and incrementable or refreshable extracts reports no
    // change when its timestamps are not newer, even if that connection has no extract.
    if (dataConnections.size() == 1 && (workbook.getIncrementableExtracts() || workbook.getRefreshableExtracts()))
    {
      return false;
    }

    // Any connection without an extract counts as modified
    for (DataConnection dataConnection : dataConnections)
    {
      // A null hasExtract flag counts as false, so a workbook with two connections, one having a
      // null flag, returns true.
      if (dataConnection.getHasExtract() == null || !dataConnection.getHasExtract())
      {
        return true;
      }
    }

    // Reached when there are no connections or every connection has an extract.
    return false;
  }

  static final boolean hasModifiedWorkbookOrUpdatedDataConnections_aroundBody2(WorkbookModificationService service, int workbookId, Date target, JoinPoint point)
  {
    // Inner layer: the Spring transaction aspect opens the read-only transaction, then proceeds
    // into the closure that runs aroundBody0.
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[4];
    args[0] = service;
    args[1] = Conversions.intObject(workbookId);
    args[2] = target;
    args[3] = point;
    return Conversions.booleanValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(service, new WorkbookModificationService$AjcClosure1(args), ajc$tjp_0));
  }

  private static void ajc$preClinit()
  {
    Factory factory = new Factory("WorkbookModificationService.java", WorkbookModificationService.class);
    // Records the method signature for the join point: public modifier, name, declaring type, int
    // and Date parameters, and boolean return.
    ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "hasModifiedWorkbookOrUpdatedDataConnections", "com.elverel.domain.content.dataconnections.WorkbookModificationService", "int:java.util.Date", "workbookId:target", "", "boolean"), 46);
  }
}
