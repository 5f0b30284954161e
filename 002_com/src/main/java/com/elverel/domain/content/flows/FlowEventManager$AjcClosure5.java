/*
 * Innermost step of the enqueueMessages chain: when the transaction advice proceeds, run calls
 * enqueueMessagesBody with the manager from its arguments and the message list from state,
 * returning null.
 */
package com.elverel.domain.content.flows;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowEventManager$AjcClosure5
  extends AroundClosure
{
  public FlowEventManager$AjcClosure5(Object[] closureState)
  {
super(closureState);
  }
  
  public Object run(Object[] args) {
    Object[] state = this.state;JoinPoint joinPoint = (JoinPoint)state[2];
    FlowEventManager.enqueueMessagesBody((FlowEventManager)args[0], (List)state[1], joinPoint);
    return null;
  }
}
