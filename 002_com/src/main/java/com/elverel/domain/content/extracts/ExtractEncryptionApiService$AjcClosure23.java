/*
 * AspectJ around closure that proceeds into performAction_aroundBody22, passing two service
 * references followed by tracker, resource, action, user and join point from saved state.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.publishing.ISiteResourceWithExtracts;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractEncryptionApiService$AjcClosure23 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure23(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // Every value comes from state and none from arguments; a wrong type in any of the seven slots
    // surfaces as a ClassCastException here. Returns null for the body that returns nothing.
    ExtractEncryptionApiService.performAction_aroundBody22((ExtractEncryptionApiService)state[0], (ExtractEncryptionApiService)state[1], (IPendingItemsTracker)state[2], (ISiteResourceWithExtracts)state[3], (ContentAction)state[4], (IAuthenticatedUser)state[5], (JoinPoint)state[6]);
    return null;
  }
}
