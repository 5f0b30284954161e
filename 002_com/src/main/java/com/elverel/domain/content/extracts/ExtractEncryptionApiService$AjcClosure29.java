/*
 * AspectJ around closure that proceeds into performAction_aroundBody28 with every value, including
 * two service references, read from its saved state array.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.publishing.ISiteResourceWithExtracts;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractEncryptionApiService$AjcClosure29 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure29(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // The seven slots must keep this order and these types or the casts throw; arguments is not
    // read, and run returns null because the body returns nothing.
    ExtractEncryptionApiService.performAction_aroundBody28((ExtractEncryptionApiService)state[0], (ExtractEncryptionApiService)state[1], (IPendingItemsTracker)state[2], (ISiteResourceWithExtracts)state[3], (ContentAction)state[4], (IAuthenticatedUser)state[5], (JoinPoint)state[6]);
    return null;
  }
}
