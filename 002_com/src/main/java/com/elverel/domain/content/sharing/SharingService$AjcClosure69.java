/*
 * Lets around advice resume deleteSharedActionForDeletedContent: run unpacks the array captured at
 * the join point and hands each slot, in order, to the static body method.
 */
package com.elverel.domain.content.sharing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around-advice closure that proceeds to the woven deleteSharedActionForDeletedContent body.
 */
public class SharingService$AjcClosure69 extends AroundClosure {
  public SharingService$AjcClosure69(final Object[] preInitializationState) {
    super(preInitializationState);
  }

  @Override
  public Object run(final Object[] args) {
    final Object[] _state = this.state;
    // Only the captured state is read, never args; slots 1 and 3 hold boxed ints that
    // Conversions.intValue unwraps.
    SharingService
        .deleteSharedActionForDeletedContent_aroundBody68((SharingService) _state[0], Conversions.intValue(_state[1]),
            (String) _state[2], Conversions.intValue(_state[3]), (org.aspectj.lang.JoinPoint) _state[4]);
    return null;
  }
}
