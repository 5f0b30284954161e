/*
 * AspectJ around closure that lets advice proceed into performAction_aroundBody0 using values
 * saved in its state array.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.publishing.ISiteResourceWithExtracts;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractEncryptionApiService$AjcClosure1 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure1(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // The target comes from arguments[0], so proceed may swap it; state slots 1 to 5 must match
    // these casts in this order. Returns null because the body returns nothing.
    ExtractEncryptionApiService.performAction_aroundBody0((ExtractEncryptionApiService)arguments[0], (IPendingItemsTracker)state[1], (ISiteResourceWithExtracts)state[2], (ContentAction)state[3], (IAuthenticatedUser)state[4], (JoinPoint)state[5]);
    return null;
  }
}
