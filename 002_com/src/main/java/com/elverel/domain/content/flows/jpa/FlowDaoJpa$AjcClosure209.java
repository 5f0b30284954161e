/*
 * Around-advice closure that calls FlowDaoJpa.getStorageUsed_aroundBody208 from its captured
 * state.
 */
package com.elverel.domain.content.flows.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure209 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure209(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target is taken from state[0] instead of args[0], so it is the one captured when the
    // closure was built.
    return FlowDaoJpa.getStorageUsed_aroundBody208((FlowDaoJpa)state[0], (Set)state[1], (JoinPoint)state[2]);
  }
}
