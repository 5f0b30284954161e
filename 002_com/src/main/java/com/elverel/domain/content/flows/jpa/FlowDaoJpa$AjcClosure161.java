/*
 * Around-advice closure whose run hands a proceed call on to
 * FlowDaoJpa.findByThumbnailId_aroundBody160, using only captured state.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure161 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure161(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The receiver comes from state[0] rather than from args, so the target is fixed when the
    // closure is built.
    return FlowDaoJpa.findByThumbnailId_aroundBody160((FlowDaoJpa)state[0], (String)state[1], (JoinPoint)state[2]);
  }
}
