/*
 * Lets around advice resume a downloadFlowRevision call. The stored state is passed to
 * downloadFlowRevision_aroundBody20.
 */
package com.elverel.api.rest.flows;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiFlowController$AjcClosure21 extends AroundClosure
{
    public RestApiFlowController$AjcClosure21(Object[] args)
    {
        super(args);
    }
    
    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // Slots 3 and 4 are two Strings, told apart only by position.
        RestApiFlowController.downloadFlowRevision_aroundBody20((RestApiFlowController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (String) state[4], (HttpServletRequest)state[5], (HttpServletResponse) state[6], (JoinPoint) state[7]);
        // The body is void, so run yields null to satisfy the Object return type.
        return null;
    }
}
