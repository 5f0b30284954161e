/*
 * Around-advice closure whose run hands a proceed call on to
 * FlowDaoJpa.getStorageUsed_aroundBody206.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure207 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure207(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target comes from args[0]; the raw Set argument is cast from state[1] and the JoinPoint
    // from state[2].
    return FlowDaoJpa.getStorageUsed_aroundBody206((FlowDaoJpa)args[0], (Set)state[1], (JoinPoint)state[2]);
  }
}
