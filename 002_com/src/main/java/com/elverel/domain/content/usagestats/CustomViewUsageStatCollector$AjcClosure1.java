/*
 * Carries a recordUsage call through the Spring transaction advice. When run, it takes the
 * collector from the args the advice passes and the rest from state, then persists through
 * recordUsage_aroundBody0.
 */
package com.elverel.domain.content.usagestats;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomViewUsageStatCollector$AjcClosure1
  extends AroundClosure
{
  public CustomViewUsageStatCollector$AjcClosure1(Object[] state)
  {
    super(state);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    CustomViewUsageStatCollector.recordUsage_aroundBody0((CustomViewUsageStatCollector)args[0], Conversions.intValue(state[1]), (Date)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
    return null;
  }
}
