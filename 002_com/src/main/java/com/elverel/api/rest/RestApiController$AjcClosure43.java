/*
 * Proceeds into the body deleting a tag from a database, replaying arguments saved for AspectJ
 * around advice.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure43 extends AroundClosure {
    public RestApiController$AjcClosure43(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Six stored values are read in parameter order; the args given to run play no part, and
        // null is returned.
        Object[] state = (Object[])this.state;
        RestApiController.deleteTagFromDatabase_aroundBody42 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3],(String)state[4], (JoinPoint)state[5]);
        return null;
    }
}
