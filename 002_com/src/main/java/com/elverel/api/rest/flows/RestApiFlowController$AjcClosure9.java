/*
 * Lets around advice resume a getFlow call by replaying the stored state into getFlow_aroundBody8.
 */
package com.elverel.api.rest.flows;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiFlowController$AjcClosure9 extends AroundClosure
{
    public RestApiFlowController$AjcClosure9(Object[] args)
    {
        super(args);
    }
    
    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // Six slots are read, with the servlet request in slot 4. The args given to run are
        // ignored.
        return RestApiFlowController.getFlow_aroundBody8((RestApiFlowController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (HttpServletRequest) state[4], (JoinPoint) state[5]);
    }
}
