package com.elverel.domain.content.usagestats;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Run by the Spring transaction aspect for aggregateRecords. It calls aroundBody10, which logs and
 * rethrows failures inside the transaction.
 */
public class CustomViewUsageStatCollector$AjcClosure11
  extends AroundClosure
{
  public CustomViewUsageStatCollector$AjcClosure11(Object[] state)
  {
    super(state);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    CustomViewUsageStatCollector.aggregateRecords_aroundBody10((CustomViewUsageStatCollector)args[0], Conversions.booleanValue(state[1]), (JoinPoint)state[2]);
    return null;
  }
}
