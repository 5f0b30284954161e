/*
 * AspectJ around closure that proceeds into
 * performExtractEncryptionActionOnFlowDraft_aroundBody18, with the service taken from the proceed
 * arguments.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractEncryptionApiService$AjcClosure19 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure19(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // state[0] is skipped because arguments[0] supplies the target; state[1] holds a boxed int
    // that Conversions.intValue unwraps, followed by the action, user and join point.
    ExtractEncryptionApiService.performExtractEncryptionActionOnFlowDraft_aroundBody18((ExtractEncryptionApiService)arguments[0], Conversions.intValue(state[1]), (ContentAction)state[2], (IAuthenticatedUser)state[3], (JoinPoint)state[4]);
    return null;
  }
}
