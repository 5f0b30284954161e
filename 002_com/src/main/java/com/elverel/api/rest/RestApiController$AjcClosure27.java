/*
 * Proceeds into the datasource deletion body using the argument array captured for AspectJ around
 * advice.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure27 extends AroundClosure {
    public RestApiController$AjcClosure27(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The args given to run are ignored; the void body is called with five stored values and
        // null is returned.
        Object[] state = (Object[])this.state;
        RestApiController.deleteDatasource_aroundBody26 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3], (JoinPoint)state[4]);
        return null;
    }
}
