/*
 * Resumes an intercepted lookup of one extract refresh task: the five captured slots, ending with
 * the join point, go to the static body method and its result is returned.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure87 extends AroundClosure {
    public RestApiController$AjcClosure87(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return RestApiController.getExtractRefreshTask_aroundBody86((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (JoinPoint) state[4]);
    }
}
