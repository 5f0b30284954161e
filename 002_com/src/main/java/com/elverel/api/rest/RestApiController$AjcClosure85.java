/*
 * Resumes an intercepted data acceleration tasks query, casting the four captured state slots back
 * and returning what the static body method produces.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure85 extends AroundClosure {
    public RestApiController$AjcClosure85(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return RestApiController.getDataAccelerationTasks_aroundBody84((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (JoinPoint) state[3]);
    }
}
