/*
 * Resumes an intercepted datasource revisions query, forwarding the state captured at construction
 * to the static body method.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure71 extends AroundClosure {
    public RestApiController$AjcClosure71(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 4 carries the paging parameters and slot 5 the join point; the body's result is
        // handed back unchanged.
        return RestApiController.getDatasourceRevisions_aroundBody70((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (PagingParams) state[4], (JoinPoint) state[5]);
    }
}
