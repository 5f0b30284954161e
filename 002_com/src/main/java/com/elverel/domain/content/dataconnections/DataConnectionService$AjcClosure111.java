/*
 * Defers a removeDCPasswordsForNonManagedOAuth_aroundBody110 call until around advice calls run.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure111 extends AroundClosure {
  public DataConnectionService$AjcClosure111(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // Instance, user, list and join point are all read from the stored array rather than from
    // run's argument.
    DataConnectionService.removeDCPasswordsForNonManagedOAuth_aroundBody110((DataConnectionService)state[0], ((IAuthenticatedUser)state[1]), ((List)state[2]), ((JoinPoint)state[3]));
    // The body has no result, so null is returned.
    return null;
  }
}
