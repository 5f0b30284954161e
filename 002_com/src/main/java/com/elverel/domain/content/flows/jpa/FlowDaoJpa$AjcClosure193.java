/*
 * Around-advice closure that calls
 * FlowDaoJpa.unsetPendingExtractEncryptionStateForFlow_aroundBody192 from captured state and boxes
 * its boolean result.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure193 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure193(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target comes from state[0], state[1] is unboxed to int, and the primitive boolean result
    // is wrapped by Conversions.booleanObject before it is returned.
    return Conversions.booleanObject(FlowDaoJpa.unsetPendingExtractEncryptionStateForFlow_aroundBody192((FlowDaoJpa)state[0], Conversions.intValue(state[1]), (ExtractEncryptionState)state[2], (JoinPoint)state[3]));
  }
}
