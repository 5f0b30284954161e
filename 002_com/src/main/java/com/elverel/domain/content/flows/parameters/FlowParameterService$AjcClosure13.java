/*
 * Runs the void validateSiteSettingsForFlowRun body when an around advice proceeds, using the
 * captured user, an int and the join point.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure13 extends AroundClosure {
    public FlowParameterService$AjcClosure13(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target is taken from args[0], and state[2] is unboxed to an int for the body's
        // primitive parameter.
        FlowParameterService.validateSiteSettingsForFlowRun_aroundBody12((FlowParameterService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        // The body returns nothing, so the advice's proceed call receives null.
        return null;
    }
}
