/*
 * Resumes an intercepted job cancellation by passing the receiver, version, user, two strings and
 * join point stored in the state array to the static body method.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure77 extends AroundClosure {
    public RestApiController$AjcClosure77(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The body's result is returned to the advice as is.
        return RestApiController.cancelJob_aroundBody76((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (String) state[4], (JoinPoint) state[5]);
    }
}
