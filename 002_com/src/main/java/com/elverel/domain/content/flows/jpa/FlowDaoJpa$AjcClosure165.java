/*
 * Around-advice closure that calls
 * FlowDaoJpa.setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody164 entirely from its
 * captured state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure165 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure165(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target is state[0], and state[1] is unboxed to int, so the Object[] passed to run plays
    // no part in the call.
    return FlowDaoJpa.setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody164((FlowDaoJpa)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
  }
}
