/*
 * Defers a getDataConnection_aroundBody142 call so around advice can proceed with it by calling
 * run.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure143 extends AroundClosure {
  public DataConnectionService$AjcClosure143(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // Slots 0 and 1 both hold DataConnectionService instances. The connection id in slot 3 is
    // unboxed to int before the call.
    return DataConnectionService.getDataConnection_aroundBody142((DataConnectionService)state[0], ((DataConnectionService)state[1]), ((IAuthenticatedUser)state[2]), Conversions.intValue(state[3]), ((JoinPoint)state[4]));
  }
}
