/*
 * Proceeds into the body that removes a tag from a view, using arguments kept for around advice.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure35 extends AroundClosure {
    public RestApiController$AjcClosure35(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Casts assume six slots in declared order; a shorter array would throw
        // ArrayIndexOutOfBoundsException before the body runs.
        Object[] state = (Object[])this.state;
        RestApiController.deleteTagFromView_aroundBody34 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3],(String)state[4], (JoinPoint)state[5]);
        return null;
    }
}
