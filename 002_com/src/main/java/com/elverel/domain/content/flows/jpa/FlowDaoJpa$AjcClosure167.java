/*
 * Around-advice closure whose run hands a proceed call on to
 * FlowDaoJpa.unsetPendingExtractEncryptionStateOnSite_aroundBody166.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure167 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure167(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // The target comes from args[0]; state[1] is cast to Integer rather than unboxed, so it stays
    // an object, and state[2] is cast to ExtractEncryptionState.
    return FlowDaoJpa.unsetPendingExtractEncryptionStateOnSite_aroundBody166((FlowDaoJpa)args[0], (Integer)state[1], (ExtractEncryptionState)state[2], (JoinPoint)state[3]);
  }
}
