/*
 * Wraps the whole aggregateRecords call for TransactionLoggerAspect. When run, it reads collector,
 * flag and join point from state and calls aggregateRecords_aroundBody12, which opens the
 * transaction; it returns null.
 */
package com.elverel.domain.content.usagestats;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomViewUsageStatCollector$AjcClosure13
  extends AroundClosure
{
  public CustomViewUsageStatCollector$AjcClosure13(Object[] state)
  {
    super(state);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    CustomViewUsageStatCollector.aggregateRecords_aroundBody12((CustomViewUsageStatCollector)state[0], Conversions.booleanValue(state[1]), (JoinPoint)state[2]);
    return null;
  }
}
