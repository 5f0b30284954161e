/*
 * Resumes the tag-from-datasource deletion body for around advice with stored arguments.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure33 extends AroundClosure {
    public RestApiController$AjcClosure33(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Two strings follow the user in slots 3 and 4, then the JoinPoint; the void call makes
        // run return null.
        Object[] state = (Object[])this.state;
        RestApiController.deleteTagFromDatasource_aroundBody32 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3],(String)state[4], (JoinPoint)state[5]);
        return null;
    }
}
