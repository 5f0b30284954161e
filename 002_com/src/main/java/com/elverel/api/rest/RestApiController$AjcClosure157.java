/*
 * Proceeds into the body that deletes all server admin access tokens, using the stored call
 * arguments.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure157 extends AroundClosure {
    public RestApiController$AjcClosure157(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // With only controller, version and user before it, the JoinPoint is slot 3; null stands
        // in for the void result.
        RestApiController.deleteAllServerAdminAccessTokens_aroundBody156 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2], (JoinPoint)state[3]);
        return null;
    }
}
