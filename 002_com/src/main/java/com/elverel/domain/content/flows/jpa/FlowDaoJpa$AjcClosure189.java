/*
 * Around-advice closure that calls
 * FlowDaoJpa.findSubsetOfFlowsWithPendingEncryptionState_aroundBody188 from its captured state
 * alone.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure189 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure189(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target is state[0]; the two int parameters are unboxed from slots 1 and 2, the List is
    // taken from slot 3, and the JoinPoint from slot 4.
    return FlowDaoJpa.findSubsetOfFlowsWithPendingEncryptionState_aroundBody188((FlowDaoJpa)state[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (List)state[3], (JoinPoint)state[4]);
  }
}
