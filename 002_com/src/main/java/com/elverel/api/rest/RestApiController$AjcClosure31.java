/*
 * Runs the project deletion body for AspectJ around advice using the saved argument array.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure31 extends AroundClosure {
    public RestApiController$AjcClosure31(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Controller, version, user and id string precede the JoinPoint; since the body is void,
        // run reports null.
        Object[] state = (Object[])this.state;
        RestApiController.deleteProject_aroundBody30 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3], (JoinPoint)state[4]);
        return null;
    }
}
