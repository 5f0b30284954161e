/*
 * The outer step of findByAlertAndRecipient. This closure is handed to
 * TransactionLoggerAspect.trackLongRunningTransaction. When run is called, it unpacks the
 * arguments that findByAlertAndRecipient packed and calls recipientTransactional, which adds the
 * transaction layer.
 */
package com.elverel.domain.content.dataalerts.jpa;

import com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertsRecipientDaoJpa$RecipientTransactionClosure extends AroundClosure
{
  public DataAlertsRecipientDaoJpa$RecipientTransactionClosure(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] closureState = state;

    // The slot order 0 dao, 1 recipientType, 2 recipientId, 3 dataAlertId, 4 joinPoint must match
    // the array that findByAlertAndRecipient builds.
    DataAlertsRecipientDaoJpa dao = (DataAlertsRecipientDaoJpa)closureState[0];

    DataAlertsRecipient.RecipientType recipientType = (DataAlertsRecipient.RecipientType)closureState[1];

    Object recipientIdArg = closureState[2];

    int recipientId = Conversions.intValue(recipientIdArg);

    Object dataAlertIdArg = closureState[3];

    int dataAlertId = Conversions.intValue(dataAlertIdArg);

    JoinPoint joinPoint = (JoinPoint)closureState[4];

    return DataAlertsRecipientDaoJpa.recipientTransactional(dao, recipientType, recipientId, dataAlertId, joinPoint);
  }
}
