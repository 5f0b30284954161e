/*
 * Around-advice closure that calls FlowDaoJpa.findFlowsWithUnencryptedExtracts_aroundBody180 from
 * its captured state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure181 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure181(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Slot 0 is the target, slot 1 the Integer argument and slot 2 the JoinPoint; args from run
    // are not read.
    return FlowDaoJpa.findFlowsWithUnencryptedExtracts_aroundBody180((FlowDaoJpa)state[0], (Integer)state[1], (JoinPoint)state[2]);
  }
}
