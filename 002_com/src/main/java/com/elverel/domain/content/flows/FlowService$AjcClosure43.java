/*
 * Resumes a flow deletion for around advice, taking the FlowService target from run's args.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure43 extends AroundClosure {
    public FlowService$AjcClosure43(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target is args[0] and state slot 0 is skipped; slot 1 is the user and slot 2 becomes
        // an int.
        FlowService.deleteFlow_aroundBody42((FlowService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
