/*
 * The innermost step of getDataAlertSubscriberIds. Spring's transaction aspect calls run inside
 * its transaction. run unboxes the three captured ints and calls subscriberIdsQuery, returning the
 * id list as Object.
 */
package com.elverel.domain.content.dataalerts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertsRecipientDaoJpa$SubscriberIdsQueryClosure extends AroundClosure
{
  public DataAlertsRecipientDaoJpa$SubscriberIdsQueryClosure(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] closureState = state;

    // the target comes from the advice's arguments, the rest from the captured state
    DataAlertsRecipientDaoJpa dao = (DataAlertsRecipientDaoJpa)args[0];

    // Slots 1 dataAlertId, 2 startId, 3 size and 4 joinPoint follow the array built in
    // subscriberIdsTransactional, where each int was boxed with Conversions.intObject.
    Object dataAlertIdArg = closureState[1];

    int dataAlertId = Conversions.intValue(dataAlertIdArg);

    Object startIdArg = closureState[2];

    int startId = Conversions.intValue(startIdArg);

    Object sizeArg = closureState[3];

    int size = Conversions.intValue(sizeArg);

    JoinPoint joinPoint = (JoinPoint)closureState[4];

    return DataAlertsRecipientDaoJpa.subscriberIdsQuery(dao, dataAlertId, startId, size, joinPoint);
  }
}
