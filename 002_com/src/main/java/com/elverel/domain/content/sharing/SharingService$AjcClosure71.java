package com.elverel.domain.content.sharing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around-advice closure that proceeds to the woven deleteSharedActionForDeletedContent body.
 * The target instance is taken from the proceed arguments, the rest from the captured state.
 */
public class SharingService$AjcClosure71 extends AroundClosure {
  public SharingService$AjcClosure71(final Object[] preInitializationState) {
    super(preInitializationState);
  }

  @Override
  public Object run(final Object[] args) {
    final Object[] _state = this.state;
    // The target comes from args[0] rather than the state, so advice that passes a different
    // instance to proceed redirects the call. State slot 0 is not read.
    SharingService
        .deleteSharedActionForDeletedContent_aroundBody70((SharingService) args[0], Conversions.intValue(_state[1]),
            (String) _state[2], Conversions.intValue(_state[3]), (org.aspectj.lang.JoinPoint) _state[4]);
    return null;
  }
}
