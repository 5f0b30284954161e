/*
 * Around-advice closure whose run hands a proceed call on to
 * FlowDaoJpa.findBySitePaged_aroundBody24 with the captured arguments.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowDaoJpa$AjcClosure25 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure25(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target is cast from args[0]; the three int parameters are each unboxed from state slots
    // 1 to 3, and the JoinPoint is in slot 4.
    return FlowDaoJpa.findBySitePaged_aroundBody24((FlowDaoJpa)args[0], Conversions.intValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint)state[4]);
  }
}
