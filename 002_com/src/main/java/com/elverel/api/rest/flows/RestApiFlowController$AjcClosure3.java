/*
 * Lets around advice resume a deleteFlowPermission call. The stored state, including the grantee
 * type, is replayed into deleteFlowPermission_aroundBody2.
 */
package com.elverel.api.rest.flows;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiFlowController$AjcClosure3 extends AroundClosure
{
    public RestApiFlowController$AjcClosure3(Object[] args)
    {
        super(args);
    }
    
    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // Slots 5 to 7 are three Strings, matched to their parameters only by position.
        RestApiFlowController.deleteFlowPermission_aroundBody2((RestApiFlowController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (IPermission.GranteeType) state[4], (String) state[5], (String) state[6], (String) state[7], (JoinPoint) state[8]);
        // The body is void, so null is returned as the Object result.
        return null;
    }
}
