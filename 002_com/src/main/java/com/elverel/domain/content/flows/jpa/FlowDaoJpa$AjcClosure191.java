/*
 * Around-advice closure whose run hands a proceed call on to
 * FlowDaoJpa.unsetPendingExtractEncryptionStateForFlow_aroundBody190 and returns its result as an
 * Object.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure191 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure191(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The body returns a primitive boolean, so Conversions.booleanObject boxes it to satisfy run's
    // Object return; the target comes from args[0].
    return Conversions.booleanObject(FlowDaoJpa.unsetPendingExtractEncryptionStateForFlow_aroundBody190((FlowDaoJpa)args[0], Conversions.intValue(state[1]), (ExtractEncryptionState)state[2], (JoinPoint)state[3]));
  }
}
