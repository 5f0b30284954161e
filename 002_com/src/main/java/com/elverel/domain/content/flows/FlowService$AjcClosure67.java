/*
 * AspectJ around closure that calls setFlowName_aroundBody66 with seven captured state entries and
 * returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure67 extends AroundClosure {
  public FlowService$AjcClosure67(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // Argument layout matches FlowService$AjcClosure65, except that state[0] rather than run's
    // args supplies the service; the Flow is at state[4].
    FlowService.setFlowName_aroundBody66((FlowService) state[0],
            (IAuthenticatedUser) state[1], Conversions.intValue(state[2]),
            (String) state[3], (Flow) state[4], (String) state[5],
            (JoinPoint) state[6]);
    return null;
  }
}
