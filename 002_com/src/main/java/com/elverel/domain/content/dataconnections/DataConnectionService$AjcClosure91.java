/*
 * Around-advice closure that forwards to getDataConnectionsByOwnerAndClass_aroundBody90, taking
 * every argument from the state array captured at construction.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure91 extends AroundClosure
{
  public Object run(Object[] args)
  {
    Object[] state = this.state;

    // Slots 0 and 1 are both cast to the service type, and the int at slot 2 is unboxed with
    // Conversions.intValue before the call.
    return DataConnectionService.getDataConnectionsByOwnerAndClass_aroundBody90((DataConnectionService)state[0], (DataConnectionService)state[1], Conversions.intValue(state[2]), (String)state[3], (IDataConnection.OwnerType)state[4], (JoinPoint)state[5]);
  }

  public DataConnectionService$AjcClosure91(Object[] args)
  {
    super(args);
  }
}
