/*
 * AspectJ around closure that calls updateOutputStepsWithDatasources_aroundBody84 with six
 * captured state entries and returns null.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure85 extends AroundClosure {
  public FlowService$AjcClosure85(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = this.state;
    // After the service at state[0], a FlowStepHelper from state[1] is passed before the user;
    // state[3] is unboxed to int and state[4] is a raw List.
    FlowService.updateOutputStepsWithDatasources_aroundBody84(
            (FlowService) state[0], (FlowStepHelper) state[1],
            (IAuthenticatedUser) state[2], Conversions.intValue(state[3]),
            (List) state[4], (JoinPoint) state[5]);
    return null;
  }
}
