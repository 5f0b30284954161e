/*
 * Resumes an intercepted background jobs query: run unpacks nine state slots, including a string,
 * paging, filter, a raw list and a fields list, and passes them to the static body method.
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

public class RestApiController$AjcClosure79 extends AroundClosure {
    public RestApiController$AjcClosure79(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The join point is in slot 8, the last of the nine, and the body's result goes straight
        // back.
        return RestApiController.getBackgroundJobs_aroundBody78((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (PagingParams) state[4], (RestApiFilterQuery) state[5], (List) state[6], (RestApiFieldsList) state[7], (JoinPoint) state[8]);
    }
}
