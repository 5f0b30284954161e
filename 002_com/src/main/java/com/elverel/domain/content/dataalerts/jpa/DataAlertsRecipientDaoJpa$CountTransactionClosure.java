/*
 * The outer step of the recipient count. getUserRecipientsCountForDataAlert hands this closure to
 * TransactionLoggerAspect.trackLongRunningTransaction. When run is called, it passes the captured
 * arguments to countTransactional, which adds the transaction layer.
 */
package com.elverel.domain.content.dataalerts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertsRecipientDaoJpa$CountTransactionClosure extends AroundClosure
{
  public DataAlertsRecipientDaoJpa$CountTransactionClosure(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] closureState = state;

    // The slot order is 0 dao, 1 dataAlertId, 2 searchTerm and 3 joinPoint, as packed by
    // getUserRecipientsCountForDataAlert.
    DataAlertsRecipientDaoJpa dao = (DataAlertsRecipientDaoJpa)closureState[0];

    Integer dataAlertId = (Integer)closureState[1];

    String searchTerm = (String)closureState[2];

    JoinPoint joinPoint = (JoinPoint)closureState[3];

    return Conversions.longObject(DataAlertsRecipientDaoJpa.countTransactional(dao, dataAlertId, searchTerm, joinPoint));
  }
}
