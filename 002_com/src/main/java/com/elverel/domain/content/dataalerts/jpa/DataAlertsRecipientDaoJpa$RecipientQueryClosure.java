/*
 * The innermost step of findByAlertAndRecipient. Spring's transaction aspect calls run inside its
 * transaction. run rebuilds the arguments from the captured state and calls recipientQuery,
 * returning the single recipient it finds.
 */
package com.elverel.domain.content.dataalerts.jpa;

import com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertsRecipientDaoJpa$RecipientQueryClosure extends AroundClosure
{
  public DataAlertsRecipientDaoJpa$RecipientQueryClosure(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] closureState = state;

    // the target comes from the advice's arguments, the rest from the captured state
    DataAlertsRecipientDaoJpa dao = (DataAlertsRecipientDaoJpa)args[0];

    DataAlertsRecipient.RecipientType recipientType = (DataAlertsRecipient.RecipientType)closureState[1];

    // Both ids are stored boxed and turned back into int by Conversions.intValue. The layout comes
    // from recipientTransactional: 1 is recipientType, 2 is recipientId, 3 is dataAlertId and 4 is
    // joinPoint.
    Object recipientIdArg = closureState[2];

    int recipientId = Conversions.intValue(recipientIdArg);

    Object dataAlertIdArg = closureState[3];

    int dataAlertId = Conversions.intValue(dataAlertIdArg);

    JoinPoint joinPoint = (JoinPoint)closureState[4];

    return DataAlertsRecipientDaoJpa.recipientQuery(dao, recipientType, recipientId, dataAlertId, joinPoint);
  }
}
