/*
 * Wraps the dao aggregation call for TransactionLoggerAspect, from inside the already open
 * aggregation transaction. The state slots are collector, dao, day-level period, month-level
 * period, flag and join point, and run hands them to aggregateRecords_aroundBody8 in that order.
 */
package com.elverel.domain.content.usagestats;

import com.elverel.domain.content.usagestats.jpa.CustomViewMetricsAggregationDaoJpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomViewUsageStatCollector$AjcClosure9
  extends AroundClosure
{
  public CustomViewUsageStatCollector$AjcClosure9(Object[] state)
  {
    super(state);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    CustomViewUsageStatCollector.aggregateRecords_aroundBody8((CustomViewUsageStatCollector)state[0], (CustomViewMetricsAggregationDaoJpa)state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
    return null;
  }
}
