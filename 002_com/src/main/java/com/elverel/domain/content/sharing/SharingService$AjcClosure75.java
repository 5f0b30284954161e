/*
 * Resumes getShareUrl for around advice by reading the seven captured state slots and returning
 * whatever the static body method returns.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Around-advice closure that proceeds to the woven getShareUrl body.
 */
public class SharingService$AjcClosure75 extends AroundClosure {
  public SharingService$AjcClosure75(final Object[] preInitializationState) {
    super(preInitializationState);
  }

  @Override
  public Object run(final Object[] args) {
    final Object[] _state = this.state;
    // Slot 0 is the only SharingService here; slot 3 is unboxed to int, slot 5 to boolean, and
    // args is ignored.
    return SharingService.getShareUrl_aroundBody74((SharingService) _state[0], (IAuthenticatedUser) _state[1], (String) _state[2],
        Conversions.intValue(_state[3]), (Map) _state[4], Conversions.booleanValue(_state[5]), (org.aspectj.lang.JoinPoint) _state[6]);
  }
}
