/*
 * Defers a findIdsByFlowIds_aroundBody134 call until around advice invokes run, then passes back
 * the body's result.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure135 extends AroundClosure {
  public DataConnectionService$AjcClosure135(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // The instance is read from slot 0 of run's argument. The two int values in slots 3 and 4 are
    // unboxed by Conversions.intValue, so those slots must hold boxed numbers.
    return DataConnectionService.findIdsByFlowIds_aroundBody134((DataConnectionService)_state[0], ((IAuthenticatedUser)state[1]), ((Collection)state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), ((JoinPoint)state[5]));
  }
}
