/*
 * Around-advice closure whose run hands a proceed call on to
 * FlowDaoJpa.getExistingResourceIds_aroundBody16 with the captured arguments.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure17 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure17(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target is cast from args[0]; state[1] is unboxed to int, state[2] is cast to a raw
    // Collection, and state[3] holds the JoinPoint.
    return FlowDaoJpa.getExistingResourceIds_aroundBody16((FlowDaoJpa)args[0], Conversions.intValue(state[1]), (Collection)state[2], (JoinPoint)state[3]);
  }
}
