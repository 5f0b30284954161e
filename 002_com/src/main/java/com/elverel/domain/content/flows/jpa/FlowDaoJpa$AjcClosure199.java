/*
 * Around-advice closure whose run hands a proceed call on to
 * FlowDaoJpa.getExtractEncryptionStats_aroundBody198.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure199 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure199(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target comes from args[0], while the Integer argument and the JoinPoint are read from
    // state slots 1 and 2.
    return FlowDaoJpa.getExtractEncryptionStats_aroundBody198((FlowDaoJpa)args[0], (Integer)state[1], (JoinPoint)state[2]);
  }
}
