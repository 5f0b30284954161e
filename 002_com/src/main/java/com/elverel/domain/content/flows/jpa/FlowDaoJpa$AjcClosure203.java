/*
 * Around-advice closure whose run hands a proceed call on to
 * FlowDaoJpa.setPendingRekeyEncryptionStateForEncryptedFlowExtracts_aroundBody202.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure203 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure203(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target is cast from args[0], the Integer argument stays boxed from state[1], and
    // state[2] supplies the JoinPoint.
    return FlowDaoJpa.setPendingRekeyEncryptionStateForEncryptedFlowExtracts_aroundBody202((FlowDaoJpa)args[0], (Integer)state[1], (JoinPoint)state[2]);
  }
}
