/*
 * Resumes an intercepted datasource listing by passing the state captured at construction,
 * including paging, filter, a raw list and requested fields, to the static body method and
 * returning its result.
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

public class RestApiController$AjcClosure73 extends AroundClosure {
    public RestApiController$AjcClosure73(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 5 is cast to a raw List, so its element type is not checked here.
        return RestApiController.getDatasources_aroundBody72((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (PagingParams) state[3], (RestApiFilterQuery) state[4], (List) state[5], (RestApiFieldsList) state[6], (JoinPoint) state[7]);
    }
}
