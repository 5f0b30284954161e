/*
 * Invokes the tag-from-table deletion body when around advice proceeds, using captured arguments.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure45 extends AroundClosure {
    public RestApiController$AjcClosure45(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Controller, version, user, two strings and the JoinPoint are cast in that order; the
        // body is void, so run yields null.
        Object[] state = (Object[])this.state;
        RestApiController.deleteTagFromTable_aroundBody44 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3],(String)state[4], (JoinPoint)state[5]);
        return null;
    }
}
