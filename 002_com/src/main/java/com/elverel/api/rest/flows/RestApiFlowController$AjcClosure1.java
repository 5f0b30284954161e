/*
 * Lets AspectJ around advice resume an addFlowPermissions call. The constructor hands the argument
 * array to AroundClosure as its state, and run casts each stored entry back to its parameter type
 * and calls addFlowPermissions_aroundBody0.
 */
package com.elverel.api.rest.flows;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiFlowController$AjcClosure1 extends AroundClosure
{
    public RestApiFlowController$AjcClosure1(Object[] args)
    {
        super(args);
    }
    
    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // The args passed to run are ignored. State slots 0 to 7 must follow the target's
        // parameter order, with the controller first and the JoinPoint last, or a cast fails.
        return RestApiFlowController.addFlowPermissions_aroundBody0((RestApiFlowController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (TsRequest) state[4], (HttpServletRequest) state[5], (HttpServletResponse) state[6], (JoinPoint) state[7]);
    }
}
