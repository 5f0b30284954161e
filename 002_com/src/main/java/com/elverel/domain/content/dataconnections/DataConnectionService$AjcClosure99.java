/*
 * Around-advice closure that resumes updateConnectionsImpl_aroundBody98 with the progress handler,
 * the user, the update callback, the connection list and the join point stored in its state array.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataConnectionService$AjcClosure99 extends AroundClosure
{
  public Object run(Object[] args)
  {
    Object[] state = this.state;

    // All seven values come from state, so the args given to run are ignored; the list is passed
    // on as a raw List.
    return DataConnectionService.updateConnectionsImpl_aroundBody98((DataConnectionService)state[0], (DataConnectionService)state[1], (IJobProgressHandler)state[2], (IAuthenticatedUser)state[3], (DataConnectionService.IUpdateConnections)state[4], (List)state[5], (JoinPoint)state[6]);
  }

  public DataConnectionService$AjcClosure99(Object[] args)
  {
    super(args);
  }
}
