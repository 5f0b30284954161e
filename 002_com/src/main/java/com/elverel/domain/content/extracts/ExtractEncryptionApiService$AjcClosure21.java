/*
 * AspectJ around closure that proceeds into performExtractEncryptionActionOnFlowDraft_aroundBody20
 * using only values captured in its state array.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractEncryptionApiService$AjcClosure21 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure21(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // The target is state[0], so the arguments passed to proceed are not consulted; state[1] must
    // hold a boxed int for Conversions.intValue.
    ExtractEncryptionApiService.performExtractEncryptionActionOnFlowDraft_aroundBody20((ExtractEncryptionApiService)state[0], Conversions.intValue(state[1]), (ContentAction)state[2], (IAuthenticatedUser)state[3], (JoinPoint)state[4]);
    return null;
  }
}
