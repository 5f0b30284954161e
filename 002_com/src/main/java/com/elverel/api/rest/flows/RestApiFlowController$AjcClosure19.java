/*
 * Lets around advice resume a downloadFlow call, passing the stored request and response to
 * downloadFlow_aroundBody18.
 */
package com.elverel.api.rest.flows;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiFlowController$AjcClosure19 extends AroundClosure
{
    public RestApiFlowController$AjcClosure19(Object[] args)
    {
        super(args);
    }
    
    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // The body returns nothing and writes any output through the response in slot 5.
        RestApiFlowController.downloadFlow_aroundBody18((RestApiFlowController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (HttpServletRequest) state[4], (HttpServletResponse) state[5], (JoinPoint) state[6]);
        // run must return an Object, so after the void body it returns null.
        return null;
    }
}
