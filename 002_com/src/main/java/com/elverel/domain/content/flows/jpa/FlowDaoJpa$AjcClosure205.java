/*
 * Around-advice closure that calls
 * FlowDaoJpa.setPendingRekeyEncryptionStateForEncryptedFlowExtracts_aroundBody204 entirely from
 * captured state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure205 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure205(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Slot 0 is the target, slot 1 the Integer and slot 2 the JoinPoint; nothing is read from
    // args.
    return FlowDaoJpa.setPendingRekeyEncryptionStateForEncryptedFlowExtracts_aroundBody204((FlowDaoJpa)state[0], (Integer)state[1], (JoinPoint)state[2]);
  }
}
