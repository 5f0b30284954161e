/*
 * Defers a findIdsByFlowIds_aroundBody136 call until around advice invokes run, then passes back
 * the body's result.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure137 extends AroundClosure {
  public DataConnectionService$AjcClosure137(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // All slots come from the stored array. The two int values in slots 3 and 4 are unboxed with
    // Conversions.intValue before the call.
    return DataConnectionService.findIdsByFlowIds_aroundBody136((DataConnectionService)state[0], ((IAuthenticatedUser)state[1]), ((Collection)state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), ((JoinPoint)state[5]));
  }
}
