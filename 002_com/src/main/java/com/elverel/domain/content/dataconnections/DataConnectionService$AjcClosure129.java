/*
 * Keeps the arguments of a deferred getResourceForDataConnection_aroundBody128 call until run
 * resumes it.
 */
package com.elverel.domain.content.dataconnections;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure129 extends AroundClosure {
  public DataConnectionService$AjcClosure129(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // The instance, entity and join point are all taken from the stored array.
    return DataConnectionService.getResourceForDataConnection_aroundBody128((DataConnectionService)state[0], ((com.elverel.domain.content.dataconnections.entity.DataConnection)state[1]), ((JoinPoint)state[2]));
  }
}
