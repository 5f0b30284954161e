/*
 * Resumes an intercepted query for extract refresh tasks; only four slots are stored, receiver,
 * version, user and join point, and run returns the static body method's result.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure83 extends AroundClosure {
    public RestApiController$AjcClosure83(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return RestApiController.getExtractRefreshTasks_aroundBody82((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (JoinPoint) state[3]);
    }
}
