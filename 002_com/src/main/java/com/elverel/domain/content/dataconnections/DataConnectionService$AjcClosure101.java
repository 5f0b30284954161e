/*
 * Holds the arguments of a deferred updateConnectionsImpl_aroundBody100 call, so around advice can
 * proceed with it later by calling run.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure101 extends AroundClosure {
  public DataConnectionService$AjcClosure101(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // Every argument comes from the stored array. Slots 0 and 1 are both cast to
    // DataConnectionService, followed by the progress handler, user, updater, list and join point,
    // in that order.
    return DataConnectionService.updateConnectionsImpl_aroundBody100((DataConnectionService)state[0], (DataConnectionService)state[1], ((IJobProgressHandler)state[2]), ((IAuthenticatedUser)state[3]), ((DataConnectionService.IUpdateConnections)state[4]), ((List)state[5]), ((JoinPoint)state[6]));
  }
}
