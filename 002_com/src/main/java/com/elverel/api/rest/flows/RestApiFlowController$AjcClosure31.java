/*
 * Lets around advice resume a deleteFlow call by replaying stored state into
 * deleteFlow_aroundBody30.
 */
package com.elverel.api.rest.flows;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiFlowController$AjcClosure31 extends AroundClosure
{
    public RestApiFlowController$AjcClosure31(Object[] args)
    {
        super(args);
    }
    
    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // Slots 0 to 4 of the stored state are used.
        RestApiFlowController.deleteFlow_aroundBody30((RestApiFlowController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (JoinPoint) state[4]);
        // Nothing comes back from the void body, so run returns null.
        return null;
    }
}
