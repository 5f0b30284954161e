/*
 * Around-advice closure that forwards to getDataConnectionsByOwnerAndClass_aroundBody96 using only
 * values from its captured state array.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure97 extends AroundClosure
{
  public Object run(Object[] args)
  {
    Object[] state = this.state;

    // The args given to run are unused; state slots 0 and 1 are both cast to the service type, and
    // slot 2 is unboxed to an int.
    return DataConnectionService.getDataConnectionsByOwnerAndClass_aroundBody96((DataConnectionService)state[0], (DataConnectionService)state[1], Conversions.intValue(state[2]), (String)state[3], (IDataConnection.OwnerType)state[4], (JoinPoint)state[5]);
  }

  public DataConnectionService$AjcClosure97(Object[] args)
  {
    super(args);
  }
}
