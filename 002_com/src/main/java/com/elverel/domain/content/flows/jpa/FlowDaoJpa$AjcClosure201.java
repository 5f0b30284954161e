/*
 * Around-advice closure that calls FlowDaoJpa.getExtractEncryptionStats_aroundBody200 from its
 * captured state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure201 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure201(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Slot 0 supplies the target, so the call does not depend on the arguments passed to run.
    return FlowDaoJpa.getExtractEncryptionStats_aroundBody200((FlowDaoJpa)state[0], (Integer)state[1], (JoinPoint)state[2]);
  }
}
