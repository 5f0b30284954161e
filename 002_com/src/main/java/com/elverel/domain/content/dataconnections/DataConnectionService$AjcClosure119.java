/*
 * Holds the arguments of a deferred updateConnectionsImpl_aroundBody118 call until around advice
 * proceeds by calling run.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure119 extends AroundClosure {
  public DataConnectionService$AjcClosure119(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // Every slot is read from the stored array in order: instance, progress handler, user,
    // updater, list and join point.
    return DataConnectionService.updateConnectionsImpl_aroundBody118((DataConnectionService)state[0], ((IJobProgressHandler)state[1]), ((IAuthenticatedUser)state[2]), ((DataConnectionService.IUpdateConnections)state[3]), ((List)state[4]), ((JoinPoint)state[5]));
  }
}
