/*
 * Around-advice closure that continues into getDataConnectionsByOwnerAndClass_aroundBody92 when
 * the surrounding advice proceeds.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DataConnectionService$AjcClosure93 extends AroundClosure
{
  public Object run(Object[] args)
  {
    Object[] state = this.state;

    // The service is read from run's args, so advice may supply it; the int, the string, the owner
    // type and the join point come from state.
    return DataConnectionService.getDataConnectionsByOwnerAndClass_aroundBody92((DataConnectionService)args[0], Conversions.intValue(state[1]), (String)state[2], (IDataConnection.OwnerType)state[3], (JoinPoint)state[4]);
  }

  public DataConnectionService$AjcClosure93(Object[] args)
  {
    super(args);
  }
}
