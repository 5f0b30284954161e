/*
 * Around-advice closure whose run hands a proceed call on to
 * FlowDaoJpa.findFlowsWithEncryptedExtracts_aroundBody174.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure175 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure175(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target comes from args[0], the Integer argument from state[1], and the JoinPoint from
    // state[2].
    return FlowDaoJpa.findFlowsWithEncryptedExtracts_aroundBody174((FlowDaoJpa)args[0], (Integer)state[1], (JoinPoint)state[2]);
  }
}
