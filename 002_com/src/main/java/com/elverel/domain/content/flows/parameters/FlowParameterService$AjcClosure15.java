/*
 * Runs the void validateSiteSettingsForFlowRun body when an around advice proceeds, reading the
 * target, user, int and join point from captured state.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterService$AjcClosure15 extends AroundClosure {
    public FlowParameterService$AjcClosure15(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target is fixed to state[0], unlike the variant that reads args[0], and state[2] is
        // unboxed to an int.
        FlowParameterService.validateSiteSettingsForFlowRun_aroundBody14((FlowParameterService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
