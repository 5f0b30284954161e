/*
 * Lets around advice proceed with transferring flow ownership, taking the FlowService target from
 * run's args.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure35 extends AroundClosure {
    public FlowService$AjcClosure35(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // State slot 0 is unread; slot 1 is the user, and slots 2 and 3 are converted to int.
        FlowService.transferFlowsOwnership_aroundBody34((FlowService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
