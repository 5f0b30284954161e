/*
 * Runs the void updateServerSetting body when an around advice proceeds, passing the captured
 * user, GlobalSetting.Setting, Boolean value and join point.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.core.configuration.GlobalSetting;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FlowParameterService$AjcClosure17 extends AroundClosure {
    public FlowParameterService$AjcClosure17(Object[] closureState) {
        super(closureState);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The target comes from args[0]. state[3] is cast to a boxed Boolean, not unboxed, so a
        // null value reaches the body as is. Null is returned because the body is void.
        FlowParameterService.updateServerSetting_aroundBody16((FlowParameterService) args[0], (IAuthenticatedUser) state[1], (GlobalSetting.Setting) state[2], (Boolean) state[3], (JoinPoint) state[4]);
        return null;
    }
}
