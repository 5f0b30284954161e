/*
 * Around-advice closure whose run hands a proceed call on to
 * FlowDaoJpa.getExtractEncryptionState_aroundBody194 with the captured arguments.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure195 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure195(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target is cast from args[0], the boxed state[1] is unboxed by Conversions.intValue, and
    // state[2] is the JoinPoint.
    return FlowDaoJpa.getExtractEncryptionState_aroundBody194((FlowDaoJpa)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
  }
}
