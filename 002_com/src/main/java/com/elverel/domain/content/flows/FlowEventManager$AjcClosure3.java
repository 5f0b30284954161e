/*
 * Outer step of the deleteFlowEvents chain, given to the transaction logger aspect: run ignores
 * its arguments, calls deleteFlowEventsAdvised from captured state (manager, date, join point) and
 * boxes the int result.
 */
package com.elverel.domain.content.flows;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowEventManager$AjcClosure3
  extends AroundClosure
{
  public FlowEventManager$AjcClosure3(Object[] closureState)
  {
super(closureState);
  }
  
  public Object run(Object[] args) {
    Object[] state = this.state;JoinPoint joinPoint = (JoinPoint)state[2];
    return Conversions.intObject(FlowEventManager.deleteFlowEventsAdvised((FlowEventManager)state[0], (Date)state[1], joinPoint)); }
}
