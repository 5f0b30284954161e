/*
 * Around-advice closure whose run hands a proceed call on to
 * FlowDaoJpa.setPendingExtractEncryptionStateForDisabledEncryption_aroundBody170.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure171 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure171(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target is read from args[0], and the boxed state[1] goes through Conversions.intValue
    // because the body takes a primitive int.
    return FlowDaoJpa.setPendingExtractEncryptionStateForDisabledEncryption_aroundBody170((FlowDaoJpa)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
  }
}
