/*
 * Keeps the arguments of a deferred getDataConnectionsByIds_aroundBody106 call and replays them
 * when run is invoked.
 */
package com.elverel.domain.content.dataconnections;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure107 extends AroundClosure {
  public DataConnectionService$AjcClosure107(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // Slots 0 and 1 are both cast to DataConnectionService and passed first, then the id list and
    // join point.
    return DataConnectionService.getDataConnectionsByIds_aroundBody106((DataConnectionService)state[0], ((DataConnectionService)state[1]), ((List)state[2]), ((JoinPoint)state[3]));
  }
}
