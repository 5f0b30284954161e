/*
 * The innermost step of getUserRecipientsForDataAlert. Spring's transaction aspect calls run
 * inside its transaction. run rebuilds the six query arguments from the captured state, calls
 * recipientsQuery and returns the resulting list as Object.
 */
package com.elverel.domain.content.dataalerts.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataAlertsRecipientDaoJpa$RecipientsQueryClosure extends AroundClosure
{
  public DataAlertsRecipientDaoJpa$RecipientsQueryClosure(Object[] args)
  {
    super(args);
  }

  @SuppressWarnings("unchecked")
  public Object run(Object[] args)
  {
    Object[] closureState = state;

    // the target comes from the advice's arguments, the rest from the captured state
    DataAlertsRecipientDaoJpa dao = (DataAlertsRecipientDaoJpa)args[0];

    // Only startIndex was boxed from an int, so only it is unboxed; maxItems and dataAlertId stay
    // Integer. Slots 1 to 6 follow the array built in recipientsTransactional.
    Object startIndexArg = closureState[1];

    int startIndex = Conversions.intValue(startIndexArg);

    Integer maxItems = (Integer)closureState[2];

    List sortOrderClauses = (List)closureState[3];

    Integer dataAlertId = (Integer)closureState[4];

    String searchTerm = (String)closureState[5];

    JoinPoint joinPoint = (JoinPoint)closureState[6];

    return DataAlertsRecipientDaoJpa.recipientsQuery(dao, startIndex, maxItems, sortOrderClauses, dataAlertId, searchTerm, joinPoint);
  }
}
