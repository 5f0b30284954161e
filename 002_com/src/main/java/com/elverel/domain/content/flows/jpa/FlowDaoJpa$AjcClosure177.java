/*
 * Around-advice closure that calls FlowDaoJpa.findFlowsWithEncryptedExtracts_aroundBody176 using
 * only its captured state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure177 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure177(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target is taken from state[0], so the result does not depend on what is passed to run.
    return FlowDaoJpa.findFlowsWithEncryptedExtracts_aroundBody176((FlowDaoJpa)state[0], (Integer)state[1], (JoinPoint)state[2]);
  }
}
