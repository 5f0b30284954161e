/*
 * Lets around advice resume a cancelFlowRun call by replaying the stored state into
 * cancelFlowRun_aroundBody26.
 */
package com.elverel.api.rest.flows;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiFlowController$AjcClosure27 extends AroundClosure
{
    public RestApiFlowController$AjcClosure27(Object[] args)
    {
        super(args);
    }
    
    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // Slots 0 to 4 of the state are used. The args given to run are ignored.
        return RestApiFlowController.cancelFlowRun_aroundBody26((RestApiFlowController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (JoinPoint) state[4]);
    }
}
