/*
 * AspectJ around closure that proceeds into performAction_aroundBody4, passing two service
 * references and then tracker, resource, action, user and join point from state.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.publishing.ISiteResourceWithExtracts;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractEncryptionApiService$AjcClosure5 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure5(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // arguments is not read; the seven state slots must match these casts in order, and null is
    // returned because the body returns nothing.
    ExtractEncryptionApiService.performAction_aroundBody4((ExtractEncryptionApiService)state[0], (ExtractEncryptionApiService)state[1], (IPendingItemsTracker)state[2], (ISiteResourceWithExtracts)state[3], (ContentAction)state[4], (IAuthenticatedUser)state[5], (JoinPoint)state[6]);
    return null;
  }
}
