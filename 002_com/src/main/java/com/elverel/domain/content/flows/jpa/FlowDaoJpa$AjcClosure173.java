/*
 * Around-advice closure that calls
 * FlowDaoJpa.setPendingExtractEncryptionStateForDisabledEncryption_aroundBody172 from captured
 * state alone.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure173 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure173(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Here state[0] supplies the target instead of args[0]; state[1] is unboxed to int and
    // state[2] is the JoinPoint.
    return FlowDaoJpa.setPendingExtractEncryptionStateForDisabledEncryption_aroundBody172((FlowDaoJpa)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
  }
}
