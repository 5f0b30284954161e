/*
 * Defers a getDataConnectionsCount_aroundBody150 call until around advice invokes run.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure151 extends AroundClosure {
  public DataConnectionService$AjcClosure151(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // All slots come from the stored array. The id is unboxed to int going in, and the int result
    // is boxed by Conversions.intObject coming out.
    return Conversions.intObject(DataConnectionService.getDataConnectionsCount_aroundBody150((DataConnectionService)state[0], ((IAuthenticatedUser)state[1]), Conversions.intValue(state[2]), ((JoinPoint)state[3])));
  }
}
