/*
 * AspectJ around closure that proceeds into performAction_aroundBody10, taking every value,
 * including two service references, from its saved state array.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.publishing.ISiteResourceWithExtracts;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractEncryptionApiService$AjcClosure11 extends AroundClosure {
  public ExtractEncryptionApiService$AjcClosure11(Object[] state) {
    super(state);
  }

  public Object run(Object[] arguments) {
    Object[] state = this.state;
    // Nothing is read from arguments, so a target passed to proceed has no effect here; state[0]
    // and state[1] must both be ExtractEncryptionApiService instances or the cast throws
    // ClassCastException.
    ExtractEncryptionApiService.performAction_aroundBody10((ExtractEncryptionApiService)state[0], (ExtractEncryptionApiService)state[1], (IPendingItemsTracker)state[2], (ISiteResourceWithExtracts)state[3], (ContentAction)state[4], (IAuthenticatedUser)state[5], (JoinPoint)state[6]);
    return null;
  }
}
