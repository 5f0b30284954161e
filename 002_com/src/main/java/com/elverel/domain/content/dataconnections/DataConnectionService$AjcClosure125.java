/*
 * Keeps the arguments of a deferred getDataConnectionsByOwnerAndClass_aroundBody124 call for
 * around advice to resume with run.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure125 extends AroundClosure {
  public DataConnectionService$AjcClosure125(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // Slots 0 and 1 are both DataConnectionService instances. The owner id is unboxed to int, and
    // the class name and owner type are passed on as stored.
    return DataConnectionService.getDataConnectionsByOwnerAndClass_aroundBody124((DataConnectionService)state[0], ((DataConnectionService)state[1]), Conversions.intValue(state[2]), ((String)state[3]), ((IDataConnection.OwnerType)state[4]), ((JoinPoint)state[5]));
  }
}
