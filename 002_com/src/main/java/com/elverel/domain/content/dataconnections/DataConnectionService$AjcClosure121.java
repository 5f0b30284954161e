/*
 * Keeps the arguments of a deferred getDataConnectionsByIds_aroundBody120 call and replays them
 * through run.
 */
package com.elverel.domain.content.dataconnections;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("all")
public class DataConnectionService$AjcClosure121 extends AroundClosure {
  public DataConnectionService$AjcClosure121(final Object[] state) {
    super(state);
  }
  
  public Object run(final Object[] _state) {
    Object[] state = super.state;
    // Slots 0 and 1 both hold DataConnectionService instances and are passed first, ahead of the
    // list.
    return DataConnectionService.getDataConnectionsByIds_aroundBody120((DataConnectionService)state[0], ((DataConnectionService)state[1]), ((List)state[2]), ((JoinPoint)state[3]));
  }
}
