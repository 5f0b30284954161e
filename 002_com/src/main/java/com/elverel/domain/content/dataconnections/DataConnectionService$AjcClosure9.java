/*
 * Around-advice closure that lets AspectJ advice proceed into
 * DataConnectionService.findByFlowId_aroundBody8 with the call's arguments.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure9 extends AroundClosure
{
  public Object run(Object[] args)
  {
    Object[] state = this.state;

    // The service comes from run's own args, and the rest from the captured state;
    // Conversions.intValue unboxes the stored int.
    return DataConnectionService.findByFlowId_aroundBody8((DataConnectionService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
  }

  public DataConnectionService$AjcClosure9(Object[] args)
  {
    super(args);
  }
}
