/*
 * Runs the tag-from-flow deletion body for around advice with the stored argument array.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure41 extends AroundClosure {
    public RestApiController$AjcClosure41(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The JoinPoint is passed through in slot 5 so the body receives it; run returns null
        // because the body produces nothing.
        Object[] state = (Object[])this.state;
        RestApiController.deleteTagFromFlow_aroundBody40 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3],(String)state[4], (JoinPoint)state[5]);
        return null;
    }
}
