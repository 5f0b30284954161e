package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * AspectJ closure for PostPersistActivity.verifyStorageQuota().
 */
public class PostPersistActivity$AjcClosure65 extends AroundClosure {

  public PostPersistActivity$AjcClosure65(Object[] state) {
    super(state);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // Slot 4 is held boxed in the Object array, so Conversions.intValue unboxes it for the int
    // parameter.
    PostPersistActivity.verifyStorageQuota_aroundBody64(
        (PostPersistActivity)state[0],
        (ISiteService) state[1],
        (IAuthenticatedUser) state[2],
        (Long) state[3],
        Conversions.intValue(state[4]),
        (String) state[5],
        (JoinPoint) state[6]
    );
    // The body is void, so run returns null.
    return null;
  }
}
