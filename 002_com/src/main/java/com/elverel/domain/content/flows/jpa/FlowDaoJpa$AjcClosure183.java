/*
 * Around-advice closure whose run hands a proceed call on to
 * FlowDaoJpa.findFlowsByExtractEncryptionState_aroundBody182.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure183 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure183(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target is cast from args[0]; state[1] is kept as Integer, state[2] is cast to
    // ExtractEncryptionState, and state[3] holds the JoinPoint.
    return FlowDaoJpa.findFlowsByExtractEncryptionState_aroundBody182((FlowDaoJpa)args[0], (Integer)state[1], (ExtractEncryptionState)state[2], (JoinPoint)state[3]);
  }
}
