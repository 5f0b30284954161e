/*
 * Defers a getExistingDataConnectionIds_aroundBody144 call until around advice resumes it through
 * run.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure145 extends AroundClosure {
  public DataConnectionService$AjcClosure145(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // Slot 0 comes from run's argument; the user, the candidate id collection and the join point
    // come from the stored state.
    return DataConnectionService.getExistingDataConnectionIds_aroundBody144((DataConnectionService)_state[0], ((IAuthenticatedUser)state[1]), ((Collection)state[2]), ((JoinPoint)state[3]));
  }
}
