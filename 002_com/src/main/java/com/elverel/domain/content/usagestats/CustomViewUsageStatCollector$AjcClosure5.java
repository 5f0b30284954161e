/*
 * Lets TransactionLoggerAspect run the dao lookup behind getTotalHitsMapForContent. The state
 * holds collector, dao, id collection, day window (Integer.MAX_VALUE from that caller) and join
 * point. Run passes them to getTotalHitsMapForCustomViews_aroundBody4 and returns the dao's map as
 * Object for the caller to cast.
 */
package com.elverel.domain.content.usagestats;

import com.elverel.domain.content.usagestats.jpa.CustomViewMetricsAggregationDaoJpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomViewUsageStatCollector$AjcClosure5
  extends AroundClosure
{
  public CustomViewUsageStatCollector$AjcClosure5(Object[] state)
  {
    super(state);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    return CustomViewUsageStatCollector.getTotalHitsMapForCustomViews_aroundBody4((CustomViewUsageStatCollector)state[0], (CustomViewMetricsAggregationDaoJpa)state[1], (Collection)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
  }
}
