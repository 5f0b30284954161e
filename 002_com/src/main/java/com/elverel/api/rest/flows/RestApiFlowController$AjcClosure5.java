/*
 * Lets around advice resume a getFlowRuns call. The stored paging, filter, sort and field
 * arguments are replayed into getFlowRuns_aroundBody4.
 */
package com.elverel.api.rest.flows;

import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiFlowController$AjcClosure5 extends AroundClosure
{
    public RestApiFlowController$AjcClosure5(Object[] args)
    {
        super(args);
    }
    
    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // Slot 5 is cast to a raw List, so its element type is not checked here. A wrong element
        // type would only surface later, when the list is read.
        return RestApiFlowController.getFlowRuns_aroundBody4((RestApiFlowController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (PagingParams) state[3], (RestApiFilterQuery) state[4], (List) state[5], (RestApiFieldsList) state[6], (JoinPoint) state[7]);
    }
}
