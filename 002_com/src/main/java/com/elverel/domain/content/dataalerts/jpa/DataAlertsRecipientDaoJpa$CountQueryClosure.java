/*
 * The innermost step of the recipient count. Spring's transaction aspect calls run inside its
 * transaction. run unpacks the captured state, calls countQuery and boxes the long result with
 * Conversions.longObject.
 */
package com.elverel.domain.content.dataalerts.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertsRecipientDaoJpa$CountQueryClosure extends AroundClosure
{
  public DataAlertsRecipientDaoJpa$CountQueryClosure(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] closureState = state;

    // the target comes from the advice's arguments, the rest from the captured state
    DataAlertsRecipientDaoJpa dao = (DataAlertsRecipientDaoJpa)args[0];

    // These indexes follow the array built in countTransactional: 1 is dataAlertId, 2 is
    // searchTerm and 3 is joinPoint.
    Integer dataAlertId = (Integer)closureState[1];

    String searchTerm = (String)closureState[2];

    JoinPoint joinPoint = (JoinPoint)closureState[3];

    return Conversions.longObject(DataAlertsRecipientDaoJpa.countQuery(dao, dataAlertId, searchTerm, joinPoint));
  }
}
