/*
 * AspectJ around closure that proceeds into performAction_aroundBody2, reading the service,
 * tracker, resource, action, user and join point from saved state.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.publishing.ISiteResourceWithExtracts;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractEncryptionApiService$AjcClosure3 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure3(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // This state holds six entries with a single service at state[0], so the indices differ from
    // the seven-slot performAction closures; arguments is not read, and null is returned.
    ExtractEncryptionApiService.performAction_aroundBody2((ExtractEncryptionApiService)state[0], (IPendingItemsTracker)state[1], (ISiteResourceWithExtracts)state[2], (ContentAction)state[3], (IAuthenticatedUser)state[4], (JoinPoint)state[5]);
    return null;
  }
}
