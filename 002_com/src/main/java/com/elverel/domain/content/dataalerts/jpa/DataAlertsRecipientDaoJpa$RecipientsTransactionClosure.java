/*
 * The outer step of getUserRecipientsForDataAlert. This closure is handed to
 * TransactionLoggerAspect.trackLongRunningTransaction. When run is called, it hands the unpacked
 * arguments to recipientsTransactional, which wraps the query in the read-only transaction.
 */
package com.elverel.domain.content.dataalerts.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertsRecipientDaoJpa$RecipientsTransactionClosure extends AroundClosure
{
  public DataAlertsRecipientDaoJpa$RecipientsTransactionClosure(Object[] args)
  {
    super(args);
  }

  @SuppressWarnings("unchecked")
  public Object run(Object[] args)
  {
    Object[] closureState = state;

    // The slots are 0 dao, 1 startIndex, 2 maxItems, 3 sortOrderClauses, 4 dataAlertId, 5
    // searchTerm and 6 joinPoint, as packed by getUserRecipientsForDataAlert.
    DataAlertsRecipientDaoJpa dao = (DataAlertsRecipientDaoJpa)closureState[0];

    Object startIndexArg = closureState[1];

    int startIndex = Conversions.intValue(startIndexArg);

    Integer maxItems = (Integer)closureState[2];

    List sortOrderClauses = (List)closureState[3];

    Integer dataAlertId = (Integer)closureState[4];

    String searchTerm = (String)closureState[5];

    JoinPoint joinPoint = (JoinPoint)closureState[6];

    return DataAlertsRecipientDaoJpa.recipientsTransactional(dao, startIndex, maxItems, sortOrderClauses, dataAlertId, searchTerm, joinPoint);
  }
}
