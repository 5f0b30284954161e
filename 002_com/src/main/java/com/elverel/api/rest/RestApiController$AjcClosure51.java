/*
 * Executes the workbook deletion body for AspectJ around advice with the saved argument array.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure51 extends AroundClosure {
    public RestApiController$AjcClosure51(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Five values are read from state, JoinPoint last; the args given to run are ignored and
        // null is returned for the void body.
        Object[] state = (Object[])this.state;
        RestApiController.deleteWorkbook_aroundBody50 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3], (JoinPoint)state[4]);
        return null;
    }
}
