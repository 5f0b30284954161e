/*
 * Lets around advice resume a runFlowNow call. The stored state is replayed into
 * runFlowNow_aroundBody22.
 */
package com.elverel.api.rest.flows;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiFlowController$AjcClosure23 extends AroundClosure
{
    public RestApiFlowController$AjcClosure23(Object[] args)
    {
        super(args);
    }
    
    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // Nine slots are read. The request body sits in slot 4, between the String in slot 3 and
        // the Strings in slots 5 and 6, so reordering any of them breaks the call.
        return RestApiFlowController.runFlowNow_aroundBody22((RestApiFlowController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (TsRequest) state[4], (String) state[5], (String) state[6], (HttpServletResponse) state[7], (JoinPoint) state[8]);
    }
}
