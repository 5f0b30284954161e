/*
 * Lets around advice resume a getFlowPermissions call. The servlet request and response are passed
 * through from the stored state to getFlowPermissions_aroundBody14.
 */
package com.elverel.api.rest.flows;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiFlowController$AjcClosure15 extends AroundClosure
{
    public RestApiFlowController$AjcClosure15(Object[] args)
    {
        super(args);
    }
    
    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // The state must hold seven entries, the controller through the JoinPoint. The args given
        // to run are not consulted.
        return RestApiFlowController.getFlowPermissions_aroundBody14((RestApiFlowController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (HttpServletRequest) state[4], (HttpServletResponse) state[5], (JoinPoint) state[6]);
    }
}
