/*
 * Lets around advice resume an updateFlow call. The stored state, including the servlet request,
 * is replayed into updateFlow_aroundBody28.
 */
package com.elverel.api.rest.flows;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiFlowController$AjcClosure29 extends AroundClosure
{
    public RestApiFlowController$AjcClosure29(Object[] args)
    {
        super(args);
    }
    
    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // The state must hold seven entries, with the controller first and the JoinPoint last. The
        // args array passed to run is not used.
        return RestApiFlowController.updateFlow_aroundBody28((RestApiFlowController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (TsRequest) state[4], (HttpServletRequest) state[5], (JoinPoint) state[6]);
    }
}
