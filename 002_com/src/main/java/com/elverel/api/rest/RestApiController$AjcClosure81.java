/*
 * Resumes an intercepted projects listing, replaying paging, filter, list and fields arguments
 * from the state array into the static body method and returning its result.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure81 extends AroundClosure {
    public RestApiController$AjcClosure81(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The array given to the constructor must keep this eight-slot order, receiver first and
        // join point last, or the casts here fail.
        return RestApiController.getProjects_aroundBody80((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (PagingParams) state[3], (RestApiFilterQuery) state[4], (List) state[5], (RestApiFieldsList) state[6], (JoinPoint) state[7]);
    }
}
