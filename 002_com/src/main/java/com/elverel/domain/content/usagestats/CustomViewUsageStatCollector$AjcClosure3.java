/*
 * Outer closure for recordUsage, handed to TransactionLoggerAspect.trackLongRunningTransaction.
 * Its run reads the five state slots in the order recordUsage filled them and calls
 * recordUsage_aroundBody2, which enters the Spring transaction advice.
 */
package com.elverel.domain.content.usagestats;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CustomViewUsageStatCollector$AjcClosure3
  extends AroundClosure
{
  public CustomViewUsageStatCollector$AjcClosure3(Object[] state)
  {
    super(state);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    CustomViewUsageStatCollector.recordUsage_aroundBody2((CustomViewUsageStatCollector)state[0], Conversions.intValue(state[1]), (Date)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
    return null;
  }
}
