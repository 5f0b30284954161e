/*
 * Defers a removeDCPasswordsForNonManagedOAuth_aroundBody108 call until around advice calls run.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure109 extends AroundClosure {
  public DataConnectionService$AjcClosure109(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // The instance comes from slot 0 of run's argument, the user and list from the stored state.
    DataConnectionService.removeDCPasswordsForNonManagedOAuth_aroundBody108((DataConnectionService)_state[0], ((IAuthenticatedUser)state[1]), ((List)state[2]), ((JoinPoint)state[3]));
    // The body returns nothing, so run hands back null.
    return null;
  }
}
