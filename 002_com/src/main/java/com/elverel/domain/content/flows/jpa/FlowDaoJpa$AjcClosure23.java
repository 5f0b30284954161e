/*
 * Around-advice closure that calls FlowDaoJpa.getCountBySiteId_aroundBody22 from captured state
 * and boxes its long result.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure23 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure23(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target is state[0], state[1] is unboxed to int, and the long result is boxed so that run
    // can return it as an Object.
    return Conversions.longObject(FlowDaoJpa.getCountBySiteId_aroundBody22((FlowDaoJpa)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]));
  }
}
