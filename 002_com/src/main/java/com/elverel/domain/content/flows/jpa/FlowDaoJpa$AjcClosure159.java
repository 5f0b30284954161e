/*
 * Around-advice closure whose run hands a proceed call on to
 * FlowDaoJpa.findByThumbnailId_aroundBody158 with the values it captured.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure159 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure159(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The receiver is cast from args[0], while the String argument and the JoinPoint come from
    // captured state slots 1 and 2.
    return FlowDaoJpa.findByThumbnailId_aroundBody158((FlowDaoJpa)args[0], (String)state[1], (JoinPoint)state[2]);
  }
}
