/*
 * Defers a findIdsByDatasourceIds_aroundBody132 call until around advice invokes run.
 */
package com.elverel.domain.content.dataconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure133 extends AroundClosure {
  public DataConnectionService$AjcClosure133(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // Every argument, including the instance in slot 0, is read from the stored array rather than
    // from run's parameter.
    return DataConnectionService.findIdsByDatasourceIds_aroundBody132((DataConnectionService)state[0], ((IAuthenticatedUser)state[1]), ((Collection)state[2]), ((JoinPoint)state[3]));
  }
}
