/*
 * Around-advice closure whose run hands a proceed call on to
 * FlowDaoJpa.setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody162.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure163 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure163(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target comes from args[0]; the boxed state[1] is unboxed by Conversions.intValue to fit
    // the int parameter, and the JoinPoint comes from state[2].
    return FlowDaoJpa.setPendingExtractEncryptionStateForEnforcedEncryption_aroundBody162((FlowDaoJpa)args[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
  }
}
