/*
 * Around-advice closure that calls FlowDaoJpa.findFlowsByExtractEncryptionState_aroundBody184 with
 * the target and arguments drawn from captured state.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure185 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure185(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Each slot is cast to its parameter type in order, with the JoinPoint last at index 3.
    return FlowDaoJpa.findFlowsByExtractEncryptionState_aroundBody184((FlowDaoJpa)state[0], (Integer)state[1], (ExtractEncryptionState)state[2], (JoinPoint)state[3]);
  }
}
