/*
 * Lets around advice resume a getFlowConnections call by replaying the stored state into
 * getFlowConnections_aroundBody10.
 */
package com.elverel.api.rest.flows;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiFlowController$AjcClosure11 extends AroundClosure
{
    public RestApiFlowController$AjcClosure11(Object[] args)
    {
        super(args);
    }
    
    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // Only the state captured at construction is used, read in slots 0 to 4; the incoming args
        // array is not read.
        return RestApiFlowController.getFlowConnections_aroundBody10((RestApiFlowController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (JoinPoint) state[4]);
    }
}
