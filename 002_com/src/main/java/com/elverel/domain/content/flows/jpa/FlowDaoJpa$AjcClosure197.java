/*
 * Around-advice closure that calls FlowDaoJpa.getExtractEncryptionState_aroundBody196 using only
 * its captured state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure197 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure197(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Here the target is state[0] rather than args[0], and state[1] is unboxed to int.
    return FlowDaoJpa.getExtractEncryptionState_aroundBody196((FlowDaoJpa)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
  }
}
