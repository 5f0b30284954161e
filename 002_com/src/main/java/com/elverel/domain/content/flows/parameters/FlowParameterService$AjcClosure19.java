/*
 * Runs the void updateServerSetting body when an around advice proceeds, taking the target and
 * every argument from captured state.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.core.configuration.GlobalSetting;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowParameterService$AjcClosure19 extends AroundClosure {
    public FlowParameterService$AjcClosure19(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target is state[0], and args is never read. state[3] is passed as a boxed Boolean
        // without unboxing, and null is returned because the body is void.
        FlowParameterService.updateServerSetting_aroundBody18((FlowParameterService) state[0], (IAuthenticatedUser) state[1], (GlobalSetting.Setting) state[2], (Boolean) state[3], (JoinPoint) state[4]);
        return null;
    }
}
