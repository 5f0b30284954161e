/*
 * Lets around advice resume getShareUrl by unpacking the captured state array into a call on the
 * static body method and returning that call's result.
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
public class SharingService$AjcClosure7 extends AroundClosure {
  public SharingService$AjcClosure7(final Object[] preInitializationState) {
    super(preInitializationState);
  }

  @Override
  public Object run(final Object[] args) {
    final Object[] _state = this.state;
    // Slots 0 and 1 both hold a SharingService; slots 4 and 6 are unboxed to int and boolean, and
    // args is not read.
    return
        SharingService
            .getShareUrl_aroundBody6((SharingService) _state[0], (SharingService) _state[1], (IAuthenticatedUser) _state[2],
                (String) _state[3], Conversions.intValue(_state[4]), (Map) _state[5], Conversions.booleanValue(_state[6]),
                (org.aspectj.lang.JoinPoint) _state[7]);
  }
}
