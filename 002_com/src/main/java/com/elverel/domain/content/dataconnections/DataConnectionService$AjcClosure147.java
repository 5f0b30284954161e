/*
 * Defers a getExistingDataConnectionIds_aroundBody146 call until around advice resumes it through
 * run.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure147 extends AroundClosure {
  public DataConnectionService$AjcClosure147(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // Every argument is taken from the stored array, including the instance in slot 0.
    return DataConnectionService.getExistingDataConnectionIds_aroundBody146((DataConnectionService)state[0], ((IAuthenticatedUser)state[1]), ((Collection)state[2]), ((JoinPoint)state[3]));
  }
}
