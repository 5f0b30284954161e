/*
 * Around-advice closure that calls FlowDaoJpa.findBySitePaged_aroundBody26 with the target and
 * arguments all read from captured state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure27 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure27(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Slot 0 is the target, slots 1 to 3 are unboxed in order to the three ints, and slot 4 is the
    // JoinPoint.
    return FlowDaoJpa.findBySitePaged_aroundBody26((FlowDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
  }
}
