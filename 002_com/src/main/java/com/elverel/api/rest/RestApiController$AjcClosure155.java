/*
 * Invokes the personal space lookup body with arguments saved for AspectJ around advice.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure155 extends AroundClosure {
    public RestApiController$AjcClosure155(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // This call takes no id string, so the JoinPoint sits in slot 3 rather than slot 4 as in
        // the closures that take one.
        Object[] state = (Object[])this.state;
        return RestApiController.getPersonalSpace_aroundBody154 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2], (JoinPoint)state[3]);
    }
}
