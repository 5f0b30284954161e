package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around-advice closure that proceeds to the woven getShareUrl body.
 * The target instance is taken from the proceed arguments, the rest from the captured state.
 */
public class SharingService$AjcClosure77 extends AroundClosure {
  public SharingService$AjcClosure77(final Object[] preInitializationState) {
    super(preInitializationState);
  }

  @Override
  public Object run(final Object[] args) {
    final Object[] _state = this.state;
    // args[0] supplies the target, so an advice may proceed on another instance. State slot 0 is
    // skipped, while slots 1 to 6 keep the captured arguments in order.
    return SharingService.getShareUrl_aroundBody76((SharingService) args[0], (IAuthenticatedUser) _state[1], (String) _state[2],
        Conversions.intValue(_state[3]), (Map) _state[4], Conversions.booleanValue(_state[5]), (org.aspectj.lang.JoinPoint) _state[6]);
  }
}
