/*
 * Outer step of the enqueueMessages chain, given to the transaction logger aspect: run calls
 * enqueueMessagesAdvised from captured state only and returns null because that call is void.
 */
package com.elverel.domain.content.flows;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowEventManager$AjcClosure7
  extends AroundClosure
{
  public FlowEventManager$AjcClosure7(Object[] closureState)
  {
super(closureState);
  }
  
  public Object run(Object[] args) {
    Object[] state = this.state;JoinPoint joinPoint = (JoinPoint)state[2];
    FlowEventManager.enqueueMessagesAdvised((FlowEventManager)state[0], (List)state[1], joinPoint);
    return null;
  }
}
