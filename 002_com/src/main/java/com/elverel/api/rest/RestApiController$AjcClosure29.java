/*
 * Invokes the datasource revision deletion body on behalf of around advice with stored arguments.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure29 extends AroundClosure {
    public RestApiController$AjcClosure29(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slots 3 and 4 are two separate strings passed in that order; swapping them in state
        // would still pass the casts but hand the body its string arguments reversed.
        Object[] state = (Object[])this.state;
        RestApiController.deleteDatasourceRevision_aroundBody28 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3],(String)state[4], (JoinPoint)state[5]);
        return null;
    }
}
