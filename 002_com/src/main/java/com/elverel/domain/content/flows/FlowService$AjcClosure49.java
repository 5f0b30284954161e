/*
 * Wraps a deleteFlowInternal_aroundBody48 call in an AspectJ around closure, rebuilding the call's
 * arguments from the stored state array.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowService$AjcClosure49 extends AroundClosure {
    public FlowService$AjcClosure49(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The FlowService target is read from run's args[0], while the user, the unboxed int and
        // the join point come from state[1] to state[3]; run returns null.
        FlowService.deleteFlowInternal_aroundBody48((FlowService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
