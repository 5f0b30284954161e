/*
 * Runs the data acceleration task deletion body on behalf of AspectJ around advice.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure151 extends AroundClosure {
    public RestApiController$AjcClosure151(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Only this.state supplies the arguments; the args passed to run are unused, and the void
        // call ends with null.
        Object[] state = (Object[])this.state;
        RestApiController.deleteDataAccelerationTask_aroundBody150 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3], (JoinPoint)state[4]);
        return null;
    }
}
