/*
 * Innermost step of the deleteFlowEvents chain: when the transaction advice proceeds, run calls
 * deleteFlowEventsDao with the manager from its arguments and the date and join point from
 * captured state, boxing the count.
 */
package com.elverel.domain.content.flows;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowEventManager$AjcClosure1
  extends AroundClosure
{
  public FlowEventManager$AjcClosure1(Object[] closureState)
  {
super(closureState);
  }
  
  public Object run(Object[] args) {
    Object[] state = this.state;JoinPoint joinPoint = (JoinPoint)state[2];
    return Conversions.intObject(FlowEventManager.deleteFlowEventsDao((FlowEventManager)args[0], (Date)state[1], joinPoint)); }
}
