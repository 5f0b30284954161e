/*
 * Around-advice closure whose run hands a proceed call on to
 * FlowDaoJpa.findSubsetOfFlowsWithPendingEncryptionState_aroundBody186.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure187 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure187(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target is cast from args[0]; state[1] and state[2] are each unboxed to int, state[3] is
    // a raw List, and state[4] is the JoinPoint.
    return FlowDaoJpa.findSubsetOfFlowsWithPendingEncryptionState_aroundBody186((FlowDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), (List)state[3], (JoinPoint)state[4]);
  }
}
