/*
 * Around-advice closure that calls getDataConnectionsByOwnerAndClass_aroundBody94 with arguments
 * restored from the captured state array.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure95 extends AroundClosure
{
  public Object run(Object[] args)
  {
    Object[] state = this.state;

    // All five arguments come from state, so any args passed to run are ignored; state[1] is
    // unboxed to an int.
    return DataConnectionService.getDataConnectionsByOwnerAndClass_aroundBody94((DataConnectionService)state[0], Conversions.intValue(state[1]), (String)state[2], (IDataConnection.OwnerType)state[3], (JoinPoint)state[4]);
  }

  public DataConnectionService$AjcClosure95(Object[] args)
  {
    super(args);
  }
}
