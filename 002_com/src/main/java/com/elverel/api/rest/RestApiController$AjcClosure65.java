/*
 * Resumes an intercepted workbook revisions query, passing the captured receiver, version, user,
 * string, paging parameters and join point from the state array to the static body method and
 * returning its result.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure65 extends AroundClosure {
    public RestApiController$AjcClosure65(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return RestApiController.getWorkbookRevisions_aroundBody64((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (PagingParams) state[4], (JoinPoint) state[5]);
    }
}
