/*
 * Closure that resumes an intercepted getByLuid call with a user, a ContentType and a UUID, and
 * returns the body method's result unchanged.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionTableService$AjcClosure95 extends AroundClosure {

    public PublishedConnectionTableService$AjcClosure95(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;

        // The args array given to run is ignored; every value is cast from state slots 0 to 4.
        return PublishedConnectionTableService.getByLuid_aroundBody94((PublishedConnectionTableService) state[0], (IAuthenticatedUser) state[1], (ContentType) state[2], (UUID) state[3], (JoinPoint) state[4]);
    }
}
