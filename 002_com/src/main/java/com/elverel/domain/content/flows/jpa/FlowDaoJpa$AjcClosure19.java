/*
 * Around-advice closure that calls FlowDaoJpa.getExistingResourceIds_aroundBody18 with the target
 * and arguments all read from captured state.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure19 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure19(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // State slots follow the body's parameter order: the target, an int unboxed from slot 1, a
    // Collection, then the JoinPoint.
    return FlowDaoJpa.getExistingResourceIds_aroundBody18((FlowDaoJpa)state[0], Conversions.intValue(state[1]), (Collection)state[2], (JoinPoint)state[3]);
  }
}
