/*
 * Unpacks seven captured state slots into a call on the static getShareUrl body so around advice
 * can proceed, and returns that call's result.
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
public class SharingService$AjcClosure79 extends AroundClosure {
  public SharingService$AjcClosure79(final Object[] preInitializationState) {
    super(preInitializationState);
  }

  @Override
  public Object run(final Object[] args) {
    final Object[] _state = this.state;
    // The proceed args are never used; Conversions turns slot 3 into an int and slot 5 into a
    // boolean.
    return SharingService.getShareUrl_aroundBody78((SharingService) _state[0], (IAuthenticatedUser) _state[1], (String) _state[2],
        Conversions.intValue(_state[3]), (Map) _state[4], Conversions.booleanValue(_state[5]), (org.aspectj.lang.JoinPoint) _state[6]);
  }
}
