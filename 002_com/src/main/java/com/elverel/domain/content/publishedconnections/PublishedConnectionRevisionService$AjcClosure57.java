/*
 * Replays listColumns_aroundBody56 with the service, user, two UUIDs and a JoinPoint, all read
 * from state.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionRevisionService$AjcClosure57 extends AroundClosure {
    public PublishedConnectionRevisionService$AjcClosure57(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The JoinPoint sits at index 4 here, not 3; args is ignored and the body's result is
        // returned unchanged.
        return PublishedConnectionRevisionService.listColumns_aroundBody56((PublishedConnectionRevisionService) state[0],
                        (IAuthenticatedUser) state[1], (java.util.UUID) state[2],
                        (java.util.UUID) state[3], (JoinPoint) state[4]);
    }
}
