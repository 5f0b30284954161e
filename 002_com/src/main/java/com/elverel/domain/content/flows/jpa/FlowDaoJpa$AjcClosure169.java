/*
 * Around-advice closure that calls
 * FlowDaoJpa.unsetPendingExtractEncryptionStateOnSite_aroundBody168 with the target and arguments
 * all taken from captured state.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.domain.content.extracts.ExtractEncryptionState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowDaoJpa$AjcClosure169 extends AroundClosure
{
  public FlowDaoJpa$AjcClosure169(Object[] unpackedStates)
  {
    super(unpackedStates);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // State slots follow parameter order: 0 holds the target, 1 the Integer, 2 the encryption
    // state, and 3 the JoinPoint.
    return FlowDaoJpa.unsetPendingExtractEncryptionStateOnSite_aroundBody168((FlowDaoJpa)state[0], (Integer)state[1], (ExtractEncryptionState)state[2], (JoinPoint)state[3]);
  }
}
