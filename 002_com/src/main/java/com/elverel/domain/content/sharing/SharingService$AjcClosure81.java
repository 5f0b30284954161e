/*
 * Proceeds with deleteSharedActionForDeletedContent on behalf of around advice by spreading the
 * six captured state slots over the static body method's parameters.
 */
package com.elverel.domain.content.sharing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around-advice closure that proceeds to the woven deleteSharedActionForDeletedContent body.
 */
public class SharingService$AjcClosure81 extends AroundClosure {
  public SharingService$AjcClosure81(final Object[] preInitializationState) {
    super(preInitializationState);
  }

  @Override
  public Object run(final Object[] args) {
    final Object[] _state = this.state;
    // Slots 0 and 1 are both SharingService, slots 2 and 4 are unboxed to int, and args is not
    // read.
    SharingService
        .deleteSharedActionForDeletedContent_aroundBody80((SharingService) _state[0], (SharingService) _state[1],
            Conversions.intValue(_state[2]), (String) _state[3], Conversions.intValue(_state[4]), (org.aspectj.lang.JoinPoint) _state[5]);
    return null;
  }
}
