/*
 * Lets around advice resume a getFlows call. The stored paging, filter, sort, field and servlet
 * request arguments are replayed into getFlows_aroundBody6.
 */
package com.elverel.api.rest.flows;

import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiFlowController$AjcClosure7 extends AroundClosure
{
    public RestApiFlowController$AjcClosure7(Object[] args)
    {
        super(args);
    }
    
    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // Slot 5 is cast to a raw List without an element check. The request sits in slot 7 and
        // the JoinPoint in slot 8.
        return RestApiFlowController.getFlows_aroundBody6((RestApiFlowController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (PagingParams) state[3], (RestApiFilterQuery) state[4], (List) state[5], (RestApiFieldsList) state[6], (HttpServletRequest) state[7], (JoinPoint) state[8]);
    }
}
