/*
 * Around-advice closure whose run hands a proceed call on to
 * FlowDaoJpa.findFlowsWithUnencryptedExtracts_aroundBody178.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure179 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure179(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target is cast from args[0], and the Integer argument stays boxed as it is read from
    // state[1].
    return FlowDaoJpa.findFlowsWithUnencryptedExtracts_aroundBody178((FlowDaoJpa)args[0], (Integer)state[1], (JoinPoint)state[2]);
  }
}
