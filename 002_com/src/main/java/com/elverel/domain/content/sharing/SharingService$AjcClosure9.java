/*
 * Resumes saveShareData for around advice by passing the five captured state slots to the static
 * body method and returning its result.
 */
package com.elverel.domain.content.sharing;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that proceeds to the woven saveShareData body.
 */
public class SharingService$AjcClosure9 extends AroundClosure {
  public SharingService$AjcClosure9(final Object[] preInitializationState) {
    super(preInitializationState);
  }

  @Override
  public Object run(final Object[] args) {
    final Object[] _state = this.state;
    // Slots 0 and 1 are both SharingService and no slot is primitive, so every value is cast
    // directly without Conversions.
    return
        SharingService
            .saveShareData_aroundBody8((SharingService) _state[0], (SharingService) _state[1], (IAuthenticatedUser) _state[2],
                (SharingContentActionParameters) _state[3], (org.aspectj.lang.JoinPoint) _state[4]);
  }
}
