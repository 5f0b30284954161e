/*
 * Around-advice closure whose run hands a proceed call on to
 * FlowDaoJpa.getCountBySiteId_aroundBody20 and boxes its count.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure21 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure21(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The body returns a primitive long, which Conversions.longObject wraps for run's Object
    // return; the target comes from args[0] and the int from state[1].
    return Conversions.longObject(FlowDaoJpa.getCountBySiteId_aroundBody20((FlowDaoJpa)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]));
  }
}
