/*
 * The outer step of getDataAlertSubscriberIds. This closure is handed to
 * TransactionLoggerAspect.trackLongRunningTransaction. When run is called, it passes the unboxed
 * arguments to subscriberIdsTransactional, which adds the transaction layer.
 */
package com.elverel.domain.content.dataalerts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertsRecipientDaoJpa$SubscriberIdsTransactionClosure extends AroundClosure
{
  public DataAlertsRecipientDaoJpa$SubscriberIdsTransactionClosure(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] closureState = state;

    // The layout comes from getDataAlertSubscriberIds: 0 dao, 1 dataAlertId, 2 startId, 3 size, 4
    // joinPoint.
    DataAlertsRecipientDaoJpa dao = (DataAlertsRecipientDaoJpa)closureState[0];

    Object dataAlertIdArg = closureState[1];

    int dataAlertId = Conversions.intValue(dataAlertIdArg);

    Object startIdArg = closureState[2];

    int startId = Conversions.intValue(startIdArg);

    Object sizeArg = closureState[3];

    int size = Conversions.intValue(sizeArg);

    JoinPoint joinPoint = (JoinPoint)closureState[4];

    return DataAlertsRecipientDaoJpa.subscriberIdsTransactional(dao, dataAlertId, startId, size, joinPoint);
  }
}
