/*
 * Lets around advice resume an updateFlowConnection call by replaying stored state into
 * updateFlowConnection_aroundBody12.
 */
package com.elverel.api.rest.flows;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiFlowController$AjcClosure13 extends AroundClosure
{
    public RestApiFlowController$AjcClosure13(Object[] args)
    {
        super(args);
    }
    
    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // Slots 3 and 4 are both Strings, so their order in the state array decides which value
        // reaches which parameter. A swap would not raise a cast error.
        return RestApiFlowController.updateFlowConnection_aroundBody12((RestApiFlowController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (String) state[4], (TsRequest) state[5], (JoinPoint) state[6]);
    }
}
