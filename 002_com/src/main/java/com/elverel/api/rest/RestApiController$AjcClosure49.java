/*
 * Runs the body that removes a tag from a column, on behalf of around advice.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure49 extends AroundClosure {
    public RestApiController$AjcClosure49(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slots 3 and 4 are both strings, so their order in state must follow the body's
        // parameters; null stands for the void result.
        Object[] state = (Object[])this.state;
        RestApiController.deleteTagFromColumn_aroundBody48 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3],(String)state[4], (JoinPoint)state[5]);
        return null;
    }
}
