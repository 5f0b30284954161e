/*
 * Defers a findConnectionFlagsForWorkbookIds_aroundBody138 call until around advice resumes it
 * through run.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure139 extends AroundClosure {
  public DataConnectionService$AjcClosure139(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // The instance is read from run's argument, while the user, the workbook id collection and the
    // join point come from the stored state.
    return DataConnectionService.findConnectionFlagsForWorkbookIds_aroundBody138((DataConnectionService)_state[0], ((IAuthenticatedUser)state[1]), ((Collection)state[2]), ((JoinPoint)state[3]));
  }
}
